/*
 * Shared by community flow actions. It resolves a community from a request parameter and checks
 * the session user's write permission. Each failure becomes a flow exception built with the
 * current context and action.
 */
package org.quavodor.web.controller.community;

import org.springframework.webflow.execution.Action;
import org.springframework.webflow.execution.RequestContext;
import org.quavodor.domain.communication.Community;
import org.quavodor.domain.communication.CommunityTable;
import org.quavodor.web.WebUtils;
import org.quavodor.web.flow.AccessDeniedException;
import org.quavodor.web.flow.BadRequestException;
import org.quavodor.web.flow.PageNotFoundException;

/**
 * コミュニティ・アクションの共通処理。
 */
public final class Utils {

    /**
     * リクエストのコミュニティ・コードでコミュニティを検索し、セッションのユーザの書き込み権限を確認する。
     * 
     * @param context リクエストコンテキスト。
     * @param action 実行中のアクション。
     * @param communityTable コミュニティテーブル。
     * @param codeName コミュニティ・コードのリクエストパラメータ名。
     * @return コミュニティ。
     * @throws AccessDeniedException 書き込みが許可されない場合。
     */
    public static Community findCommunityAndWriteAccess(RequestContext context, Action action, CommunityTable communityTable,
            String codeName) throws AccessDeniedException {
        // Example: with codeName "code" and no such parameter, the action gets a
        // BadRequestException saying The parameter 'code' is missing.
        String code = context.getRequestParameters().get(codeName);
        if (code == null) {
            throw new BadRequestException(context, action, "The parameter '" + codeName + "' is missing.");
        }
        // CommunityTable.findByCode returns null for an unknown code, which is reported here as
        // page-not-found instead of being passed on.
        Community community = communityTable.findByCode(code);
        if (community == null) {
            throw new PageNotFoundException(context, action, "The community '" + code + "' not found.");
        }
        // The session user comes from WebUtils, and Community.canWrite alone decides whether that
        // user may write; a refusal names the community code.
        if (!community.canWrite(WebUtils.findUser(context))) {
            throw new AccessDeniedException(context, action, "The community '" + code + "' is not writable.");
        }
        return community;
    }

    private Utils() {
    }
}
