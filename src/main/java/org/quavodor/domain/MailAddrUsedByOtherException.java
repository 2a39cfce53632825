/*
 * Checked exception meaning a mail address already belongs to another account. Account.store
 * throws it before any DAO write, and the address is kept for callers and included in the message.
 */
package org.quavodor.domain;

public class MailAddrUsedByOtherException extends Exception {

    private static final long serialVersionUID = 6424819622867554559L;

    private final String mailAddr;

    public MailAddrUsedByOtherException(String mailAddr) {

        super("MailAddr '" + mailAddr + "' is already exist");
        this.mailAddr = mailAddr;

    }

    public MailAddrUsedByOtherException(String mailAddr, Throwable e) {

        super("MailAddr '" + mailAddr + "' is already exist", e);
        this.mailAddr = mailAddr;

    }

    public String getMailAddr() {

        return mailAddr;

    }

}
