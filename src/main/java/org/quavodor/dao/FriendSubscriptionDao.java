/*
 * Holds friend requests as from/to id pairs that can be looked up singly, listed as a set for
 * either side, and deleted.
 */
package org.quavodor.dao;

import java.util.Set;

import org.quavodor.domain.SimpleUser;

/**
 * 友達申請のデータを管理する。
 * 
 *
 */
public interface FriendSubscriptionDao extends Dao {
	
	public void register(int fromId, int toId);
	
	public SimpleUser find(int fromId, int toId);
	
	public Set<SimpleUser> findByFromId(int fromId);
	
	public Set<SimpleUser> findByToId(int toId);
	
	public void delete(int fromId, int toId);
}
