package org.quavodor.dao;

import java.util.List;

import org.quavodor.domain.communication.Message;
import org.quavodor.domain.communication.Thread;

/**
 * スレッドのデータ管理を行う。
 * 
 *
 */
public interface ThreadDao extends Registerable<Thread>, SimpleFindable<Thread>,
		Updatable<Thread>, SimpleDeletable, Dao {
	
	public void register(Thread thread);
	
	/**
	 * Links the message entryId to the thread threadId.
	 */
	public void registerEntry(int threadId, int entryId);
	
	public Message findEntry(int threadId, int entryId);
	
	/**
	 * @param threadId スレッド識別子
	 * @return スレッドのエントリーリスト
	 */
	public List<Message> findEntries(int threadId);
	
	/**
	 * @param threadId スレッド識別子
	 * @param begin 開始位置
	 * @param number 取得件数
	 * @return スレッドのエントリーリスト
	 */
	public List<Message> findEntries(int threadId, int begin, int number);
	
	/**
	 * Total entries, for paging with findEntries(threadId, begin, number).
	 */
	public int countEntry(int threadId);
	
	/**
	 * Redeclares Updatable.update for the Thread type.
	 */
	public void update(Thread thread);
	
	/**
	 * 通常の削除を行う。
	 */
	@Override
	public void delete(int id);
}
