/*
 * Contract for objects that can delete themselves; implementations may throw any exception.
 */
package org.quavodor.domain;

public interface Deletable {

    void delete() throws Exception;
}
