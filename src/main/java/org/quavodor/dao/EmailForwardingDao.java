package org.quavodor.dao;

import java.util.Map;

import org.quavodor.domain.EmailForwarding;

/**
 * メール転送設定を管理する。
 * 
 *
 */
public interface EmailForwardingDao extends Dao {
	
	/**
	 * Creates the forwarding settings for a new account.
	 */
	public void register(int accountId);
	
	/**
	 * 引数で渡された識別子のメール転送設定を取得する。
	 * 
	 * @param accountId アカウント識別子
	 * @return メール転送設定
	 */
	public Map<EmailForwarding, Boolean> find(int accountId);
	
	/**
	 * 引数で渡された識別子のメール転送設定を取得する。
	 * 
	 * @param accountId アカウント識別子
	 * @param emailForwarding メール転送設定の種類
	 * @return メール転送を行う場合はtrue、そうでない場合はfalse
	 */
	public boolean find(int accountId, EmailForwarding emailForwarding);
	
	/**
	 * Stores an on or off flag for each forwarding kind in the map.
	 */
	public void update(int accountId, Map<EmailForwarding, Boolean> emailForwardings);
}
