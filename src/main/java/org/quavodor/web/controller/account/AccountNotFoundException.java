/*
 * Checked exception carrying only a message, so every caller that can raise it must declare or
 * catch it.
 */
package org.quavodor.web.controller.account;

/**
 * 指定されたアカウントが存在しない。
 */
public class AccountNotFoundException extends Exception {

    private static final long serialVersionUID = 5318452390386150113L;

    public AccountNotFoundException(String message) {
        super(message);
    }

}
