package org.quavodor.domain;

import org.quavodor.validation.Validate;
import org.quavodor.validation.ValidationException;

/**
 * Validates account input. It sits beside Account to read the plain password.
 */
public class AccountValidator {

    public void validatePassword(Account account) throws ValidationException {

        Validate.notBlank(account.getPlainPassword());

    }

}
