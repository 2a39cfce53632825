/*
 * Base for communities, which are resources with an id, a unique code, an overview message and a
 * third access control for posting, kept alongside the inherited read and write controls. store,
 * delete, entry, cancel and the membership lookups go through an injected CommunityDao, and store
 * also uses an injected DomainFactory, so both setters must run before those calls. Equality,
 * hashing and toString are fixed here by final hooks that add the community fields around the
 * inherited ones. Storing an existing community re-checks every member against the read control
 * and cancels those who no longer pass. changeTo guards doChangeTo, which each subclass supplies.
 */
package org.quavodor.domain.communication;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.quavodor.dao.CommunityDao;
import org.quavodor.domain.DomainFactory;
import org.quavodor.domain.User;
import org.quavodor.domain.accesscontrol.AbstractResource;
import org.quavodor.domain.accesscontrol.AccessControl;
import org.quavodor.domain.accesscontrol.AccessDeniedException;
import org.quavodor.domain.accesscontrol.OwnerOnly;

/**
 * 共通部分を規定する抽象クラス。
 * 
 *
 */
public abstract class AbstractCommunity extends AbstractResource implements Community {

	//=== Domain domainFactory
	/** domainFactory。 */
	private transient DomainFactory domainFactory;

	//=== Persistent field
	/** ID。 */
	private Integer id;

	/** コード。 */
	private String code;

	/** 概要。 */
	private Message overview;

    /** 投稿アクセス・コントロール。 */
    private AccessControl postAccessControl;

	//=== Node field
	/** 最終更新日。 */
	private transient Date lastUpdateDate;

	//=== Domain field
	/** 私の掲示板動作フラグ。 */
	private transient Boolean myCommunity;

	//=== Dao
	/** 掲示板DAO。 */
	private transient CommunityDao communityDao;

	/**
	 * インスタンスを構築する。
	 */
	public AbstractCommunity() {
	}

	/**
	 * インスタンスを構築する。
	 * @param code コード
	 * @param overview 概要
	 * @param ownerId オーナーID
	 * @param readAccessControl 読み取りアクセスコントロール
	 * @param writeAccessControl 書き込みアクセスコントロール
	 * @param postAccessControl 投稿アクセスコントロール
	 */
	public AbstractCommunity(String code, Message overview, Integer ownerId,
			AccessControl readAccessControl, AccessControl writeAccessControl,
			AccessControl postAccessControl) {
		// The id stays null here, which store later treats as a new community to register.
		super(ownerId, readAccessControl, writeAccessControl);
		this.code = code;
		this.overview = overview;
		this.postAccessControl = postAccessControl;
	}

	/**
	 * インスタンスを構築する。
	 * @param id ID
	 * @param code コード
	 * @param overview 概要
	 * @param ownerId オーナーID
	 * @param readAccessControl 読み取りアクセスコントロール
	 * @param writeAccessControl 書き込みアクセスコントロール
	 * @param postAccessControl 投稿アクセスコントロール
	 */
	public AbstractCommunity(Integer id, String code, Message overview, Integer ownerId,
			AccessControl readAccessControl, AccessControl writeAccessControl,
			AccessControl postAccessControl) {
		this(code, overview, ownerId, readAccessControl, writeAccessControl, postAccessControl);
		this.id = id;
	}

	/**
	 * プロパティを構築する。
	 * @param eb EqualsBuilder
	 * @param other 比較対象
	 * @return 比較可能ならtrue
	 */
	@Override
	final protected boolean buildEqualsBuilder(EqualsBuilder eb, Object other) {
		// Only a community of the same concrete class can compare equal, as the hash code mixes in
		// the class. Its id, code and overview are read through getters before the inherited
		// fields are compared.
		if ( ! (other instanceof Community) ) {
			return false;
		}
		Community castOther = (Community) other;
		eb.
			append(this.getClass(), castOther.getClass()).
			append(id, castOther.getId()).
			append(code, castOther.getCode()).
			append(overview, castOther.getOverview());
		// Returns false if other is a Community but not an AbstractResource; otherwise appends the
		// owner id and both inherited controls.
		if (!super.buildEqualsBuilder(eb, other)) {
			return false;
		}
		// The post control is compared last; because this hook is final, subclasses cannot add
		// their own fields to equality.
		eb.
			append(postAccessControl, castOther.getPostAccessControl());
		return super.buildEqualsBuilder(eb, other);
	}

	@Override
	final protected void buildHashCodeBuilder(HashCodeBuilder hcb) {
		// The concrete class is mixed into the hash, as community types with equal fields are not
		// equal.
		hcb.
			append(id).
			append(code).
			append(this.getClass()).
			append(overview);
		// The inherited fields are mixed in between the community fields and the post control, so
		// the hash covers every field that equality compares.
		super.buildHashCodeBuilder(hcb);
		hcb.
			append(postAccessControl);
	}

	@Override
	final protected void buildToStringBuilder(ToStringBuilder tsb) {
		tsb.
			append("id", id).
			append("code", code).
			append("overview", overview);
		super.buildToStringBuilder(tsb);
		tsb.
			append("postAccessControl", postAccessControl);
	}

	public boolean identify(Community community) {
		// An unsaved community with a null id identifies with nothing, not even itself; otherwise
		// only ids count, e.g. id 5 identifies any community whose getId() is 5.
		if (id == null) {
			return false;
		}
		return id.equals(community.getId());
	}

	public void store() throws CommunityCodeUsedByOtherException {
		// Another community holding this code blocks the store; a new community is blocked by any
		// holder, because identify on the found one cannot match a null id.
		Community c = communityDao.findByCode(code);
		if (c != null && ! c.identify(this)) {
			String message = "The code '" + code + "' has already been used by other.";
			logger.warn(message);
			throw new CommunityCodeUsedByOtherException(message);
		}
		// The write control is replaced with an OwnerOnly prototype on every store, whatever was
		// set before, and the overview takes the owner as both owner and author, so the overview
		// must not be null.
		setWriteAccessControl(domainFactory.prototype(OwnerOnly.class));
		getOverview().setOwnerId(getOwnerId());
		getOverview().setAuthorId(getOwnerId());
		if (id == null) {
			// registerMyCommunity reads getId() after register, so the owner's membership uses
			// whatever id register leaves on this object.
			communityDao.register(this);
			communityDao.registerMyCommunity(getOwnerId(), getId());
		} else {
			communityDao.update(this);
			// Members are read after the update, so each is tested against the new read control; a
			// member who now fails canRead is cancelled, and the refusal is logged at info.
			List<Integer> userIds = communityDao.findCommunityUserIds(id);
			for (Integer userId : userIds) {
				if (!canRead(userId)) {
					try {
						// cancel refuses the owner, so an owner who fails the read check ends in
						// IllegalStateException after the update has already been written.
						cancel(userId);
					} catch (CannotCancelCommunityException e) {
						logger.error(e.getMessage(), e);
						throw new IllegalStateException(e);
					}
				}
			}
		}
	}

	public void delete() throws CannotDeleteCommunityException {
		// isDeletable decides whether deletion may proceed; only the id is passed to the DAO.
		if (!isDeletable()) {
			String message = "The community '" + this + "' cannot delete.";
			logger.warn(message);
			throw new CannotDeleteCommunityException(message);
		}
		communityDao.delete(id);
	}

	public boolean isMyCommunity() {
		// myCommunity is null until retrieveMyCommunity runs, and unboxing null throws
		// NullPointerException, so call that first.
		return myCommunity;
	}

	public void retrieveMyCommunity(User user) {
		if (user == null) {
			// An anonymous user is never a member; otherwise the community's user id list is
			// fetched on each call and searched for the user's id.
			myCommunity = false;
		} else {
			List<Integer> users = communityDao.findCommunityUserIds(id);
			myCommunity = users.contains(user.getId());
		}
	}

	public void postAccess() throws AccessDeniedException {
		postAccessControl.access(this);
	}

	public void postAccess(int userId) throws AccessDeniedException {
		postAccessControl.access(this, userId);
	}

	public void postAccess(User user) throws AccessDeniedException {
		if (user == null) {
			postAccess();
		} else {
			postAccess(user.getId());
		}
	}

	public boolean canPost() {
		// Only AccessDeniedException becomes false, and unlike canRead a refused post check is not
		// logged.
		try {
			postAccess();
			return true;
		} catch (AccessDeniedException e) {
			return false;
		}
	}

	public boolean canPost(int userId) {
		try {
			postAccess(userId);
			return true;
		} catch (AccessDeniedException e) {
			return false;
		}
	}

	public boolean canPost(User user) {
		// A null user is anonymous, so the check runs without a user id.
		if (user == null) {
			return canPost();
		}
		return canPost(user.getId());
	}

	public void entry(int userId) throws CannotEntryCommunityException {
		// contains uses equals, so the user counts as a member only if a listed community matches
		// this one in class, id, code, overview, owner id and all three controls.
		if (communityDao.findMyCommunities(userId).contains(this)) {
			String message = "The user " + userId + " has already been a member of this community '" + code + "'.";
			logger.warn(message);
			throw new CannotEntryCommunityException(message);
		}
		communityDao.registerMyCommunity(userId, id);
	}

	public void entry(User user) throws CannotEntryCommunityException {
		if (user == null) {
			String message = "The anonymous user cannot entry into the community.";
			logger.warn(message);
			throw new CannotEntryCommunityException(message);
		}
		entry(user.getId());
	}

	public void cancel(int userId) throws CannotCancelCommunityException {
		// getOwnerId() is unboxed here, so values are compared and a null owner id throws
		// NullPointerException; the owner can never leave.
		if (getOwnerId() == userId) {
			String message = "The user " + userId + " is the owner of this community '" + code + "'.";
			logger.warn(message);
			throw new CannotCancelCommunityException(message);
		}
		// Checked against the DAO's current member list, so cancelling the same user twice fails
		// the second time.
		if (!communityDao.findCommunityUserIds(id).contains(userId)) {
			String message = "The user " + userId + " is not member of this community '" + code + "'";
			logger.warn(message);
			throw new CannotCancelCommunityException(message);
		}
		communityDao.deleteMyCommunity(userId, id);
	}

	public void cancel(User user) throws CannotCancelCommunityException {
		if (user == null) {
			String message = "The anonymous user have no community.";
			logger.warn(message);
			throw new CannotCancelCommunityException(message);
		}
		cancel(user.getId());
	}

	public Date getLastUpdateDate() {
		// The date is copied on the way out and on the way in, so callers cannot change the stored
		// value through a shared Date.
		if (lastUpdateDate == null) {
			return null;
		}
		return (Date) lastUpdateDate.clone();
	}

	public void setLastUpdateDate(Date lastUpdateDate) {
		if (lastUpdateDate == null) {
			this.lastUpdateDate = null;
		} else {
			this.lastUpdateDate = (Date) lastUpdateDate.clone();
		}
	}

	//=== Community
	public final <C extends Community> C changeTo(Class<C> clazz) throws CannotChangeCommunityException {
		// doChangeTo runs only when canChangeTo returns true, and because this method is final a
		// subclass cannot skip the guard.
		if (!canChangeTo(clazz)) {
			String message = "Cannot change this community '" + code + "' to clazz '" + clazz.getName() + "'.";
			logger.warn(message);
			throw new CannotChangeCommunityException(message);
		}
		return doChangeTo(clazz);
	}

	/**
	 * 変更をします。
	 * @param clazz 変更先のクラス
	 * @return 変更後の掲示板
	 */
	protected abstract <C extends Community> C doChangeTo(Class<C> clazz);

	/**
	 * スレッドを検索する。
	 * @param threadId スレッドID
	 * @return スレッド。見つからなかった場合はnull
	 */
	public Thread findThread(int threadId) {
		// Passes this community's id with the thread id, so an unsaved community passes a null id.
		return communityDao.findThread(id, threadId);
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
	 * 投稿アクセスコントロールを返す。
	 * @return 投稿アクセスコントロール
	 */
	public AccessControl getPostAccessControl() {
		return postAccessControl;
	}

	/**
	 * 投稿アクセスコントロールを設定する。
	 * @param postAccessControl 投稿アクセスコントロール
	 */
	public void setPostAccessControl(AccessControl postAccessControl) {
		this.postAccessControl = postAccessControl;
	}

	/**
	 * CommunityDaoを返す。
	 * @return CommunityDao
	 */
	protected CommunityDao getCommunityDao() {
		return communityDao;
	}

	/**
	 * CommunityDaoを設定する。
	 * @param communityDao CommunityDao
	 */
	public void setCommunityDao(CommunityDao communityDao) {
		this.communityDao = communityDao;
	}

	/**
	 * domainFactoryを返す。
	 * @return domainFactory
	 */
	protected DomainFactory getDomainFactory() {
		return domainFactory;
	}

	/**
	 * domainFactoryを設定する。
	 * @param domainFactory domainFactory
	 */
	public void setDomainFactory(DomainFactory domainFactory) {
		this.domainFactory = domainFactory;
	}
}
