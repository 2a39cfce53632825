/*
 * Base for resources guarded by two pluggable AccessControl objects, one for reading and one for
 * writing, plus an owner id. Each readAccess and writeAccess overload ends by handing this
 * resource to its access control, which refuses by throwing AccessDeniedException. The matching
 * canRead and canWrite overloads turn that exception into false and log its message at info level.
 * A null User is treated as anonymous and routed to the overload without a user id. toString,
 * equals and hashCode are built through protected build hooks that subclasses extend by appending
 * their own fields and calling super, and the owner is loaded only on demand through an injected
 * SimpleUserTable.
 */
package org.quavodor.domain.accesscontrol;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quavodor.domain.SimpleUser;
import org.quavodor.domain.SimpleUserTable;
import org.quavodor.domain.User;

/**
 * 共有のプロパティとメソッドを規定する抽象クラス。
 * 
 *
 */
public abstract class AbstractResource implements Resource {

	/** ロガー。 */
	protected final transient Log logger = LogFactory.getLog(getClass());

	/** オーナーID。 */
	private Integer ownerId;

	/** 読み取りアクセスコントロール。 */
	private AccessControl readAccessControl;

	/** 書き込みアクセスコントロール。 */
	private AccessControl writeAccessControl;

	/** オーナー。 */
	private transient SimpleUser owner;

	/** ユーザーテーブルモジュール。 */
	private transient SimpleUserTable simpleUserTable;

	/**
	 * インスタンスを構築します。
	 */
	public AbstractResource() {
	}

	/**
	 * インスタンスを構築します。
	 * @param ownerId オーナーID
	 * @param readAccessControl 読み取りアクセスコントロール
	 * @param writeAccessControl 書き込みアクセスコントロール
	 */
	public AbstractResource(Integer ownerId,
			AccessControl readAccessControl, AccessControl writeAccessControl) {
		// Stores the three values as given, with no null checks; a null access control makes the
		// matching access calls throw NullPointerException.
		this.ownerId = ownerId;
		this.readAccessControl = readAccessControl;
		this.writeAccessControl = writeAccessControl;
	}

	@Override
	public String toString() {
		// Subclasses override buildToStringBuilder to add their fields, so the order of the output
		// depends on where the override calls super.
		ToStringBuilder tsb = new ToStringBuilder(this);
		buildToStringBuilder(tsb);
		return tsb.toString();
	}

	/**
	 * プロパティを追加する。
	 * 
	 * @param tsb ToStringBuilder
	 */
	protected void buildToStringBuilder(ToStringBuilder tsb) {
		tsb.
			append("ownerId", ownerId).
			append("readAccessControl", readAccessControl).
			append("writeAccessControl", writeAccessControl);
	}

	@Override
	public boolean equals(Object other) {
		// Anything that is not a Resource is unequal without consulting the hook; equality needs
		// the hook to accept the type and every appended pair to match.
		if ( ! (other instanceof Resource) ) {
			return false;
       	}
		EqualsBuilder eb = new EqualsBuilder();
		if (!buildEqualsBuilder(eb, other)) {
			return false;
       	}
		return eb.isEquals();
	}

	/**
	 * プロパティを追加する。
	 * 
	 * @param eb EqualsBuilder
	 * @param other 比較対象オブジェクト
	 */
	protected boolean buildEqualsBuilder(EqualsBuilder eb, Object other) {
		// Returns false instead of appending when other is not an AbstractResource; the owner and
		// the user table are left out of equality.
		if ( ! (other instanceof AbstractResource) ) {
			return false;
		}
		AbstractResource castOther = (AbstractResource) other;
		eb.
			append(ownerId, castOther.getOwnerId()).
			append(readAccessControl, castOther.getReadAccessControl()).
			append(writeAccessControl, castOther.getWriteAccessControl());
		return true;
	}

	@Override
	public int hashCode() {
		// Hashes the same fields that buildEqualsBuilder compares, so equal objects get equal hash
		// codes; subclass overrides must keep that pairing.
		HashCodeBuilder hcb = new HashCodeBuilder();
		buildHashCodeBuilder(hcb);
		return hcb.toHashCode();
	}

	/**
	 * プロパティを追加する。
	 * 
	 * @param hcb HashCodeBuilder
	 */
	protected void buildHashCodeBuilder(HashCodeBuilder hcb) {
		hcb.
			append(ownerId).
			append(readAccessControl).
			append(writeAccessControl);
	}

	public void readAccess() throws AccessDeniedException {
		// The control decides; this passes only itself with no user id, which is the anonymous
		// case.
		readAccessControl.access(this);
	}

	public boolean canRead() {
		// Only AccessDeniedException becomes false; any other exception from the control, such as
		// a NullPointerException when no read control is set, reaches the caller.
		try {
			readAccess();
			return true;
		} catch (AccessDeniedException e) {
			if (logger.isInfoEnabled()) {
				logger.info(e.getMessage());
			}
			return false;
		}
	}

	public void readAccess(int userId) throws AccessDeniedException {
		readAccessControl.access(this, userId);
	}

	public boolean canRead(int userId) {
		try {
			readAccess(userId);
			return true;
		} catch (AccessDeniedException e) {
			if (logger.isInfoEnabled()) {
				logger.info(e.getMessage());
			}
			return false;
		}
	}

	public void readAccess(User user) throws AccessDeniedException {
		// A null user means anonymous, so readAccess(null) ends in readAccessControl.access(this)
		// with no user id.
		if (user == null) {
			readAccess();
		} else {
			readAccess(user.getId());
		}
	}

	public boolean canRead(User user) {
		if (user == null) {
			return canRead();
		}
		return canRead(user.getId());
	}

	public void writeAccess() throws AccessDeniedException {
		writeAccessControl.access(this);
	}

	public boolean canWrite() {
		try {
			writeAccess();
			return true;
		} catch (AccessDeniedException e) {
			if (logger.isInfoEnabled()) {
				logger.info(e.getMessage());
			}
			return false;
		}
	}

	public void writeAccess(int userId) throws AccessDeniedException {
		writeAccessControl.access(this, userId);
	}

	public boolean canWrite(int userId) {
	        try {
	        	writeAccess(userId);
	        	return true;
	        } catch (AccessDeniedException e) {
			if (logger.isInfoEnabled()) {
				logger.info(e.getMessage());
			}
			return false;
	        }
	}

	public void writeAccess(User user) throws AccessDeniedException {
		if (user == null) {
			writeAccess();
		} else {
			writeAccess(user.getId());
		}
	}

	public boolean canWrite(User user) {
		if (user == null) {
			return canWrite();
		}
		return canWrite(user.getId());
	}

	public void retrieveOwner() {
		// setSimpleUserTable must have been called first; the found owner has its profile loaded
		// at once, so if find returns null the next line throws NullPointerException.
		owner = simpleUserTable.find(ownerId);
		owner.retrieveProfile();
	}

	/**
	 * オーナーIDを返す。
	 * @return オーナーID
	 */
	public Integer getOwnerId() {
		return ownerId;
	}

	/**
	 * オーナーIDを設定する。
	 * @param ownerId オーナーID
	 */
	public void setOwnerId(Integer ownerId) {
		this.ownerId = ownerId;
	}

	/**
	 * 読み取りアクセスコントロールを返す。
	 * @return 読み取りアクセスコントロール
	 */
	public AccessControl getReadAccessControl() {
		return readAccessControl;
	}

	/**
	 * 読み取りアクセスコントロールを設定する。
	 * @param readAccessControl 読み取りアクセスコントロール
	 */
	public void setReadAccessControl(AccessControl readAccessControl) {
		this.readAccessControl = readAccessControl;
	}

	/**
	 * 書き込みアクセスコントロールを返す。
	 * @return 書き込みアクセスコントロール
	 */
	public AccessControl getWriteAccessControl() {
		return writeAccessControl;
	}

	/**
	 * 書き込みアクセスコントロールを設定する。
	 * @param writeAccessControl 書き込みアクセスコントロール
	 */
	public void setWriteAccessControl(AccessControl writeAccessControl) {
		this.writeAccessControl = writeAccessControl;
	}

	/**
	 * オーナーを返す。
	 * @return オーナー
	 */
	public SimpleUser getOwner() {
		// Null until retrieveOwner or setOwner has run; the field is transient, so serialization
		// does not carry it.
		return owner;
	}

	/**
	 * オーナーを設定する。
	 * @param owner オーナー
	 */
	public void setOwner(SimpleUser owner) {
		this.owner = owner;
	}

	/**
	 * simpleUserTableを返す。
	 * @return simpleUserTable
	 */
	protected SimpleUserTable getSimpleUserTable() {
		return simpleUserTable;
	}

	/**
	 * simpleUserTableを設定する。
	 * @param simpleUserTable simpleUserTable
	 */
	public void setSimpleUserTable(SimpleUserTable simpleUserTable) {
		this.simpleUserTable = simpleUserTable;
	}
}
