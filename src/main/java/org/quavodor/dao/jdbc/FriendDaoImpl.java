/*
 * Keeps one-way friend links and reads a user's friends as SimpleUser objects joined from table
 * User, using the simpleUserDao row mapper for every read. register and delete each touch a single
 * direction, so a mutual friendship needs both calls with the ids swapped. Lookups that may miss
 * return null instead of throwing.
 */
package org.quavodor.dao.jdbc;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Repository;
import org.quavodor.dao.FriendDao;
import org.quavodor.domain.SimpleUser;

/**
 * A row says that FriendId is a friend of UserId. Friendship both ways is two rows.
 */
@Repository("friendDao")
public class FriendDaoImpl extends DaoSupport implements FriendDao {
	
	/**
	 * Injected by bean name so users here map exactly as in SimpleUserDaoImpl.
	 */
	@Resource(name="simpleUserDao")
	private RowMapperFactory<SimpleUser> simpleUserRowMapperFactory;
	
	public void register(int userId, int friendId) {
		getJdbcTemplate().update("INSERT INTO Friend(UserId, FriendId) VALUES(?, ?)", userId, friendId);
	}
	
	/**
	 * Returns the friend, or null when friendId is not a friend of userId.
	 */
	public SimpleUser find(int userId, int friendId) {
		try {
			// Several matching rows still throw, because only the empty-result case is caught.
			return getSimpleJdbcTemplate().queryForObject("SELECT u.* FROM User u, Friend f "
					+ "WHERE f.UserId = ? AND f.FriendId = ? AND u.Id = f.FriendId",
					simpleUserRowMapperFactory.createRowMapper(), userId, friendId);
		} catch (EmptyResultDataAccessException e) {
			logger.debug(e.getMessage());
			return null;
		}
	}
	
	public Set<SimpleUser> findByUserId(int userId) {
		// The HashSet merges users that are equal by id, code and name. For example, two Friend
		// rows for the same friend give one element, and the query's row order is lost.
		return new HashSet<SimpleUser>(getSimpleJdbcTemplate().query("SELECT u.* FROM User u, Friend f "
				+ "WHERE f.UserId = ? AND u.Id = f.FriendId",
				simpleUserRowMapperFactory.createRowMapper(), userId));
	}
	
	/**
	 * ORDER BY RAND() is MySQL syntax.
	 */
	public List<SimpleUser> findRandomly(int userId, int numberOfUsers) {
		// numberOfUsers is bound as the LIMIT. With fewer friends than that, all of them come back
		// in random order.
		return getSimpleJdbcTemplate().query("SELECT u.* FROM User u, Friend f "
				+ "WHERE f.UserId = ? AND u.Id = f.FriendId ORDER BY RAND() LIMIT ?",
				simpleUserRowMapperFactory.createRowMapper(), userId, numberOfUsers);
	}
	
	public void delete(int userId, int friendId) {
		// Removes only this direction. The reverse row, if any, stays.
		getJdbcTemplate().update("DELETE FROM Friend WHERE UserId = ? AND FriendId = ?", userId, friendId);
	}
}
