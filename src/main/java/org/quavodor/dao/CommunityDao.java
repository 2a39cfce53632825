/*
 * Declares community storage on top of the generic register, find, update and delete contracts. It
 * adds lookups by code, public and random public listings, the threads attached to a community,
 * and each account's own list of communities with the member ids of a community.
 */
package org.quavodor.dao;

import java.util.List;

import org.quavodor.domain.communication.Community;
import org.quavodor.domain.communication.Thread;

/**
 * コミュニティのデータ管理を行う。
 * 
 *
 */
public interface CommunityDao extends Registerable<Community>, SimpleFindable<Community>,
		Updatable<Community>, SimpleDeletable, Dao {
	
	public void register(Community community);
	
	public void registerThread(int communityId, int threadId);
	
	/**
	 * begin and number select the slice of the ordered result.
	 */
	public List<Community> findOrderByLastUpdateDateDesc(int begin, int number);
	
	public Community findByCode(String code);
	
	public List<Community> findPublicCommunities();
	
	/**
	 * 公開されているコミュニティをランダムに検索する。
	 * 
	 * @param numberOfCommunities 取得したい件数
	 * @return 条件にあうコミュニティのリスト
	 */
	public List<Community> findPublicCommunitiesRandomly(int numberOfCommunities);
	
	public Thread findThread(int communityId, int threadId);
	
	public List<Thread> findThreads(int communityId);
	
	public void update(Community community);
	
	public void registerMyCommunity(int accountId, int myCommunityId);
	
	public List<Community> findMyCommunities(int accountId);
	
	public List<Integer> findCommunityUserIds(int communityId);
	
	public void deleteMyCommunity(int accountId, int communityId);
}
