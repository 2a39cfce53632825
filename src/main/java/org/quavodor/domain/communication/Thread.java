/*
 * A thread that stores message entries. Its owner and read/write access come from
 * AbstractResource; the thread adds an overview message, a status and a post access control.
 * Persistence goes through the injected ThreadDao, which registers the thread when id is null and
 * updates it otherwise. entries, count and lastUpdateDate are transient caches that the retrieve
 * methods fill and the getters read, so a retrieve call must come before its getter. post stores a
 * message and links it to the thread, and delete refuses while the refreshed count is above zero.
 */
package org.quavodor.domain.communication;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.quavodor.dao.ThreadDao;
import org.quavodor.domain.Deletable;
import org.quavodor.domain.Domain;
import org.quavodor.domain.DomainFactory;
import org.quavodor.domain.Identifiable;
import org.quavodor.domain.Storable;
import org.quavodor.domain.User;
import org.quavodor.domain.accesscontrol.AbstractResource;
import org.quavodor.domain.accesscontrol.AccessControl;
import org.quavodor.domain.accesscontrol.AccessDeniedException;
import org.quavodor.domain.accesscontrol.AuthorOnly;

/**
 * スレッドドメイン。
 */
public class Thread extends AbstractResource implements Serializable, Identifiable<Thread>, Storable, Deletable, Domain {

	private static final long serialVersionUID = 2664292669643144192L;

	/**
	 * スレッドの使用状態。
	 */

	public enum Status {

		/** 使用可能の状態を示す。 */
		AVAILABLE,
		/** 使用停止中の状態を示す。 */
		LOCKED;

		/**
		 * 対象文字列がこのスレッドの使用状態を含んでいるかを返す。
		 * @param status 対象文字列
		 * @return 含んでいるならtrue
		 */
		public static boolean contains(String status) {
			// valueOf throws IllegalArgumentException for an unknown name, and the match is
			// case-sensitive: "LOCKED" gives true, "locked" gives false. A null argument is not
			// caught here.
			try {
				valueOf(status);
				return true;
			} catch (IllegalArgumentException e) {
				return false;
			}
		}
	}

	/**
	 * 各スレッドの最終更新日を取得する。
	 * 
	 * @param threads 対象スレッドの集合
	 */
	public static void retrieveLastUpdateDate(Collection<Thread> threads) {
		// Each thread runs its own single-entry query, so the cost grows with the size of the
		// collection.
		for (Thread t : threads) {
			t.retrieveLastUpdateDate();
		}
	}

	// プロパティ ////////////////////////////////////////////////////

	/** ID */
	private Integer id;

	/** スレッド概要。 */
	private Message overview;

	/** スレッドの使用状態。 */
	private Status status = Status.AVAILABLE; // デフォルト値はAVAILABLE

	/** メッセージ投稿のアクセスコントロール。 */
	private AccessControl postAccessControl;

	// 非プロパティ ////////////////////////////////////////////////////

	/** 本スレッドのメッセージエントリ。 */
	private transient List<Message> entries;

	/** 本スレッドのメッセージエントリ数。 */
	private transient int count;

	/** 本スレッドの最終更新日。 */
	private transient Date lastUpdateDate;

	// コンポーネント ////////////////////////////////////////////////////

	/** スレッドDao。 */
	private transient ThreadDao threadDao;

	/** ドメインファクトリ。 */
	private transient DomainFactory domainFactory;

	/** メッセージテーブル。 */
	private transient MessageTable messageTable;

	// コンストラクタ //////////////////////////////////////////////

	/**
	 * デフォルトコンストラクタ。
	 */
	public Thread() {}

	/**
	 * コンストラクタ。IDを指定しない場合、新たに登録するスレッド用。
	 * @param overview スレッド概要
	 * @param status 使用状態
	 * @param ownerId 所有者ID
	 * @param readAccessControl 読み取りのアクセスコントロール
	 * @param writeAccessControl 書き込みのアクセスコントロール
	 * @param postAccessControl メッセージ投稿のアクセスコントロール
	 */
	public Thread(Message overview, Status status,
			Integer ownerId, AccessControl readAccessControl, AccessControl writeAccessControl,
			AccessControl postAccessControl) {
		// Owner and read/write controls are kept by AbstractResource; only the overview, status
		// and post control are held here.
		super(ownerId, readAccessControl, writeAccessControl);
		this.overview = overview;
		this.status = status;
		this.postAccessControl = postAccessControl;
	}

	/**
	 * コンストラクタ。IDを指定する場合、既存のスレッド用。
	 * @param id ID
	 * @param overview スレッド概要
	 * @param status 使用状態
	 * @param ownerId 所有者ID
	 * @param readAccessControl 読み取りのアクセスコントロール
	 * @param writeAccessControl 書き込みのアクセスコントロール
	 * @param postAccessControl メッセージ投稿のアクセスコントロール
	 */
	public Thread(Integer id, Message overview, Status status,
			Integer ownerId, AccessControl readAccessControl, AccessControl writeAccessControl,
			AccessControl postAccessControl) {
		// The id is set after delegating, so both constructors share the same field setup.
		this(overview, status,
				ownerId, readAccessControl, writeAccessControl, postAccessControl);
		this.id = id;
	}

	// オーバーライド ////////////////////////////////////////////////////

	@Override
	protected boolean buildEqualsBuilder(EqualsBuilder eb, Object other) {
		// A non-Thread always compares unequal. If the superclass fields differ, comparison stops
		// early; status and the transient caches never take part.
		if (other instanceof Thread == false) {
			return false;
		}
		Thread castOther = (Thread) other;
		eb.append(id, castOther.id)
			.append(overview, castOther.overview);
		if (super.buildEqualsBuilder(eb, other) == false) {
			return false;
		}
		eb.append(postAccessControl, castOther.postAccessControl);
		return true;
	}

	@Override
	protected void buildHashCodeBuilder(HashCodeBuilder hcb) {
		// Fields are appended in the same order as in equals, and status is left out in both,
		// which keeps hash codes consistent with equality.
		hcb.append(id).append(overview);
		super.buildHashCodeBuilder(hcb);
		hcb.append(postAccessControl);
	}

	@Override
	protected void buildToStringBuilder(ToStringBuilder tsb) {
		tsb.append("id", id).append("overview", overview);
		super.buildToStringBuilder(tsb);
		tsb.append("postAccessControl", postAccessControl);
	}

	// ドメインIF ////////////////////////////////////////////////////

	@Override
	public void store() {
		// Whether to insert or update is decided only by the id being null.
		if (id == null) {
			threadDao.register(this);
		} else {
			threadDao.update(this);
		}
	}

	@Override
	public boolean identify(Thread thread) {
		// A thread that has not been stored yet never identifies as any thread, not even itself.
		if (id == null) { // 注目するスレッドのIDがnull
			return false;
		}
		return id.equals(thread.getId());
	}

	/**
	 * 投稿IDから投稿を検索し、その投稿を返す。
	 * @param entryId 投稿ID
	 * @return 投稿
	 */
	public Message findEntry(final int entryId) {
		return threadDao.findEntry(id, entryId);
	}

	/**
	 * 投稿コードから投稿を検索し、その投稿を返す。
	 * @param entryCode 投稿コード
	 * @return 投稿
	 */
	public Message findEntryByEntryCode(String entryCode) {
		// The code is first resolved to a message id; the thread-scoped lookup then decides
		// whether that message belongs to this thread. An unknown code gives null.
		Message m = messageTable.findByCode(entryCode);
		if (m == null) {
			return null;
		}
		return threadDao.findEntry(id, m.getId());
	}

	/**
	 * 投稿を検索するためのレコード上限を設定し、投稿を検索する。
	 * @param no レコードの開始位置
	 * @param num 取得数
	 */
	public void retrieveEntries(int no, int num) {
		// Replaces the cache with one page: no is the start position and num the page size, so (0,
		// 1) fetches only the first entry the DAO returns.
		entries = threadDao.findEntries(id, no, num);
	}

	/**
	 * 各投稿のエントリ作者を取得する。
	 */
	public void retrieveEntryAuthors() {
		// Needs retrieveEntries first, since entries is null until then.
		for (Message e : entries) {
			e.retrieveAuthor();
			if (e.getAuthor() != null) {
				e.getAuthor().retrieveProfile();
			}
		}
	}

	/**
	 * 投稿数を検索する。
	 */
	public void retrieveCount() {
		count = threadDao.countEntry(id);
	}

	/**
	 * 本スレッドに対し、投稿を発行する。
	 * @param entry 投稿
	 */
	public void post(Message entry) {
		// The entry takes the thread's owner and read control, not the poster's. Its write control
		// becomes AuthorOnly.
		entry.setOwnerId(getOwnerId());
		entry.setReadAccessControl(getReadAccessControl());
		entry.setWriteAccessControl(domainFactory.prototype(AuthorOnly.class));
		try {
			entry.store();
		} catch (MessageCodeUsedByOtherException e) {
			logger.error(e.getMessage(), e);
			// A code collision surfaces as an unchecked IllegalStateException. Because the link is
			// registered only after a successful store, a failed store leaves no link behind.
			throw new IllegalStateException(e);
		}
		threadDao.registerEntry(id, entry.getId());
	}

	/**
	 * 投稿アクセスコントロールベースに本スレッドへの投稿アクセスを確認する。
	 * @throws AccessDeniedException アクセス権にDeny判定された場合に発生する
	 */
	public void postAccess() throws AccessDeniedException {
		// Checks posting without naming a user; the overloads below pass a user id.
		postAccessControl.access(this);
	}

	/**
	 * 投稿アクセスコントロールベースに本スレッドへの投稿アクセスを確認する。
	 * @param userId ユーザID
	 * @throws AccessDeniedException アクセス権にDeny判定された場合に発生する
	 */
	public void postAccess(int userId) throws AccessDeniedException {
		postAccessControl.access(this, userId);
	}

	/**
	 * 投稿アクセスコントロールベースに本スレッドへの投稿アクセスを確認する。
	 * @param user ユーザ
	 * @throws AccessDeniedException アクセス権にDeny判定された場合に発生する
	 */
	public void postAccess(User user) throws AccessDeniedException {
		// A null user falls back to the check that names no user.
		if (user == null) {
			postAccess();
		} else {
			postAccess(user.getId());
		}
	}

	/**
	 * 投稿アクセスコントロールベースに本スレッドへの投稿可否を返す。
	 * @return 可能ならtrue
	 */
	public boolean canPost() {
		// The canPost variants turn AccessDeniedException into false instead of throwing it.
		try {
			postAccess();
			return true;
		} catch (AccessDeniedException e) {
			return false;
		}
	}

	/**
	 * 投稿アクセスコントロールベースに本スレッドへの投稿可否を返す。
	 * @param userId ユーザID
	 * @return 可能ならtrue
	 */
	public boolean canPost(int userId) {
		try {
			postAccess(userId);
			return true;
		} catch (AccessDeniedException e) {
			return false;
		}
	}

	/**
	 * 投稿アクセスコントロールベースに本スレッドへの投稿可否を返す。
	 * @param user ユーザ
	 * @return 可能ならtrue
	 */
	public boolean canPost(User user) {
		if (user == null) {
			return canPost();
		}
		return canPost(user.getId());
	}

	// 永続状態とOR関係 ////////////////////////////////////////////////////

	/**
	 * 本スレッドを削除する。
	 * @throws EntryExistException 投稿が存在する場合に発生させる
	 */
	@Override
	public void delete() throws EntryExistException {
		// The count is refreshed right before the check. For example, 3 stored entries cause a
		// warning and EntryExistException, and the DAO delete is never reached.
		retrieveCount();
		if (count > 0) {
			String message = "The thread [ID=" + id + "] has " + count + " entries.";
			logger.warn(message);
			throw new EntryExistException(message);
		}
		threadDao.delete(id);
	}

	public boolean isDeletable() {
		// Uses the cached count without refreshing it; count stays 0 until retrieveCount runs, so
		// an unloaded thread reports true.
		return count == 0;
	}

	/**
	 * 最終更新日を設定する。
	 */
	public void retrieveLastUpdateDate() {
		retrieveEntries(0, 1);
		if (entries.isEmpty()) {
			// With no entries, the overview's registration date stands in as the last update.
			lastUpdateDate = getOverview().getRegistrationDate();
		} else {
			lastUpdateDate = entries.get(0).getRegistrationDate();
		}
	}

	// ゲッター・セッター ////////////////////////////////////////////////////
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Message getOverview() {
		return overview;
	}

	public void setOverview(Message overview) {
		this.overview = overview;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public AccessControl getPostAccessControl() {
		return postAccessControl;
	}

	public void setPostAccessControl(AccessControl postAccessControl) {
		this.postAccessControl = postAccessControl;
	}

	public List<Message> getEntries() {
		return entries;
	}

	public int getCount() {
		return count;
	}

	public Date getLastUpdateDate() {
		// Returns a copy so callers cannot change the cached date; retrieveLastUpdateDate must
		// have run first.
		return (Date) lastUpdateDate.clone();
	}

	public Profile getOwnerProfile() {
		return getOwner().getProfile();
	}

	/**
	 * The DAO, factory and message table setters must be called before store, post or the find
	 * methods are used.
	 */
	public void setThreadDao(ThreadDao threadDao) {
		this.threadDao = threadDao;
	}

	public void setDomainFactory(DomainFactory domainFactory) {
		this.domainFactory = domainFactory;
	}

	public void setMessageTable(MessageTable messageTable) {
		this.messageTable = messageTable;
	}

}
