/*
 * Checked exception declared by Community.delete; Community also exposes isDeletable, so callers
 * can check before deleting instead of relying on the throw. It keeps only a message and cause.
 */
package org.quavodor.domain.communication;

/**
 * このコミュニティは削除できない。
 * @see org.quavodor.domain.communication.Community#delete()
 */
public class CannotDeleteCommunityException extends Exception {

    private static final long serialVersionUID = -5094872512289374928L;

    public CannotDeleteCommunityException() {
        super();
    }

    public CannotDeleteCommunityException(String message, Throwable cause) {
        super(message, cause);
    }

    public CannotDeleteCommunityException(String message) {
        super(message);
    }

    public CannotDeleteCommunityException(Throwable cause) {
        super(cause);
    }

}
