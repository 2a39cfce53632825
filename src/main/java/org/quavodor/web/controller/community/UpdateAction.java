/*
 * Prepares the community edit form. It loads the community named by the "communityCode" value and
 * checks write access, then puts the community, the submit code "doUpdate" and the page title code
 * "community.UpdateForm" into flow scope for the update form.
 */
package org.quavodor.web.controller.community;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.webflow.action.AbstractAction;
import org.springframework.webflow.execution.Event;
import org.springframework.webflow.execution.RequestContext;
import org.quavodor.domain.communication.Community;
import org.quavodor.domain.communication.CommunityTable;
import org.quavodor.web.controller.SubflowUtils;
import org.quavodor.web.flow.AccessDeniedException;

/**
 * コミュニティ更新アクション。
 */
@Repository("community.updateAction")
public class UpdateAction extends AbstractAction {

    /** コミュニティテーブルオブジェクト。 */
    @Autowired
    private CommunityTable communityTable;

    /**
     * {@inheritDoc}
     * 
     * @return 処理結果、常に{@link #success()}。
     */
    protected Event doExecute(RequestContext context) throws AccessDeniedException {

        // コミュニティを取得し、書き込み権限をチェックする
        Community community = Utils.findCommunityAndWriteAccess(context, this, communityTable, "communityCode");

        // サブミットコードを設定する
        context.getFlowScope().put("lastSubmitCode", "doUpdate");

        // フォームに表示し編集するデータをフローにセットする
        context.getFlowScope().put("community", community);
        // The title is stored as a message code under SubflowUtils' parameter name, not as
        // resolved text.
        context.getFlowScope().put(SubflowUtils.PAGE_TITLE_CODE_PARAM_NAME, "community.UpdateForm");

        // Any AccessDeniedException from the lookup leaves before flow scope is touched. Otherwise
        // this is the only event returned.
        return success();
    }
}
