/*
 * Prepares the blog edit form. It loads the blog named by the "blogCode" value and checks write
 * access, then puts the blog, the submit code "doUpdate" and the page title code into flow scope.
 */
package org.quavodor.web.controller.blog;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.webflow.action.AbstractAction;
import org.springframework.webflow.execution.Event;
import org.springframework.webflow.execution.RequestContext;
import org.quavodor.domain.communication.Blog;
import org.quavodor.domain.communication.BlogTable;
import org.quavodor.web.controller.SubflowUtils;
import org.quavodor.web.flow.AccessDeniedException;

/**
 * ブログ更新アクション。
 */
@Repository("blog.updateAction")
public class UpdateAction extends AbstractAction {

    /** ブログテーブルオブジェクト。 */
    @Autowired
    private BlogTable blogTable;

    /**
     * {@inheritDoc}
     * 
     * @return 処理結果、常に{@link #success()}。
     */
    protected Event doExecute(RequestContext context) throws AccessDeniedException {

        // ブログを取得し、書き込み権限をチェックする
        Blog blog = Utils.findAndWriteAccessByCode(context, this, blogTable, "blogCode");

        // サブミットコードを設定する
        context.getFlowScope().put("lastSubmitCode", "doUpdate");

        // フォームに表示し編集するデータをフローにセットする
        context.getFlowScope().put("blog", blog);
        // The title is stored as the message code "blog.UpdateForm" under SubflowUtils' parameter
        // name, not as resolved text.
        context.getFlowScope().put(SubflowUtils.PAGE_TITLE_CODE_PARAM_NAME, "blog.UpdateForm");

        // Any AccessDeniedException from the lookup leaves before flow scope is touched. Otherwise
        // this is the only event returned.
        return success();
    }
}
