/*
 * Base of the access-control policies. access decides whether a user may reach a resource and
 * throws AccessDeniedException to refuse. store, delete and changeTo persist the policy through
 * the AccessControlDao. The anonymous overloads end in a refusal here. A user overload hands off
 * to doAccess only after the owner and author shortcuts fail. A policy's identity is its id plus
 * its concrete class, and the DAO stores that class too.
 */
package org.quavodor.domain.accesscontrol;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quavodor.dao.AccessControlDao;
import org.quavodor.domain.DomainFactory;

/**
 * アクセスコントロールの共通部分を規定する抽象クラス。
 * <p>
 * 匿名ユーザーは拒否する。リソースのオーナーは{@link #doAccess(Resource, int)}の前に許可し、
 * コピーライト・リソースでは作者も許可する。{@link AuthorOnly}は作者だけを許可する。
 * </p>
 * 
 *
 */
public abstract class AbstractAccessControl implements AccessControl {

	/**
	 * シリアライズID。
	 */
	private static final long serialVersionUID = -8233893722931599472L;

	/** ロガー。 */
	protected final transient Log logger = LogFactory.getLog(getClass());

	/** ID。 */
	private Integer id;

	/** アクセスコントロールDAO。 */
	private transient AccessControlDao accessControlDao;

	/** ドメインファクトリ。 */
	private transient DomainFactory domainFactory;

	/**
	 * ログイン・ユーザーのアクセスを判定する。オーナー（AuthorOnlyでは作者）以外のアクセスで呼ばれる。
	 * @param resource リソース
	 * @param userId ユーザーID
	 * @throws AccessDeniedException 許可されない
	 */
	public abstract void doAccess(Resource resource, int userId) throws AccessDeniedException;

	/**
	 * Throws for every resource, so a policy that admits anonymous users has to override this.
	 */
	public void access(Resource resource) throws AccessDeniedException {
		String message = "The anonymous user cannot access the resource.";
		// The guard avoids building the string when debug logging is off.
		if (logger.isDebugEnabled()) {
			logger.debug(message + " '" + resource + "'");
		}
		throw new AccessDeniedException(message);
	}

	public void access(Resource resource, int userId) throws AccessDeniedException {
		// A null owner never matches. Under AuthorOnly the owner shortcut is skipped, so an owner
		// with id 7 who is not the author still goes to doAccess.
		if (!(this instanceof AuthorOnly) && resource.getOwnerId() != null
				&& resource.getOwnerId().intValue() == userId) {
			return;
		}
		doAccess(resource, userId);
	}

	public void access(CopyrightedResource resource) throws AccessDeniedException {
		access((Resource) resource);
	}

	public void access(CopyrightedResource resource, int userId) throws AccessDeniedException {
		// For example, with authorId 3 and userId 3 access passes at once, even under AuthorOnly.
		// Anyone else falls through to the owner rule and doAccess.
		if (resource.getAuthorId() != null && resource.getAuthorId().intValue() == userId) {
			return;
		}
		access((Resource) resource, userId);
	}

	public void store() {
		// A null id marks a policy never stored, so it is inserted. One with an id is updated in
		// place.
		if (id == null) {
			accessControlDao.register(this);
		} else {
			accessControlDao.update(this);
		}
	}

	public void delete() {
		accessControlDao.delete(id);
	}

	/**
	 * 保存されている種類を変更する。IDはそのままで、このオブジェクトは変わらない。
	 */
	public void changeTo(Class<? extends AccessControl> clazz) {
		// The new object takes this id, so when clazz extends this class its store updates the
		// existing row, whose Class column then names clazz. This object keeps its old class, so
		// later checks need a freshly loaded policy.
		AccessControl changed = domainFactory.prototype(clazz);
		changed.setId(id);
		changed.store();
	}

	public Class<? extends AccessControl> getType() {
		return getClass();
	}

	public boolean identify(AccessControl other) {
		// An unsaved policy never identifies, not even with itself.
		if (id == null || other == null) {
			return false;
		}
		return id.equals(other.getId());
	}

	@Override
	public boolean equals(Object other) {
		// Exact class equality, not instanceof. For example, two different policy classes with id
		// 4 identify as one but are not equal.
		if (other == null || other.getClass() != getClass()) {
			return false;
		}
		return new EqualsBuilder().append(id, ((AbstractAccessControl) other).id).isEquals();
	}

	@Override
	public int hashCode() {
		// The class name is hashed with the id to agree with equals.
		return new HashCodeBuilder().append(getClass().getName()).append(id).toHashCode();
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this).append("id", id).toString();
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setAccessControlDao(AccessControlDao accessControlDao) {
		this.accessControlDao = accessControlDao;
	}

	public void setDomainFactory(DomainFactory domainFactory) {
		this.domainFactory = domainFactory;
	}
}
