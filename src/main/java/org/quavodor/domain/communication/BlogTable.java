package org.quavodor.domain.communication;

import java.util.List;

import org.quavodor.dao.BlogDao;
import org.quavodor.dao.SimpleFindable;
import org.quavodor.domain.SimpleTableModule;

/**
 * Table module for blogs.
 */
public class BlogTable extends SimpleTableModule<Blog> {

	private BlogDao blogDao;

	@Override
	protected SimpleFindable<Blog> getSimpleDao() {
		return blogDao;
	}

	/**
	 * The list may be modified by the caller.
	 */
	public List<Blog> findByOwnerId(int ownerId) {
		return blogDao.findByOwnerId(ownerId);
	}

	/**
	 * Null when no blog has this code.
	 */
	public Blog findByCode(String code) {
		return blogDao.findByCode(code);
	}

	public void setBlogDao(BlogDao blogDao) {
		this.blogDao = blogDao;
	}

}
