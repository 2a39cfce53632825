/*
 * Checked exception meaning a user name is already taken by another user; the name is kept and
 * included in the message.
 */
package org.quavodor.domain;

public class UserNameUsedByOtherException extends Exception {

    private static final long serialVersionUID = 8955017647640073798L;

    private final String userName;

    public UserNameUsedByOtherException(String userName) {

        super("User name '" + userName + "' is already exist");
        this.userName = userName;

    }

    public UserNameUsedByOtherException(String userName, Throwable e) {

        super("User name '" + userName + "' is already exist", e);
        this.userName = userName;

    }

    public String getUserName() {

        return userName;

    }

}
