package org.quavodor.domain.accesscontrol;

import org.quavodor.domain.User;

/**
 * アクセスコントロールによりアクセス管理されるリソースのインタフェース。
 * 
 *
 */
public interface Resource {

	/**
	 * オーナーIDを返す。
	 * @return オーナーID
	 */
	Integer getOwnerId();

	/**
	 * 読み取りアクセスをします。
	 * @throws AccessDeniedException 読み取りアクセスが拒否された
	 */
	void readAccess() throws AccessDeniedException;

	/**
	 * 読み取りアクセスが許可されているか。
	 * @return 読み取りアクセスが許可されているならtrue
	 */
	boolean canRead();

	/**
	 * 読み取りアクセスをします。
	 * @param userId ユーザーID
	 * @throws AccessDeniedException 読み取りアクセスが拒否された
	 */
	void readAccess(int userId) throws AccessDeniedException;

	/**
	 * 読み取りアクセスが許可されているか。
	 * @param userId ユーザーID
	 * @return 読み取りアクセスが許可されているならtrue
	 */
	boolean canRead(int userId);

	/**
	 * 読み取りアクセスが許可されているか。
	 * <p>
	 * ユーザーがnullは、匿名ユーザーとする。
	 * </p>
	 * @param user ユーザー
	 * @return 読み取りアクセスが許可されているならtrue
	 */
	boolean canRead(User user);

	/**
	 * 読み取りアクセスをします。
	 * <p>
	 * ユーザーがnullは、匿名ユーザーとする。
	 * </p>
	 * @param user ユーザー
	 * @throws AccessDeniedException 読み取りアクセスが拒否された
	 */
	void readAccess(User user) throws AccessDeniedException;

	/**
	 * 書き込みアクセスをします。
	 * @throws AccessDeniedException 書き込みアクセスが拒否された
	 */
	void writeAccess() throws AccessDeniedException;

	/**
	 * 書き込みアクセスが許可されているか。
	 * @return 書き込みアクセスが許可されているならtrue
	 */
	boolean canWrite();

	/**
	 * 書き込みアクセスをします。
	 * @param userId ユーザーID
	 * @throws AccessDeniedException 書き込みアクセスが拒否された
	 */
	void writeAccess(int userId) throws AccessDeniedException;

	/**
	 * 書き込みアクセスが許可されているか。
	 * @param userId ユーザーID
	 * @return 書き込みアクセスが許可されているならtrue
	 */
	boolean canWrite(int userId);

	/**
	 * 書き込みアクセスをします。
	 * <p>
	 * ユーザーがnullは、匿名ユーザーとする。
	 * </p>
	 * @param user ユーザー
	 * @throws AccessDeniedException 書き込みアクセスが拒否された
	 */
	void writeAccess(User user) throws AccessDeniedException;

	/**
	 * 書き込みアクセスが許可されているか。
	 * <p>
	 * ユーザーがnullは、匿名ユーザーとする。
	 * </p>
	 * @param user ユーザー
	 * @return 書き込みアクセスが許可されているならtrue
	 */
	boolean canWrite(User user);
}
