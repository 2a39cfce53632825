/*
 * Checked exception declared by Community.changeTo; callers can query canChangeTo with the same
 * target type beforehand. It adds nothing beyond the message and cause kept by Exception.
 */
package org.quavodor.domain.communication;

/**
 * コミュニティを指定の型へ変形できない。
 * @see org.quavodor.domain.communication.Community#changeTo(Class)
 */
public class CannotChangeCommunityException extends Exception {

    private static final long serialVersionUID = -7278987833711854834L;

    public CannotChangeCommunityException() {
        super();
    }

    public CannotChangeCommunityException(String message, Throwable cause) {
        super(message, cause);
    }

    public CannotChangeCommunityException(String message) {
        super(message);
    }

    public CannotChangeCommunityException(Throwable cause) {
        super(cause);
    }

}
