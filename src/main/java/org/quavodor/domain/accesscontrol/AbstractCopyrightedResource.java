package org.quavodor.domain.accesscontrol;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.quavodor.domain.SimpleUser;

/**
 * 作者を持つリソースの抽象クラス。読み書きの確認は{@link CopyrightedResource}として行う。
 * 
 *
 */
public abstract class AbstractCopyrightedResource extends AbstractResource implements CopyrightedResource {

	/** 作者ID。 */
	private Integer authorId;

	/** 作者。 */
	private transient SimpleUser author;

	/**
	 * インスタンスを構築します。
	 */
	public AbstractCopyrightedResource() {
	}

	/**
	 * インスタンスを構築します。
	 * @param ownerId オーナーID
	 * @param authorId 作者ID
	 * @param readAccessControl 読み取りアクセスコントロール
	 * @param writeAccessControl 書き込みアクセスコントロール
	 */
	public AbstractCopyrightedResource(Integer ownerId, Integer authorId,
			AccessControl readAccessControl, AccessControl writeAccessControl) {
		super(ownerId, readAccessControl, writeAccessControl);
		this.authorId = authorId;
	}

	@Override
	protected void buildToStringBuilder(ToStringBuilder tsb) {
		super.buildToStringBuilder(tsb);
		tsb.append("authorId", authorId);
	}

	@Override
	protected boolean buildEqualsBuilder(EqualsBuilder eb, Object other) {
		// Guards the cast below. The parent's fields are appended after authorId.
		if (!(other instanceof AbstractCopyrightedResource)) {
			return false;
		}
		// Reads the other side through its getter and this side through the field.
		eb.append(authorId, ((AbstractCopyrightedResource) other).getAuthorId());
		return super.buildEqualsBuilder(eb, other);
	}

	@Override
	protected void buildHashCodeBuilder(HashCodeBuilder hcb) {
		super.buildHashCodeBuilder(hcb);
		// Appended after the parent's fields, the same fields equals compares.
		hcb.append(authorId);
	}

	@Override
	public void readAccess() throws AccessDeniedException {
		// Anonymous reads still end in the Resource overload, which refuses them.
		getReadAccessControl().access(this);
	}

	@Override
	public void readAccess(int userId) throws AccessDeniedException {
		// With authorId 3, userId 3 passes before the owner rule is tried.
		getReadAccessControl().access(this, userId);
	}

	@Override
	public void writeAccess() throws AccessDeniedException {
		getWriteAccessControl().access(this);
	}

	@Override
	public void writeAccess(int userId) throws AccessDeniedException {
		getWriteAccessControl().access(this, userId);
	}

	/**
	 * 作者を取得する。作者IDが無い場合は何もしない。
	 */
	public void retrieveAuthor() {
		if (authorId != null) {
			// The user table comes from AbstractResource, and the author is fetched again on every
			// call.
			author = getSimpleUserTable().find(authorId);
		}
	}

	public Integer getAuthorId() {
		return authorId;
	}

	public void setAuthorId(Integer authorId) {
		this.authorId = authorId;
	}

	/**
	 * Null until retrieveAuthor runs. It is transient, so serialization drops it.
	 */
	public SimpleUser getAuthor() {
		return author;
	}
}
