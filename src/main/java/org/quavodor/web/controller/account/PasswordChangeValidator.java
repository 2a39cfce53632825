package org.quavodor.web.controller.account;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;
import org.springframework.validation.Errors;
import org.quavodor.domain.Account;
import org.quavodor.domain.AccountValidator;
import org.quavodor.validation.SpringValidatorSupport;
import org.quavodor.validation.ValidationException;

/**
 * アカウントのパスワード変更用の入力値のスプリング・バリデーション。
 * 
 * @see AccountValidator#validatePassword(Account)
 */
@Repository("account.passwordChangeValidator")
public class PasswordChangeValidator extends SpringValidatorSupport<AccountValidator, Account> {

    /**
     * {@inheritDoc}
     * 
     * @param account {@inheritDoc}
     * @param errors {@inheritDoc}
     */
    @Override
    protected void doValidate(Account account, Errors errors) {

        // Only the password is checked here. Other account fields are not validated by this
        // validator.
        try {
            getOriginalValidator().validatePassword(account);
        } catch (ValidationException e) {
            // Every failure from validatePassword is reported against the "password" field.
            rejectValue("password", e, errors);
        }
    }

    /**
     * 入力値バリデータを設定する。
     * 
     * @param originalValidator 入力値バリデータ。
     */
    @Override
    @Resource(name = "accountValidator")
    public void setOriginalValidator(AccountValidator originalValidator) {
        // This override exists to carry @Resource, so the AccountValidator bean is injected. It is
        // by name: javac also puts the annotation on the bridge method taking Object.
        super.setOriginalValidator(originalValidator);
    }

}
