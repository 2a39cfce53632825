/*
 * Data access for Comment objects, inheriting all behaviour from SimpleDaoSupport; its commentDao
 * bean also supplies BlogDaoImpl's comment row mapper.
 */
package org.quavodor.dao.jdbc;

import org.springframework.stereotype.Repository;
import org.quavodor.dao.CommentDao;
import org.quavodor.domain.communication.Comment;

@Repository("commentDao")
public class CommentDaoImpl extends SimpleDaoSupport<Comment> implements CommentDao {
	@Override
	protected Class<Comment> getDomainClass() {
		return Comment.class;
	}
}
