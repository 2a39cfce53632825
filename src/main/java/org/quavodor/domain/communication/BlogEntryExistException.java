/*
 * Checked exception with the four usual Exception constructors and no state of its own beyond
 * message and cause.
 */
package org.quavodor.domain.communication;

public class BlogEntryExistException extends Exception {

    /**
     * A pinned serial version keeps serialized forms compatible after recompiling.
     */
    private static final long serialVersionUID = -5901638212003590835L;

    public BlogEntryExistException() {
        super();
    }

    public BlogEntryExistException(String message) {
        super(message);
    }

    public BlogEntryExistException(Throwable cause) {
        super(cause);
    }

    public BlogEntryExistException(String message, Throwable cause) {
        super(message, cause);
    }

}
