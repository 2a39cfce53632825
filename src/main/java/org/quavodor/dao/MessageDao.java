/*
 * Declares message storage with the generic register, update and delete, plus lookup by id or by
 * code.
 */
package org.quavodor.dao;

import org.quavodor.domain.communication.Message;

/**
 * ユーザからユーザにあてたメッセージを管理する。
 * 
 *
 */
public interface MessageDao extends Registerable<Message>, SimpleFindable<Message>,
		Updatable<Message>, SimpleDeletable, Dao {
	
	public Message find(int id);
	
	public Message findByCode(String code);
}
