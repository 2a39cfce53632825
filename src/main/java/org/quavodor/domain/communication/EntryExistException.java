/*
 * Checked exception offering the standard message and cause constructors and no additional state.
 */
package org.quavodor.domain.communication;

public class EntryExistException extends Exception {

    /**
     * The explicit serial version of 0 is fixed, so it does not change between recompiles.
     */
    private static final long serialVersionUID = 0;

    public EntryExistException() {
        super();
    }

    public EntryExistException(String message) {
        super(message);
    }

    public EntryExistException(Throwable cause) {
        super(cause);
    }

    public EntryExistException(String message, Throwable cause) {
        super(message, cause);
    }

}
