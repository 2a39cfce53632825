/*
 * Ends the user's session while the post-logout message view is prepared, and adds nothing to the
 * attribute context.
 */
package org.quavodor.web.controller.account;

import javax.servlet.http.HttpServletRequest;

import org.apache.tiles.AttributeContext;
import org.apache.tiles.context.TilesRequestContext;
import org.apache.tiles.preparer.PreparerException;
import org.apache.tiles.preparer.ViewPreparer;
import org.springframework.stereotype.Repository;

/**
 * ログアウト後のメッセージ表示のためのデータプリペアラ。
 * <p>
 * 表示時にログインユーザのセッションを破棄する。
 * </p>
 */
@Repository("account.logoutPreparer")
public class LogoutPreparer implements ViewPreparer {

    // implements ViewPreparer //

    public void execute(TilesRequestContext tilesContext, AttributeContext attributeContext) throws PreparerException {

        // Only a servlet request has a session to end, so other request types do nothing.
        // getSession() creates a session if none exists, so invalidate always has one to act on.
        if (tilesContext.getRequest() instanceof HttpServletRequest) {
            HttpServletRequest request = (HttpServletRequest) tilesContext.getRequest();
            // セッションを破棄する
            request.getSession().invalidate();
        }
    }

}
