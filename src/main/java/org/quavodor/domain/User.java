/*
 * Read-only view of a user by id, code and name, comparable with another User through identify.
 */
package org.quavodor.domain;

public interface User extends Identifiable<User> {

    Integer getId();

    String getCode();

    String getName();

}
