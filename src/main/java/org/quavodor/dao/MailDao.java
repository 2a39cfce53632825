/*
 * Declares mail storage: a mail is registered alone or under a thread id, and looked up by id or
 * code. Threads per account are paged with begin and number, with total and unread counts and a
 * read flag update.
 */
package org.quavodor.dao;

import java.util.List;

import org.quavodor.domain.communication.Mail;

/**
 * メールのデータ管理を行う。
 * 
 *
 */
public interface MailDao extends Registerable<Mail>, SimpleFindable<Mail>, Dao {
	
	public void register(Mail mail);
	
	public void register(Mail mail, int threadId);
	
	public Mail findByCode(String code);
	
	public Mail findThread(int threadId);
	
	public Mail findThreadByCode(String code);
	
	public List<Mail> findThreads(int accountId, int begin, int number);
	
	public int countThreads(int accountId);
	
	public int countUnreadMail(int accountId);
	
	public void updateRead(int mailId, boolean read);
}
