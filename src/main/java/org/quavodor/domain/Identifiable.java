/*
 * Sameness by identity rather than equals; Account, for example, compares ids only.
 */
package org.quavodor.domain;

public interface Identifiable<D> {

    boolean identify(D other);

}
