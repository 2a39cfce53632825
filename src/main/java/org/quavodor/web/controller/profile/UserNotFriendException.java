/*
 * Checked exception offering the four usual constructors, each of which forwards its message and
 * cause unchanged to Exception.
 */
package org.quavodor.web.controller.profile;

public class UserNotFriendException extends Exception {

    private static final long serialVersionUID = -3017295265999675317L;

    public UserNotFriendException() {
        super();
    }

    public UserNotFriendException(final String message) {
        super(message);
    }

    public UserNotFriendException(final Throwable cause) {
        super(cause);
    }

    public UserNotFriendException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
