/*
 * Checked exception that Community.store declares as its only checked failure; like the other
 * exceptions here it wraps just a message and an optional cause.
 */
package org.quavodor.domain.communication;

public class CommunityCodeUsedByOtherException extends Exception {

    private static final long serialVersionUID = -8281711941383287547L;

    public CommunityCodeUsedByOtherException() {
        super();
    }

    public CommunityCodeUsedByOtherException(String message) {
        super(message);
    }

    public CommunityCodeUsedByOtherException(Throwable cause) {
        super(cause);
    }

    public CommunityCodeUsedByOtherException(String message, Throwable cause) {
        super(message, cause);
    }

}
