/*
 * Supplies a widget with public communities picked by the community table, with MAX passed as the
 * limit. The result is stored as the "communities" attribute.
 */
package org.quavodor.web.controller.community;

import java.util.List;

import org.apache.tiles.Attribute;
import org.apache.tiles.AttributeContext;
import org.apache.tiles.context.TilesRequestContext;
import org.apache.tiles.preparer.PreparerException;
import org.apache.tiles.preparer.ViewPreparer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.quavodor.domain.communication.Community;
import org.quavodor.domain.communication.CommunityTable;

/**
 * 公開コミュニティウィジェット表示用データプリペアラ。
 */
@Repository("community.publicCommunitiesWidgetPreparer")
public class PublicCommunitiesWidgetPreparer implements ViewPreparer {

    /** 表示する公開コミュニティの数の最大。 */
    public static final int MAX = 10;

    /** コミュニティテーブル。 */
    @Autowired
    private CommunityTable communityTable;

    // implements ViewPreparer //

    /**
     * 公開コミュニティを取得して、{@link AttributeContext}に登録する。
     */
    public void execute(TilesRequestContext tilesContext, AttributeContext attributeContext) throws PreparerException {
        // 公開コミュニティのランダム取得
        List<Community> communities = communityTable.findPublicCommunitiesRandomly(MAX);
        // The table is queried again on each execute, since nothing is cached here. The returned
        // list is stored as is, with 10 passed as the limit.
        attributeContext.putAttribute("communities", new Attribute(communities));
    }
}
