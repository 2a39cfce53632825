/*
 * Links an owner id to the message id that holds the owner's self-introduction.
 */
package org.quavodor.dao;

/**
 * 自己紹介のデータを管理する。
 * 
 *
 */
public interface SelfIntroductionDao extends Dao {
	
	public void register(int ownerId, int messageId);
	
	public int findMessageId(int ownerId);
}
