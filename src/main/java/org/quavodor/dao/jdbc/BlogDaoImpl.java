/*
 * JDBC persistence for blogs, built on SimpleDaoSupport's generic register, update, find and
 * delete, plus links from blogs to entries and from entries to comments. BlogRowMapper turns a
 * Blog row into a Blog prototype and resolves its overview message and three access controls by id
 * through the injected MessageTable and AccessControlTable. Writes go the other way: register and
 * update first store the overview and access controls, then toColumnValueMap copies their ids into
 * the row. Entries are messages and comments are Comment rows, tied to a blog through the
 * BlogEntry and BlogComment tables.
 */
package org.quavodor.dao.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.stereotype.Repository;
import org.quavodor.dao.BlogDao;
import org.quavodor.domain.DomainFactory;
import org.quavodor.domain.accesscontrol.AccessControlTable;
import org.quavodor.domain.accesscontrol.Public;
import org.quavodor.domain.communication.Blog;
import org.quavodor.domain.communication.BlogEntry;
import org.quavodor.domain.communication.Comment;
import org.quavodor.domain.communication.MessageCodeUsedByOtherException;
import org.quavodor.domain.communication.MessageTable;

@Repository("blogDao")
public class BlogDaoImpl extends SimpleDaoSupport<Blog> implements BlogDao {
	/**
	 * Maps one Blog row; the overview and access control id columns are replaced by the objects
	 * found under those ids.
	 */
	private static class BlogRowMapper implements
			ParameterizedRowMapper<Blog> {
		public BlogRowMapper(DomainFactory domainFactory, MessageTable messageTable, AccessControlTable accessControlTable) {
			this.domainFactory = domainFactory;
			this.messageTable = messageTable;
			this.accessControlTable = accessControlTable;
		}
		
		private DomainFactory domainFactory;
		private MessageTable messageTable;
		private AccessControlTable accessControlTable;
		
		@Override
		public Blog mapRow(ResultSet rs, int rowNum) throws SQLException {
			Blog blog = domainFactory.prototype(Blog.class);
			blog.setId(rs.getInt("Id"));
			blog.setCode(rs.getString("Code"));
			blog.setOwnerId(rs.getInt("OwnerId"));
			blog.setOverview(messageTable.find(rs.getInt("OverviewId")));
			blog.setReadAccessControl(accessControlTable.find(rs.getInt("ReadAccessControlId")));
			blog.setWriteAccessControl(accessControlTable.find(rs.getInt("WriteAccessControlId")));
			blog.setCommentAccessControl(accessControlTable.find(rs.getInt("CommentAccessControlId")));
			return blog;
		}
	}
	
	/**
	 * Only EntryId is read: the entry is the message with that id, so BlogId and other columns are
	 * ignored.
	 */
	private static class BlogEntryRowMapper implements ParameterizedRowMapper<BlogEntry> {
		public BlogEntryRowMapper(DomainFactory domainFactory, MessageTable messageTable) {
			this.domainFactory = domainFactory;
			this.messageTable = messageTable;
		}
		
		private DomainFactory domainFactory;
		private MessageTable messageTable;
		
		@Override
		public BlogEntry mapRow(ResultSet rs, int rowNum) throws SQLException {
			BlogEntry blogEntry = domainFactory.prototype(BlogEntry.class);
			blogEntry.setEntry(messageTable.find(rs.getInt("EntryId")));
			return blogEntry;
		}
	}
	
	@Override
	public ParameterizedRowMapper<Blog> createRowMapper() {
		// A new mapper for each call, carrying the current domain factory and both tables.
		return new BlogRowMapper(getDomainFactory(), messageTable, accessControlTable);
	}

	@Override
	protected Class<Blog> getDomainClass() {
		return Blog.class;
	}
	
	protected ParameterizedRowMapper<BlogEntry> createBlogEntryRowMapper() {
		return new BlogEntryRowMapper(getDomainFactory(), messageTable);
	}
	
	@Override
	protected Map<String, Object> toColumnValueMap(Blog blog) {
		Map<String, Object> map = super.toColumnValueMap(blog);
		map.put("OverviewId", blog.getOverview().getId());
		map.put("ReadAccessControlId", blog.getReadAccessControl().getId());
		map.put("WriteAccessControlId", blog.getWriteAccessControl().getId());
		map.put("CommentAccessControlId", blog.getCommentAccessControl().getId());
		return map;
	}
	
	@Override
	public void register(Blog blog) {
		// The overview is stored before the blog row so its id is ready for toColumnValueMap; a
		// message code clash is rethrown as an unchecked IllegalStateException.
		try {
			blog.getOverview().store();
		} catch (MessageCodeUsedByOtherException e) {
			logger.error(e);
			throw new IllegalStateException(e);
		}
		// The three access controls are stored for the same reason before super.register writes
		// the row.
		blog.getReadAccessControl().store();
		blog.getWriteAccessControl().store();
		blog.getCommentAccessControl().store();
		super.register(blog);
	}
	
	@Override
	public void registerBlogEntry(int blogId, int entryId) {
		// Writes only the link row; the entry message itself is not stored here.
		getSimpleJdbcTemplate().update("INSERT INTO BlogEntry(BlogId, EntryId) VALUES(?, ?)", blogId, entryId);
	}
	
	@Override
	public void registerComment(int entryId, int commentId) {
		getSimpleJdbcTemplate().update("INSERT INTO BlogComment(EntryId, CommentId) VALUES(?, ?)", entryId, commentId);
	}
	
	@Override
	public Blog findByCode(String code) {
		try {
			// Returns null when no blog has the code; only the empty case is caught, so a code
			// matching several rows still throws.
			return getSimpleJdbcTemplate().queryForObject("SELECT * FROM Blog WHERE Code = ?",
					createRowMapper(), code);
		} catch (EmptyResultDataAccessException e) {
			logger.debug(e.getMessage());
			return null;
		}
	}
	

	
	@Override
	public List<Blog> findByOwnerId(int ownerId) {
		return getSimpleJdbcTemplate().query("SELECT * FROM Blog WHERE OwnerId = ?", createRowMapper(),
				ownerId);
	}

	
	@Override
	public List<Blog> findPublicBlogs() {
		// A blog is public when its read access control row has the Public class name in its Class
		// column; the highest ids come first.
		return getSimpleJdbcTemplate().query(
				"SELECT b.* FROM Blog b, AccessControl a WHERE b.ReadAccessControlId = a.Id AND a.Class = '" + Public.class.getName() + "' " +
				"ORDER BY b.Id DESC", createRowMapper());
	}
	
	@Override
	public List<Blog> findPublicBlogsRandomly(int max) {
		// The order is random on every call, and LIMIT 0, ? returns at most max rows.
		return getSimpleJdbcTemplate().query(
				"SELECT b.* FROM Blog b, AccessControl a WHERE b.ReadAccessControlId = a.Id AND a.Class = '" + Public.class.getName() + "' " +
				"ORDER BY RAND() LIMIT 0, ?", createRowMapper(), max);
	}
	
	
	
	@Override
	public List<BlogEntry> findBlogEntries(int blogId, int no, int num) {
		// LIMIT takes offset then count: no = 20 and num = 10 give the 21st to 30th entries,
		// newest EntryId first.
		return getSimpleJdbcTemplate().query("SELECT * FROM BlogEntry WHERE BlogId = ? ORDER BY EntryId DESC LIMIT ?, ?"
				, createBlogEntryRowMapper(), blogId, no, num);
	}
	
	
	
	/**
	 * Row mapper source for comments, taken from the bean named commentDao.
	 */
	@Resource(name = "commentDao")
	private RowMapperFactory<Comment> commentRowMapperFactory;
	@Override
	public List<Comment> findComments(int entryId) {
		// Joining through BlogComment returns only comments linked to this entry, with their
		// columns mapped by the commentDao mapper.
		return getSimpleJdbcTemplate().query("SELECT * FROM BlogComment bc, Comment c WHERE bc.EntryId = ? AND bc.CommentId = c.Id",
				commentRowMapperFactory.createRowMapper(), entryId);
	}
	
	@Override
	public int countBlogEntry(int blogId) {
		// COUNT yields 0 for a blog with no entries rather than failing.
		return getSimpleJdbcTemplate().queryForInt("SELECT COUNT(*) FROM BlogEntry WHERE BlogId = ?", blogId);
	}
	
	@Override
	public int countComment(int blogEntryId) {
		return getSimpleJdbcTemplate().queryForInt("SELECT COUNT(*) FROM BlogComment WHERE EntryId = ?", blogEntryId);
	}
	
	@Override
	public void update(Blog blog) {
		// Same storing order as register, so the updated row points at the current ids.
		try {
			blog.getOverview().store();
		} catch (MessageCodeUsedByOtherException e) {
			logger.error(e);
			throw new IllegalStateException(e);
		}
		blog.getReadAccessControl().store();
		blog.getWriteAccessControl().store();
		blog.getCommentAccessControl().store();
		super.update(blog);
	}
	
	@Override
	public void delete(int id) {
		// Loaded first because the referenced ids can no longer be read once the row is deleted;
		// an unknown id does nothing.
		Blog b = find(id);
		if (b == null) {
			return;
		}
		// The blog row goes first since it refers to the overview and access controls by id.
		super.delete(id);
		// Each referenced object is deleted on its own; a DataIntegrityViolationException is
		// logged at debug and the next delete still runs.
		try {
			b.getOverview().delete();
		} catch (DataIntegrityViolationException e) {
			logger.debug(e.getMessage());
		}
		try {
			b.getReadAccessControl().delete();
		} catch (DataIntegrityViolationException e) {
			logger.debug(e.getMessage());
		}
		try {
			b.getWriteAccessControl().delete();
		} catch (DataIntegrityViolationException e) {
			logger.debug(e.getMessage());
		}
		try {
			b.getCommentAccessControl().delete();
		} catch (DataIntegrityViolationException e) {
			logger.debug(e.getMessage());
		}
	}
	
	@Override
	public void deleteBlogEntry(int entryId) {
		// Comments go first because they are found through BlogComment rows keyed by this entry
		// id.
		deleteComments(entryId);
		messageTable.get(entryId).delete();
	}
	
	private void deleteComments(int entryId) {
		// Deletes every Comment whose id is linked to the entry in BlogComment.
		getSimpleJdbcTemplate().update(
				"DELETE FROM Comment WHERE Id IN (SELECT CommentId FROM BlogComment WHERE EntryId = ?)",
				entryId);
	}
	
	
	/**
	 * Injected tables that the row mappers resolve ids against and that deleteBlogEntry uses.
	 */
	@Autowired
	private MessageTable messageTable;
	@Autowired
	private AccessControlTable accessControlTable;
}
