package org.quavodor.web.mail;

/**
 * Sending a mail failed. Unchecked: flow actions let it out without declaring it.
 */
public class MailSendException extends RuntimeException {

    private static final long serialVersionUID = -2770385418566934417L;

    public MailSendException(final Throwable cause) {
        super(cause);
    }

}
