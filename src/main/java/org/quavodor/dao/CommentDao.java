package org.quavodor.dao;

import org.quavodor.domain.communication.Comment;

/**
 * コメントのデータ管理を行う。
 * 
 *
 */
public interface CommentDao extends Registerable<Comment>, SimpleFindable<Comment>,
		Updatable<Comment>, SimpleDeletable, Dao {
	
}
