/*
 * Checks the addresses and subject of a SimpleMailMessage through Validate. Each field has one
 * overload for the raw value and one that reads the value from the message. Bcc, cc and reply-to
 * may be null. From and to are required, and to must be non-empty. validate runs all the checks in
 * a fixed order and stops at the first IllegalArgumentException.
 */
package org.quavodor.web.mail;

import org.springframework.mail.SimpleMailMessage;
import org.quavodor.validation.Validate;

public class SimpleMailMessageValidator {

    /**
     * A null array passes; otherwise every element has to be a valid address.
     */
    public void validateBcc(final String[] bcc) throws IllegalArgumentException {
        if (bcc != null) {
            this.validateMailAddr(bcc);
        }
    }

    public void validateBcc(final SimpleMailMessage message) throws IllegalArgumentException {
        Validate.notNull(message);
        this.validateBcc(message.getBcc());
    }

    public void validateCc(final String[] cc) throws IllegalArgumentException {
        if (cc != null) {
            this.validateMailAddr(cc);
        }
    }

    public void validateCc(final SimpleMailMessage message) throws IllegalArgumentException {
        Validate.notNull(message);
        this.validateCc(message.getCc());
    }

    /**
     * From is mandatory: null fails before the address format is checked.
     */
    public void validateFrom(final String from) throws IllegalArgumentException {
        Validate.notNull(from);
        Validate.mailAddr(from);
    }

    public void validateFrom(final SimpleMailMessage message) throws IllegalArgumentException {
        Validate.notNull(message);
        Validate.mailAddr(message.getFrom());
    }

    public void validateReplyTo(final String replyTo) throws IllegalArgumentException {
        if (replyTo != null) {
            Validate.mailAddr(replyTo);
        }
    }

    public void validateReplyTo(final SimpleMailMessage message) throws IllegalArgumentException {
        Validate.notNull(message);
        this.validateReplyTo(message.getReplyTo());
    }

    /**
     * Subjects made only of whitespace are rejected along with null and empty ones.
     */
    public void validateSubject(final String subject) throws IllegalArgumentException {
        Validate.notBlank(subject);
    }

    public void validateSubject(final SimpleMailMessage message) throws IllegalArgumentException {
        this.validateSubject(message.getSubject());
    }

    /**
     * At least one recipient is required, and every entry must then be a valid address.
     */
    public void validateTo(final String[] to) throws IllegalArgumentException {
        Validate.notEmpty(to);
        this.validateMailAddr(to);
    }

    public void validateTo(final SimpleMailMessage message) throws IllegalArgumentException {
        Validate.notNull(message);
        this.validateTo(message.getTo());
    }

    /**
     * Order is bcc, cc, from, reply-to, subject, to. The first failure ends validation, so later
     * fields stay unchecked.
     */
    public void validate(final SimpleMailMessage message) throws IllegalArgumentException {
        this.validateBcc(message);
        this.validateCc(message);
        this.validateFrom(message);
        this.validateReplyTo(message);
        this.validateSubject(message);
        this.validateTo(message);
    }

    /**
     * Every element, including any null entry, goes to Validate.mailAddr.
     */
    private void validateMailAddr(final String[] mailAddrs) throws IllegalArgumentException {
        for (String mailAddr : mailAddrs) {
            Validate.mailAddr(mailAddr);
        }
    }

}
