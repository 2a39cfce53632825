/*
 * Creates Domain instances, either from a class or based on an existing domain object.
 */
package org.quavodor.domain;

public interface DomainFactory {

    <D extends Domain> D prototype(Class<D> clazz);

    <D extends Domain> D prototype(D baseDomain);

}
