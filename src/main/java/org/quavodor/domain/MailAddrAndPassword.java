package org.quavodor.domain;

import java.io.Serializable;

/**
 * A mail address with a plain password, as mailed or shown after a reissue.
 */
public class MailAddrAndPassword implements Serializable {

    private static final long serialVersionUID = -1866437302924462651L;

    private final String mailAddr;

    private final String password;

    public MailAddrAndPassword(String mailAddr, String password) {

        this.mailAddr = mailAddr;
        this.password = password;

    }

    public String getMailAddr() {

        return mailAddr;

    }

    public String getPassword() {

        return password;

    }

}
