/*
 * Contract for persisting an object; implementations may throw any exception.
 */
package org.quavodor.domain;

public interface Storable {
    void store() throws Exception;
}
