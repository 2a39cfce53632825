/*
 * Copies Spring Security's last login attempt from the session into the Tiles attribute context so
 * the login form can show it. execute stops early unless the session holds the last-username
 * entry. Otherwise it copies the username, then the last exception, and when that exception is a
 * LockedException it also adds Account.Status.LOCKED under the status key. The three attribute
 * names default to the public constants and can be replaced through the setters before the
 * preparer runs.
 */
package org.quavodor.web.controller.account;

import org.apache.tiles.Attribute;
import org.apache.tiles.AttributeContext;
import org.apache.tiles.context.TilesRequestContext;
import org.apache.tiles.preparer.PreparerException;
import org.apache.tiles.preparer.ViewPreparer;
import org.springframework.security.LockedException;
import org.springframework.stereotype.Repository;
import org.quavodor.domain.Account;

/**
 * ログインフォーム表示用データプリペアラ。
 * <p>
 * 前回ログイン時のユーザ名と発生した例外を、{@link AttributeContext}に登録する。
 * アカウントロック時には、{@code userStatus}にも{@link Account.Status#LOCKED}を設定する。
 * </p>
 * 
 * @see Account.Status#LOCKED
 */
@Repository("account.loginFormPreparer")
public class LoginFormPreparer implements ViewPreparer {

    /** ユーザ名のキー。 */
    public static final String DEFAULT_LAST_USERNAME_KEY = "username";
    /** 認証例外のキー。 */
    public static final String DEFAULT_LAST_EXCEPTION_KEY = "authenticationException";
    /** アカウントステータスのキー。 */
    public static final String DEFAULT_USER_STATUS_KEY = "userStatus";

    /** ユーザ名のキー。 */
    private String usernameKey = DEFAULT_LAST_USERNAME_KEY;
    /** アカウントステータスのキー。 */
    private String userStatusKey = DEFAULT_USER_STATUS_KEY;
    /** 認証例外のキー。 */
    private String exceptionKey = DEFAULT_LAST_EXCEPTION_KEY;

    // implements ViewPreparer //

    public void execute(TilesRequestContext tilesContext, AttributeContext attributeContext) throws PreparerException {

        // Without the last-username entry in the session, nothing is put into the context. A first
        // visit therefore renders the form with no username, exception or status attributes, even
        // if an exception entry exists.
        if (hasSession(tilesContext) == false) {
            return;
        }

        // ユーザ名
        setUsername(tilesContext, attributeContext);
        // 例外とユーザステータス
        setExceptionAndUserStatus(tilesContext, attributeContext);
    }

    /**
     * セッションが存在しているか判定する。
     * 
     * @param tilesContext {@link TilesRequestContext}。
     * @return セションが存在している場合は{@code true}。
     */
    private boolean hasSession(TilesRequestContext tilesContext) {
        // Despite its name, this checks only for the last-username key in the session scope map,
        // not for the session object itself.
        return tilesContext.getSessionScope().containsKey("SPRING_SECURITY_LAST_USERNAME");
    }

    /**
     * ユーザネームを設定する。
     * 
     * @param tilesContext {@link TilesRequestContext}。
     * @param attributeContext {@link AttributeContext}。
     */
    private void setUsername(TilesRequestContext tilesContext, AttributeContext attributeContext) {
        Object username = tilesContext.getSessionScope().get("SPRING_SECURITY_LAST_USERNAME");
        if (username != null) {
            // A null value under the key is skipped, which leaves the attribute unset rather than
            // storing an Attribute that wraps null.
            attributeContext.putAttribute(usernameKey, new Attribute(username));
        }
    }

    /**
     * 例外とユーザーステータスを設定する。
     * 
     * @param tilesContext {@link TilesRequestContext}。
     * @param attributeContext {@link AttributeContext}。
     */
    private void setExceptionAndUserStatus(TilesRequestContext tilesContext, AttributeContext attributeContext) {
        Object exception = tilesContext.getSessionScope().get("SPRING_SECURITY_LAST_EXCEPTION");
        if (exception != null) {
            attributeContext.putAttribute(exceptionKey, new Attribute(exception));
            // ユーザステータス
            if (exception instanceof LockedException) {
                // The status is set only alongside the exception. For example, a LockedException
                // yields both authenticationException and userStatus=LOCKED, while any other
                // exception yields just authenticationException.
                attributeContext.putAttribute(userStatusKey, new Attribute(Account.Status.LOCKED));
            }
        }
    }

    /**
     * 認証例外のキーを設定する。
     * 
     * @param exceptionKey 認証例外のキー。
     */
    public void setExceptionKey(String exceptionKey) {
        this.exceptionKey = exceptionKey;
    }

    /**
     * ユーザ名のキーを設定する。
     * 
     * @param usernameKey ユーザ名のキー。
     */
    public void setUsernameKey(String usernameKey) {
        this.usernameKey = usernameKey;
    }

    /**
     * ユーザステータスのキーを設定する。
     * 
     * @param userStatusKey ユーザステータスのキー。
     */
    public void setUserStatusKey(String userStatusKey) {
        this.userStatusKey = userStatusKey;
    }

}
