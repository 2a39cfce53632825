/*
 * Checked exception that carries only the message and cause stored by Exception, so callers must
 * catch or declare it.
 */
package org.quavodor.domain.communication;

public class BlogCodeUsedByOtherException extends Exception {

    /**
     * Fixed so that serialized instances stay compatible across recompiles.
     */
    private static final long serialVersionUID = -3255607589040241970L;

    public BlogCodeUsedByOtherException() {
        super();
    }

    public BlogCodeUsedByOtherException(String message) {
        super(message);
    }

    public BlogCodeUsedByOtherException(Throwable cause) {
        super(cause);
    }

    public BlogCodeUsedByOtherException(String message, Throwable cause) {
        super(message, cause);
    }

}
