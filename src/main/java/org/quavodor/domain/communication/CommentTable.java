/*
 * Plugs the injected CommentDao into SimpleTableModule as its data source through getSimpleDao.
 */
package org.quavodor.domain.communication;

import org.quavodor.dao.CommentDao;
import org.quavodor.dao.SimpleFindable;
import org.quavodor.domain.SimpleTableModule;

public class CommentTable extends SimpleTableModule<Comment> {

    /**
     * Stays null until setCommentDao is called, and getSimpleDao returns it as is.
     */
    private CommentDao commentDao;

    @Override
    protected SimpleFindable<Comment> getSimpleDao() {
        return commentDao;
    }

    public void setCommentDao(CommentDao commentDao) {
        this.commentDao = commentDao;
    }

}
