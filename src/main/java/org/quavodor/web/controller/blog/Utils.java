/*
 * Shared by blog flow actions. It resolves a blog from a request parameter and checks the session
 * user's write permission. Each failure becomes a flow exception built with the current context
 * and action.
 */
package org.quavodor.web.controller.blog;

import org.springframework.webflow.execution.Action;
import org.springframework.webflow.execution.RequestContext;
import org.quavodor.domain.communication.Blog;
import org.quavodor.domain.communication.BlogTable;
import org.quavodor.web.WebUtils;
import org.quavodor.web.flow.AccessDeniedException;
import org.quavodor.web.flow.BadRequestException;
import org.quavodor.web.flow.PageNotFoundException;

/**
 * ブログ・アクションの共通処理。
 */
public final class Utils {

    /**
     * リクエストのブログ・コードでブログを検索し、セッションのユーザの書き込み権限を確認する。
     * 
     * @param context リクエストコンテキスト。
     * @param action 実行中のアクション。
     * @param blogTable ブログテーブル。
     * @param codeName ブログ・コードのリクエストパラメータ名。
     * @return ブログ。
     * @throws AccessDeniedException 書き込みが許可されない場合。
     */
    public static Blog findAndWriteAccessByCode(RequestContext context, Action action, BlogTable blogTable, String codeName)
            throws AccessDeniedException {
        // The checks run in order: a missing parameter is a bad request, an unknown code is
        // page-not-found and a refused write is access-denied. A missing code therefore never
        // reaches the table.
        String code = context.getRequestParameters().get(codeName);
        if (code == null) {
            throw new BadRequestException(context, action, "The parameter '" + codeName + "' is missing.");
        }
        // findByCode returns null for an unknown code, so the null test below is the only place
        // that case is caught.
        Blog blog = blogTable.findByCode(code);
        if (blog == null) {
            throw new PageNotFoundException(context, action, "The blog '" + code + "' not found.");
        }
        // The user is read from the request's session through WebUtils, and Blog.canWrite alone
        // decides whether that user may write.
        if (!blog.canWrite(WebUtils.findUser(context))) {
            throw new AccessDeniedException(context, action, "The blog '" + code + "' is not writable.");
        }
        return blog;
    }

    private Utils() {
    }
}
