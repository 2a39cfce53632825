/*
 * Checked exception declared by both Community.entry overloads, whether the user is given as an
 * integer ID or as a User object; it adds no fields beyond the message and cause.
 */
package org.quavodor.domain.communication;

/**
 * コミュニティにエントリできない。
 * @see org.quavodor.domain.communication.Community#entry(int)
 */
public class CannotEntryCommunityException extends Exception {

    private static final long serialVersionUID = 3651867279920755344L;

    public CannotEntryCommunityException() {
        super();
    }

    public CannotEntryCommunityException(String message) {
        super(message);
    }

    public CannotEntryCommunityException(Throwable cause) {
        super(cause);
    }

    public CannotEntryCommunityException(String message, Throwable cause) {
        super(message, cause);
    }

}
