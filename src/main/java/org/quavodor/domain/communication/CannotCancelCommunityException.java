/*
 * Checked exception declared by both Community.cancel overloads, the one taking an integer user ID
 * and the one taking a User, so every caller of either must handle it; it holds only a message and
 * cause.
 */
package org.quavodor.domain.communication;

/**
 * コミュニティへのエントリを取り消せない。
 * @see org.quavodor.domain.communication.Community#cancel(int)
 */
public class CannotCancelCommunityException extends Exception {

    private static final long serialVersionUID = 3295053982383852800L;

    public CannotCancelCommunityException() {
        super();
    }

    public CannotCancelCommunityException(String message) {
        super(message);
    }

    public CannotCancelCommunityException(Throwable cause) {
        super(cause);
    }

    public CannotCancelCommunityException(String message, Throwable cause) {
        super(message, cause);
    }

}
