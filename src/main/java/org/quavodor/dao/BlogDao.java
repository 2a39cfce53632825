/*
 * Declares blog storage on top of the generic register, find, update and delete contracts. Entries
 * are linked to blogs and comments to entries by id, can be counted, and entries are read a page
 * at a time.
 */
package org.quavodor.dao;

import java.util.List;

import org.quavodor.domain.communication.Blog;
import org.quavodor.domain.communication.BlogEntry;
import org.quavodor.domain.communication.Comment;

/**
 * ブログのデータ管理を行う。
 * 
 *
 */
public interface BlogDao extends Registerable<Blog>, SimpleFindable<Blog>, Updatable<Blog>,
		SimpleDeletable, Dao {
	
	public void registerBlogEntry(int blogId, int blogEntryId);
	
	public void registerComment(int blogEntryId, int commentId);
	
	public Blog findByCode(String code);
	
	public List<Blog> findByOwnerId(int ownerId);
	
	public List<Blog> findPublicBlogs();
	
	public List<Blog> findPublicBlogsRandomly(int numberOfBlogs);
	
	@Override
	public void delete(int id);
	
	public int countBlogEntry(int blogId);
	
	public int countComment(int blogEntryId);
	
	/**
	 * begin and number pick the slice of the blog's entries to return.
	 */
	public List<BlogEntry> findBlogEntries(int blogId, int begin, int number);
	
	public List<Comment> findComments(int blogEntryId);
	
	public void deleteBlogEntry(int blogEntryId);
}
