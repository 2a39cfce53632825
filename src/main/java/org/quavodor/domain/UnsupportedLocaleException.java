/*
 * Checked exception carrying only a message. No constructor takes a cause.
 */
package org.quavodor.domain;

public class UnsupportedLocaleException extends Exception {

    private static final long serialVersionUID = 2183447301536296734L;

    public UnsupportedLocaleException(String message) {

        super(message);

    }

}
