package org.quavodor.dao.jdbc;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Repository;
import org.quavodor.dao.FriendSubscriptionDao;
import org.quavodor.domain.SimpleUser;

/**
 * A row holds FromId and ToId in the order the methods take them. Users are read from table User.
 */
@Repository("friendSubscriptionDao")
public class FriendSubscriptionDaoImpl extends DaoSupport implements FriendSubscriptionDao {
	
	@Resource(name="simpleUserDao")
	private RowMapperFactory<SimpleUser> simpleUserRowMapperFactory;
	
	public void register(int fromId, int toId) {
		getJdbcTemplate().update("INSERT INTO FriendSubscription(FromId, ToId) VALUES(?, ?)", fromId, toId);
	}
	
	/**
	 * Returns the user of ToId, or null when no such row exists.
	 */
	public SimpleUser find(int fromId, int toId) {
		try {
			return getSimpleJdbcTemplate().queryForObject("SELECT u.* FROM User u, FriendSubscription s "
					+ "WHERE s.FromId = ? AND s.ToId = ? AND u.Id = s.ToId",
					simpleUserRowMapperFactory.createRowMapper(), fromId, toId);
		} catch (EmptyResultDataAccessException e) {
			logger.debug(e.getMessage());
			return null;
		}
	}
	
	/**
	 * The users in ToId of the rows whose FromId is fromId.
	 */
	public Set<SimpleUser> findByFromId(int fromId) {
		return new HashSet<SimpleUser>(getSimpleJdbcTemplate().query("SELECT u.* FROM User u, "
				+ "FriendSubscription s WHERE s.FromId = ? AND u.Id = s.ToId",
				simpleUserRowMapperFactory.createRowMapper(), fromId));
	}
	
	/**
	 * The users in FromId of the rows whose ToId is toId.
	 */
	public Set<SimpleUser> findByToId(int toId) {
		return new HashSet<SimpleUser>(getSimpleJdbcTemplate().query("SELECT u.* FROM User u, "
				+ "FriendSubscription s WHERE s.ToId = ? AND u.Id = s.FromId",
				simpleUserRowMapperFactory.createRowMapper(), toId));
	}
	
	public void delete(int fromId, int toId) {
		getJdbcTemplate().update("DELETE FROM FriendSubscription WHERE FromId = ? AND ToId = ?", fromId, toId);
	}
}
