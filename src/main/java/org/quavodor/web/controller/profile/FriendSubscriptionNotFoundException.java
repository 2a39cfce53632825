/*
 * Checked exception with the four usual constructors: none, message, cause, or message and cause.
 * Each one passes its arguments straight to Exception.
 */
package org.quavodor.web.controller.profile;

public class FriendSubscriptionNotFoundException extends Exception {

    private static final long serialVersionUID = -4560421291956738344L;

    public FriendSubscriptionNotFoundException() {
        super();
    }

    public FriendSubscriptionNotFoundException(final String message) {
        super(message);
    }

    public FriendSubscriptionNotFoundException(final Throwable cause) {
        super(cause);
    }

    public FriendSubscriptionNotFoundException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
