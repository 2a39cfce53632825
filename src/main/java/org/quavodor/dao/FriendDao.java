/*
 * Keeps friend links as pairs of user id and friend id: register, single lookup, the set per user,
 * a random list, and delete.
 */
package org.quavodor.dao;

import java.util.List;
import java.util.Set;

import org.quavodor.domain.SimpleUser;

/**
 * 友達のデータを管理する。
 * 
 *
 */
public interface FriendDao extends Dao {
	
	public void register(int userId, int friendId);
	
	public SimpleUser find(int userId, int friendId);
	
	public Set<SimpleUser> findByUserId(int userId);
	
	public List<SimpleUser> findRandomly(int userId, int numberOfUsers);
	
	public void delete(int userId, int friendId);
}
