/*
 * Blog domain object: a resource with an id, a unique code, an overview and a comment access
 * control alongside the inherited read and write controls. Storing, deleting and every entry
 * lookup go through an injected BlogDao, which must be set first. Entries and their count are
 * transient caches filled only by the retrieve methods and returned as last loaded. Posting stores
 * the entry and then links it to this blog, and deletion is refused while any entry remains.
 * Equality and hashing cover the id, code, overview, the inherited fields and the comment control.
 */
package org.quavodor.domain.communication;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.quavodor.dao.BlogDao;
import org.quavodor.domain.Deletable;
import org.quavodor.domain.Domain;
import org.quavodor.domain.Identifiable;
import org.quavodor.domain.Storable;
import org.quavodor.domain.accesscontrol.AbstractResource;
import org.quavodor.domain.accesscontrol.AccessControl;
import org.quavodor.domain.accesscontrol.AccessDeniedException;

/**
 * ブログを表すドメインオブジェクト。
 * 
 *
 */
public class Blog extends AbstractResource implements Serializable, Identifiable<Blog>, Storable, Deletable, Domain {

	/**
	 * シリアライズID。
	 */
	private static final long serialVersionUID = 5187863597884559866L;

	/** ID。 */
	private Integer id;

	/** コード。 */
	private String code;

	/** 概要。 */
	private Message overview;

    /** コメント・アクセス・コントロール。 */
    private AccessControl commentAccessControl;

    /** エントリ。 */
    private transient List<BlogEntry> entries;

    /** エントリ件数。 */
    private transient int count;

	/** BlogDao。 */
	private transient BlogDao blogDao;

	/**
	 * インスタンスを構築する。
	 */
	public Blog() {
	}

	/**
	 * インスタンスを構築する。
	 * @param code コード
	 * @param overview 概要
	 * @param ownerId オーナーID
	 * @param readAccessControl 読み取りアクセスコントロール
	 * @param writeAccessControl 書き込みアクセスコントロール
	 * @param commentAccessControl コメントアクセスコントロール
	 */
	public Blog(String code, Message overview, Integer ownerId,
			AccessControl readAccessControl, AccessControl writeAccessControl,
			AccessControl commentAccessControl) {
		super(ownerId, readAccessControl, writeAccessControl);
		this.code = code;
		this.overview = overview;
		this.commentAccessControl = commentAccessControl;
	}

	/**
	 * インスタンスを構築する。
	 * @param id ID
	 * @param code コード
	 * @param overview 概要
	 * @param ownerId オーナーID
	 * @param readAccessControl 読み取りアクセスコントロール
	 * @param writeAccessControl 書き込みアクセスコントロール
	 * @param commentAccessControl コメントアクセスコントロール
	 */
	public Blog(Integer id, String code, Message overview, Integer ownerId,
			AccessControl readAccessControl, AccessControl writeAccessControl,
			AccessControl commentAccessControl) {
		this(code, overview, ownerId, readAccessControl, writeAccessControl, commentAccessControl);
		this.id = id;
	}

	@Override
	protected boolean buildEqualsBuilder(EqualsBuilder eb, Object other) {
		// Only another Blog can be equal; its fields are read directly, and the inherited hook
		// then appends the owner id and the read and write controls.
		if ( ! (other instanceof Blog) ) {
			return false;
		}
		Blog castOther = (Blog) other;
		eb.
			append(id, castOther.id).
			append(code, castOther.code).
			append(overview, castOther.overview);
		if (!super.buildEqualsBuilder(eb, other)) {
			return false;
		}
		// The comment control joins the comparison after the inherited fields;
		// buildHashCodeBuilder appends the same fields, so the two stay consistent.
		eb.
			append(commentAccessControl, castOther.commentAccessControl);
		return true;
	}

	@Override
	protected void buildHashCodeBuilder(HashCodeBuilder hcb) {
		hcb.
			append(id).
			append(code).
			append(overview);
		super.buildHashCodeBuilder(hcb);
		hcb.
			append(commentAccessControl);
	}

	@Override
	protected void buildToStringBuilder(ToStringBuilder tsb) {
		tsb.
			append("id", id).
			append("code", code).
			append("overview", overview);
		super.buildToStringBuilder(tsb);
		tsb.
			append("commentAccessControl", commentAccessControl);
	}

	public void store() throws BlogCodeUsedByOtherException {
		// A code held by a different blog blocks storing, and for a new blog any holder blocks it,
		// since identify never matches a null id; unlike communities, the write control is kept as
		// set.
		Blog foundByCode = blogDao.findByCode(code);
		if (foundByCode != null && ! foundByCode.identify(this)) {
			String message = "The code '" + code + "' has already been used by other.";
			logger.warn(message);
			throw new BlogCodeUsedByOtherException(message);
		}
		// A null id means the blog has not been registered yet.
		if (id == null) {
			blogDao.register(this);
		} else {
			blogDao.update(this);
		}
	}

	public boolean identify(Blog blog) {
		// Only the id decides; an unsaved blog identifies with nothing.
		if (id == null) {
			return false;
		}
		return id.equals(blog.getId());
	}

	/**
	 * エントリを取得する。
	 * 
	 * @param no 先頭に取得するブログ・エントリ
	 * @param num 取得するブログ・エントリの件数
	 */
	public void retrieveEntries(int no, int num) {
		entries = blogDao.findBlogEntries(id, no, num);
	}

	/**
	 * エントリを取得する。
	 */
	public void retrieveEntries() {
		// Counts first, then loads entries from 0 up to that count in one page; the local count
		// shadows the field, so getCount keeps its old value and needs retrieveCount.
		int count = blogDao.countBlogEntry(id);
		entries = blogDao.findBlogEntries(id, 0, count);
	}

	/**
	 * エントリ件数を取得する。
	 */
	public void retrieveCount() {
		count = blogDao.countBlogEntry(id);
	}

	/**
	 * ブログ・エントリを投稿する。
	 * @param blogEntry ブログ・エントリ
	 */
	public void post(BlogEntry blogEntry) {
		// The entry is stored first, so the id read on the next line is the one storing leaves on
		// it; the link is then registered under this blog's id.
		blogEntry.store();
		blogDao.registerBlogEntry(id, blogEntry.getId());
	}

	/**
	 * コメントに対してアクセス可能かの確認をする。
	 * @throws AccessDeniedException 許可されていない
	 */
	public void commentAccess() throws AccessDeniedException {
		commentAccessControl.access(this);
	}

	/**
	 * コメントに対してアクセス可能かの確認をする。
	 * @param userId ユーザーID
	 * @throws AccessDeniedException 許可されていない
	 */
	public void commentAccess(int userId) throws AccessDeniedException {
		commentAccessControl.access(this, userId);
	}

	/**
	 * コメントが可能かどうか。
	 * @return 可能ならtrue
	 */
	public boolean canComment() {
		// Only AccessDeniedException becomes false, and unlike canRead nothing is logged.
		try {
			commentAccess();
			return true;
		} catch (AccessDeniedException e) {
			return false;
		}
	}

	/**
	 * コメントが可能かどうか。
	 * @param userId ユーザーID
	 * @return 可能ならtrue
	 */
	public boolean canComment(int userId) {
		try {
			commentAccess(userId);
			return true;
		} catch (AccessDeniedException e) {
			return false;
		}
	}

	public void delete() throws BlogEntryExistException {
		// Deletion is refused while count is above zero, e.g. a blog with 3 entries throws
		// BlogEntryExistException naming 3, so entries must be removed first.
		int count = blogDao.countBlogEntry(id);
		if (count > 0) {
			String message = "The blog [ID=" + id + "] has " + count + " entries.";
			logger.warn(message);
			throw new BlogEntryExistException(message);
		}
		blogDao.delete(id);
	}

	/**
	 * IDを返す。
	 * @return ID
	 */
	public Integer getId() {
		return id;
	}

	/**
	 * IDを設定する。
	 * @param id ID
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * コードを返す。
	 * @return コード
	 */
	public String getCode() {
		return code;
	}

	/**
	 * コードを設定する。
	 * @param code コード
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * 概要を返す。
	 * @return 概要
	 */
	public Message getOverview() {
		return overview;
	}

	/**
	 * 概要を設定する。
	 * @param overview 概要
	 */
	public void setOverview(Message overview) {
		this.overview = overview;
	}

	/**
	 * コメントアクセスコントロールを返す。
	 * @return コメントアクセスコントロール
	 */
	public AccessControl getCommentAccessControl() {
		return commentAccessControl;
	}

	/**
	 * コメントアクセスコントロールを設定する。
	 * @param commentAccessControl コメントアクセスコントロール
	 */
	public void setCommentAccessControl(AccessControl commentAccessControl) {
		this.commentAccessControl = commentAccessControl;
	}

	/**
	 * エントリを返す。
	 * @return エントリ
	 */
	public List<BlogEntry> getEntries() {
		// Null until one of the retrieveEntries methods has run.
		return entries;
	}

	/**
	 * エントリ件数を返す。
	 * @return エントリ件数
	 */
	public int getCount() {
		// Zero until retrieveCount runs; retrieveEntries does not change it.
		return count;
	}

	/**
	 * オーナーのプロフィールを返す。
	 * @return オーナーのプロフィール
	 */
	public Profile getOwnerProfile() {
		// getOwner is null until retrieveOwner or setOwner has run, and this then throws
		// NullPointerException; retrieveOwner also loads the profile read here.
		return getOwner().getProfile();
	}

	/**
	 * blogDaoを設定する。
	 * @param blogDao blogDao
	 */
	public void setBlogDao(BlogDao blogDao) {
		this.blogDao = blogDao;
	}
}
