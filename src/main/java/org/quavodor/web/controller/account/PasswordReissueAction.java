/*
 * Drives the password-reissue flow over Account form objects. bindAndValidate checks the entered
 * mail address, and generateTemporaryAuthKey looks up that address's account, has it produce a
 * temporary auth key and sends the confirmation mail. reissuePassword later takes that key from
 * the "key" request parameter, stores a new random password, deletes the key and sends the new
 * password by mail. reissuePasswordByAdmin reissues directly from a mail address without sending
 * mail, and reports an unknown address as a field error.
 */
package org.quavodor.web.controller.account;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.validation.Errors;
import org.springframework.webflow.execution.Event;
import org.springframework.webflow.execution.RequestContext;
import org.quavodor.domain.Account;
import org.quavodor.domain.AccountTable;
import org.quavodor.domain.MailAddrAndPassword;
import org.quavodor.domain.MailAddrUsedByOtherException;
import org.quavodor.validation.Validate;
import org.quavodor.validation.ValidationException;
import org.quavodor.web.WebUtils;
import org.quavodor.web.controller.FormAction;
import org.quavodor.web.flow.PageNotFoundException;

/**
 * パスワード再発行アクション。
 */
@Repository("account.passwordReissueAction")
public class PasswordReissueAction extends FormAction {

    /** ランダム生成されるパスワードの長さ：最小。 */
    public static final int PASSWORD_MIN_LENGTH = 4;
    /** ランダム生成されるパスワードの長さ：最大。 */
    public static final int PASSWORD_MAX_LENGTH = 8;

    /** メールテンプレートファイル名：パスワード再発行確認。 */
    public static final String PASSWORD_REISSUE_CONFIRM_MAIL_TEMPLATE_NAME = "account.PasswordReissueConfirm-mail";
    /** メールテンプレートファイル名：パスワード再発行。 */
    public static final String PASSWORD_REISSUE_MAIL_TEMPLATE_NAME = "account.PasswordReissue-mail";

    /** アカウントテーブル。 */
    @Autowired
    private AccountTable accountTable;

    // overrides FormAction //

    /**
     * 初期化処理。
     */
    @Override
    protected void initAction() {
        super.initAction();
        // Both template names used by doSendMail below are registered here, before any flow step
        // runs.
        setMailTemplateNames(new String[] { PASSWORD_REISSUE_CONFIRM_MAIL_TEMPLATE_NAME, PASSWORD_REISSUE_MAIL_TEMPLATE_NAME });
        setFormObjectClass(Account.class);
    }

    /**
     * バインドと入力値チェックを行う。
     * 
     * @param context リクエストコンテキスト。
     * @return 処理結果イベント。
     */
    @Override
    public Event bindAndValidate(RequestContext context) throws Exception {

        // Binding runs first so the form object holds the entered mail address. Any errors the
        // superclass recorded stay in the same Errors and also lead to error() below.
        super.bindAndValidate(context);

        Errors errors = getFormErrors(context);
        Account account = (Account) getFormObject(context);

        // メールアドレス
        try {
            Validate.notBlank(account.getMailAddr());
            Validate.mailAddr(account.getMailAddr());
        } catch (ValidationException e) {
            // Only the first failing check is reported: a blank address fails notBlank, and
            // mailAddr is never run on it.
            errors.rejectValue("mailAddr", e.getCode());
        }

        if (errors.hasErrors()) {
            return error();
        }

        return success();
    }

    /**
     * 仮認証キーを生成して、パスワード再発行確認メールを送信する。
     * 
     * @param context リクエストコンテキスト。
     * @return 処理結果イベント。
     * @throws AccountNotFoundException 同じメールアドレスのアカウントが存在しない場合。
     */
    public Event generateTemporaryAuthKey(RequestContext context) throws AccountNotFoundException {
        Account account = (Account) getFormObject(context);

        // 仮認証キー生成
        Account found = findAccountWithTemporaryAuthKeyByMailAddr(account.getMailAddr());
        // An unknown address is logged and thrown rather than reported as a field error, so no
        // mail is sent.
        if (found == null) {
            String message = "The account [mailAddr='" + account.getMailAddr() + "'] not found.";
            logger.warn(message);
            throw new AccountNotFoundException(message);
        }
        // The found account, with its new key, is put in request scope before doSendMail, which
        // receives the same context.
        context.getRequestScope().put("account", found);

        // メール送信
        doSendMail(context, PASSWORD_REISSUE_CONFIRM_MAIL_TEMPLATE_NAME);

        return success();
    }

    /**
     * 同じメールアドレスのアカウントを検索し、仮認証キーを生成して格納する。
     * 
     * @param mailAddr メールアドレス。
     * @return {@link Account}、アカウント無しの場合は{@code null}。
     */
    private Account findAccountWithTemporaryAuthKeyByMailAddr(String mailAddr) {
        Account account = accountTable.findByMailAddr(mailAddr);
        if (account == null) {
            return null;
        }

        // The key is produced on the looked-up account before it is returned. A null result from
        // this method therefore means no account, not a missing key.
        account.retrieveTemporaryAuthKey();
        return account;
    }

    /**
     * 一時認証キーチェック、パスワード再発行を行う。
     * 
     * @param context リクエストコンテキスト。
     * @return 処理結果イベント。
     * @throws PageNotFoundException 一時認証キーが存在しない場合。
     */
    public Event reissuePassword(RequestContext context) throws PageNotFoundException {

        // GETパラメータのkeyチェック
        String temporaryAuthKey = context.getRequestParameters().get("key");
        // isEmpty treats both a missing parameter and an empty "key=" as absent, and both end as a
        // page-not-found.
        if (StringUtils.isEmpty(temporaryAuthKey)) {
            String message = "The temporary auth key is null. It must be set.";
            logger.warn(message);
            throw new PageNotFoundException(context, this, message);
        }

        try {
            // パスワード再発行
            MailAddrAndPassword mailAddrAndPassword = reissuePasswordByTemporaryAuthKey(temporaryAuthKey);
            context.getRequestScope().put("mailAddrAndPassword", mailAddrAndPassword);

            // メール送信
            doSendMail(context, PASSWORD_REISSUE_MAIL_TEMPLATE_NAME);
            
        } catch (AccountNotFoundException e) {
            String message = "The temporary auth key '" + temporaryAuthKey + "'is not found.";
            logger.warn(message);
            // An unknown key is also turned into a page-not-found, with the
            // AccountNotFoundException kept as the cause.
            throw new PageNotFoundException(context, this, message, e);
        }

        return success();
    }

    /**
     * 仮認証キーからアカウントを探し、パスワードを再発行する。
     * 
     * @param temporaryAuthKey 仮認証キー。
     * @return {@link MailAddrAndPassword}。
     * @throws AccountNotFoundException ヒットするアカウントが無い場合。
     */
    private MailAddrAndPassword reissuePasswordByTemporaryAuthKey(String temporaryAuthKey) throws AccountNotFoundException {
        Account account = accountTable.findByTemporaryAuthKey(temporaryAuthKey);
        if (account == null) {
            String message = "The temporary auth key '" + temporaryAuthKey + "' not found.";
            if (logger.isDebugEnabled()) {
                logger.debug(message);
            }
            throw new AccountNotFoundException(message);
        }

        // The password is reissued and stored before the key is deleted. If reissuing throws, the
        // key is left in place.
        MailAddrAndPassword mailAddrAndPassword = reissuePassword(account);

        // 仮認証キーを削除する
        account.deleteTemporaryAuthKey();

        return mailAddrAndPassword;
    }

    /**
     * パスワードを再発行する。
     * 
     * @param account 対象アカウント。
     * @return メールアドレスと新パスワード。
     */
    private MailAddrAndPassword reissuePassword(Account account) {
        // パスワードをランダム生成する
        String newPassword = Account.createRandomPassword(PASSWORD_MIN_LENGTH, PASSWORD_MAX_LENGTH);

        // アカウント情報を保存する
        account.setPlainPassword(newPassword);
        // Order matters here: the plain password is set, then encrypt runs, then store. The plain
        // value itself is kept only in the returned pair for the mail.
        account.encrypt();
        try {
            account.store();
        } catch (MailAddrUsedByOtherException e) {
            // メールアドレスは変更されていないので、ありえない例外
            logger.error(e);
            // Only the password changes here, so a mail-address conflict is treated as an
            // impossible state and rethrown unchecked after logging.
            throw new IllegalStateException(e);
        }

        return new MailAddrAndPassword(account.getMailAddr(), newPassword);
    }

    /**
     * 指定されたメールアドレスのアカウントのパスワードを再発行する。
     * <p>
     * パスワードを再発行したことを表すメールは、送信しない。
     * </p>
     * 
     * @param context リクエストコンテキスト。
     * @return 処理結果。
     * @throws AccountNotFoundException 同じメールアドレスのアカウントが存在しない場合。
     */
    public Event reissuePasswordByAdmin(RequestContext context) throws AccountNotFoundException {

        Account account = (Account) getFormObject(context);

        try {
            MailAddrAndPassword mailAddrAndPassword = reissuePassword(account.getMailAddr());
            context.getRequestScope().put("mailAddrAndPassword", mailAddrAndPassword);
            return success(mailAddrAndPassword);

        } catch (AccountNotFoundException e) {

            logger.warn(e.getMessage());
            Errors errors = getBindingErrors(context, account, "account");
            // The error goes on the binding errors for the "account" object, with the exception
            // message as the default text. The exception is still rethrown to the caller.
            errors.rejectValue("mailAddr", "account.validation.mailAddrNotFound", null, e.getMessage());
            throw e;
        }
    }

    /**
     * 指定されたメールアドレスのアカウントのパスワードを再発行する。
     * 
     * @param mailAddr メールアドレス。
     * @return {@link MailAddrAndPassword}オブジェクト。
     * @throws AccountNotFoundException アカウントが存在しない場合。
     */
    private MailAddrAndPassword reissuePassword(String mailAddr) throws AccountNotFoundException {
        // Existence is checked first, so a missing address throws AccountNotFoundException instead
        // of passing null to reissuePassword(Account).
        if (accountTable.existByMailAddr(mailAddr) == false) {
            String message = "The mail address '" + mailAddr + "' not found.";
            if (logger.isWarnEnabled()) {
                logger.warn(message);
            }
            throw new AccountNotFoundException(message);
        }

        Account foundAccount = accountTable.findByMailAddr(mailAddr);
        return reissuePassword(foundAccount);
    }

    /**
     * 手動パスワード再発行フォームの表示準備。
     * 
     * @param context リクエストコンテキスト。
     * @return 処理結果、常に{@link #success()}。
     */
    public Event prepareManual(RequestContext context) {
        // The page subject is resolved from the "account.PasswordReissue" message with no
        // arguments and kept in flow scope.
        String subject = WebUtils.getMessage("account.PasswordReissue", null, context);
        context.getFlowScope().put("subject", subject);
        return success();
    }

}
