/*
 * Checked exception for a page that cannot be found, offering the four usual Exception
 * constructors.
 */
package org.quavodor.domain;

public class PageNotFoundException extends Exception {

    private static final long serialVersionUID = -6771793608070430525L;

    public PageNotFoundException() {

        super();

    }

    public PageNotFoundException(String message, Throwable cause) {

        super(message, cause);

    }

    public PageNotFoundException(String s) {

        super(s);

    }

    public PageNotFoundException(Throwable cause) {

        super(cause);

    }
}
