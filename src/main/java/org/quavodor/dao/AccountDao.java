package org.quavodor.dao;

import org.quavodor.domain.Account;

/**
 * アカウントのデータ管理を行う。
 * 
 *
 */
public interface AccountDao extends Registerable<Account>, SimpleFindable<Account>, Updatable<Account>, Dao {
	
	/**
	 * Called by implementations after the account itself is stored, together with its roles.
	 */
	public void register(Account account);
	
	public void update(Account account);
	
	/**
	 * Returns the account's existing temporary auth key, or creates and stores one when none
	 * exists yet.
	 */
	public String generateTemporaryAuthKey(int accountId);
	
	/**
	 * Returns null when no account has this address.
	 */
	public Account findByMailAddr(String mailAddr);
	
	/**
	 * 一時的な認証キーからアカウントを検索する。
	 * 
	 * @param temporaryAuthKey 一時的な認証キー
	 * @return アカウント。見つからない場合は null
	 */
	public Account findByTemporaryAuthKey(String temporaryAuthKey);
	
	/**
	 * 指定した経過時間（秒）より古い一時的な認証キーを削除する。
	 * 
	 * @param seconds 経過時間（秒）
	 */
	public void deleteOldTemporaryAuthKey(int seconds);
	
	/**
	 * 一時的な認証キーを削除する。
	 * 
	 * @param accountId アカウント識別子
	 */
	public void deleteTemporaryAuthKey(int accountId);
}
