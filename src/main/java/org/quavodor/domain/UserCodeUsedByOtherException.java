/*
 * Checked exception meaning a user code is already held by another user; the code is kept and
 * included in the message.
 */
package org.quavodor.domain;

public class UserCodeUsedByOtherException extends Exception {

    private static final long serialVersionUID = -2120204346718083786L;

    private final String userCode;

    public UserCodeUsedByOtherException(String userCode) {

        super("User code '" + userCode + "' is already exist");
        this.userCode = userCode;

    }

    public UserCodeUsedByOtherException(String userCode, Throwable e) {

        super("User code '" + userCode + "' is already exist", e);
        this.userCode = userCode;

    }

    public String getUserCode() {

        return userCode;

    }

}
