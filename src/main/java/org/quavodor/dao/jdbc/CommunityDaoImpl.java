/*
 * JDBC persistence for communities, their thread links and user memberships, on top of
 * SimpleDaoSupport. Each Community row records its concrete subclass name, which
 * CommunityRowMapper uses to rebuild the right type before resolving the overview message and
 * three access controls by id. register and update run storeProperties first, which stores the
 * access controls, copies owner and access controls onto the overview and stores it, so
 * toColumnValueMap can write their ids. Threads are linked through CommunityThread and members
 * through MyCommunity.
 */
package org.quavodor.dao.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.stereotype.Repository;
import org.quavodor.dao.CommunityDao;
import org.quavodor.domain.DomainFactory;
import org.quavodor.domain.accesscontrol.AccessControlTable;
import org.quavodor.domain.accesscontrol.Public;
import org.quavodor.domain.communication.Community;
import org.quavodor.domain.communication.MessageCodeUsedByOtherException;
import org.quavodor.domain.communication.MessageTable;
import org.quavodor.domain.communication.Thread;

@Repository("communityDao")
public class CommunityDaoImpl extends SimpleDaoSupport<Community> implements CommunityDao {
	private static class CommunityRowMapper implements
			ParameterizedRowMapper<Community> {
		protected final Log logger = LogFactory.getLog(getClass());
		
		public CommunityRowMapper(DomainFactory domainFactory,
				AccessControlTable accessControlTable,
				MessageTable messageTable) {
			super();
			this.domainFactory = domainFactory;
			this.accessControlTable = accessControlTable;
			this.messageTable = messageTable;
		}

		private DomainFactory domainFactory;
		private AccessControlTable accessControlTable;
		private MessageTable messageTable;

		@Override
		public Community mapRow(ResultSet rs, int rowNum)
				throws SQLException {
			Community c;
			try {
				// The Class column names the concrete subclass; an unknown name becomes an
				// IllegalStateException, and asSubclass throws ClassCastException when the class
				// is not a Community.
				c = domainFactory.prototype(Class.forName(rs.getString("Class")).asSubclass(Community.class));
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			c.setId(rs.getInt("Id"));
			c.setCode(rs.getString("Code"));
			c.setOverview(messageTable.get(rs.getInt("OverviewId")));
			c.setOwnerId(rs.getInt("OwnerId"));
			c.setReadAccessControl(accessControlTable.get(rs.getInt("ReadAccessControlId")));
			c.setWriteAccessControl(accessControlTable.get(rs.getInt("WriteAccessControlId")));
			c.setPostAccessControl(accessControlTable.get(rs.getInt("PostAccessControlId")));
			// findOrderByLastUpdateDateDesc supplies LastUpdateDate as an alias; for a result set
			// without that column the SQLException is logged at debug and the date stays unset.
			try {
				c.setLastUpdateDate(rs.getTimestamp("LastUpdateDate"));
			} catch (SQLException e) {
				logger.debug(e.getMessage());
			}
			return c;
		}
		
	}
	
	@Override
	public ParameterizedRowMapper<Community> createRowMapper() {
		return new CommunityRowMapper(getDomainFactory(), accessControlTable, messageTable);
	}

	@Override
	protected Class<Community> getDomainClass() {
		return Community.class;
	}
	
	@Override
	protected Map<String, Object> toColumnValueMap(Community community) {
		Map<String, Object> args = super.toColumnValueMap(community);
		// Records the runtime subclass so mapRow can instantiate the same type again.
		args.put("Class", community.getClass().getName());
		args.put("OverviewId", community.getOverview().getId());
		args.put("ReadAccessControlId", community.getReadAccessControl().getId());
		args.put("WriteAccessControlId", community.getWriteAccessControl().getId());
		args.put("PostAccessControlId", community.getPostAccessControl().getId());
		return args;
	}
	
	@Override
	public void register(Community community) {
		// Referenced objects are stored before the row so their ids exist for toColumnValueMap.
		storeProperties(community);
		super.register(community);
	}
	
	@Override
	public void registerThread(int id, int threadId) {
		getSimpleJdbcTemplate().update("INSERT INTO CommunityThread(CommunityId, ThreadId) VALUES(?, ?)" , id, threadId);
	}
	
	@Override
	public List<Community> findOrderByLastUpdateDateDesc(int no, int num) {
		// Last update is the newest RegistrationDate among messages of entries in the community's
		// threads, so the inner joins leave out communities with no such message. no is the offset
		// and num the count: 0 and 5 give the five most recently active.
		return getSimpleJdbcTemplate().query("SELECT c.*, MAX(m.RegistrationDate) LastUpdateDate FROM CommunityThread ct, Thread t, Entry e, Message m," +
				"Community c WHERE ct.ThreadId = t.Id AND t.Id = e.ThreadId AND e.Id = m.Id AND ct.CommunityId = c.Id GROUP BY ct.CommunityId " +
				"ORDER BY LastUpdateDate DESC LIMIT ?, ?", createRowMapper(), no, num);
	}
	
	

	@Override
	public List<Community> findPublicCommunities() {
		// Public means the read access control row's Class equals the Public class name; highest
		// id first.
		return getSimpleJdbcTemplate().query(
				"SELECT c.* FROM Community c, AccessControl a WHERE c.ReadAccessControlId = a.Id AND a.Class = '" + Public.class.getName() + "' " +
						"ORDER BY c.Id DESC", createRowMapper());
	}
	
	@Override
	public List<Community> findPublicCommunitiesRandomly(int max) {
		// Random order on each call, with at most max rows.
		return getSimpleJdbcTemplate().query(
				"SELECT c.* FROM Community c, AccessControl a WHERE c.ReadAccessControlId = a.Id AND a.Class = '" + Public.class.getName() + "' " +
				"ORDER BY RAND() LIMIT 0, ?", createRowMapper(), max);
	}
	
	
	@Override
	public Community findByCode(String code) {
		try {
			// Returns null when no community has the code; several matches are not caught and
			// still throw.
			return getSimpleJdbcTemplate().queryForObject("SELECT * FROM Community WHERE Code = ?",
					createRowMapper(), code);
		} catch (EmptyResultDataAccessException e) {
			logger.debug(e.getMessage());
			return null;
		}
	}
	
	
	/**
	 * Thread row mapper source, taken from the bean named threadDao.
	 */
	@Resource(name = "threadDao")
	private RowMapperFactory<Thread> threadRowMapperFactory;
	@Override
	public Thread findThread(int communityId, int threadId) {
		try {
			// Both ids must match one CommunityThread row, so a thread of another community yields
			// null; arguments go threadId then communityId to match the placeholders.
			return getSimpleJdbcTemplate().queryForObject(
					"SELECT * FROM Thread t, CommunityThread ct WHERE ct.ThreadId = ? AND ct.CommunityId = ? AND ct.ThreadId = t.Id",
					threadRowMapperFactory.createRowMapper(), threadId, communityId);
		} catch (EmptyResultDataAccessException e) {
			logger.debug(e.getMessage());
			return null;
		}
	}
	
	@Override
	public List<Thread> findThreads(int id) {
		// All threads linked to the community; with no ORDER BY the order is not fixed.
		return getSimpleJdbcTemplate().query("SELECT * FROM Thread, CommunityThread WHERE "
				+ "CommunityThread.CommunityId = ? AND CommunityThread.ThreadId = Thread.Id",
				threadRowMapperFactory.createRowMapper(), id);
	}
	
	@Override
	public void update(Community community) {
		// Same storing order as register.
		storeProperties(community);
		super.update(community);
	}

	
	@Override
	public void registerMyCommunity(int userId, int communityId) {
		getSimpleJdbcTemplate().update("INSERT INTO MyCommunity(UserId, CommunityId) VALUES(?, ?)", userId, communityId);
	}
	
	@Override
	public List<Community> findMyCommunities(int userId) {
		return getSimpleJdbcTemplate().query("SELECT * FROM Community, MyCommunity WHERE MyCommunity.UserId = ? AND MyCommunity.CommunityId = Community.Id",
				createRowMapper(), userId);
	}
	
	@Override
	public List<Integer> findCommunityUserIds(int communityId) {
		// Returns only member user ids, read from UserId by an inline row mapper.
		return getSimpleJdbcTemplate().query("SELECT UserId FROM MyCommunity WHERE CommunityId = ?",
				new ParameterizedRowMapper<Integer>() {
					@Override
					public Integer mapRow(ResultSet rs, int rowNum)
							throws SQLException {
						return rs.getInt("UserId");
					}
		}, communityId);
	}
	
	@Override
	public void delete(int id) {
		// Loaded first because the referenced ids are lost once the row is gone; an unknown id
		// does nothing.
		Community c = find(id);
		if (c == null) {
			return;
		}
		// The community row goes first since it refers to the overview and access controls by id.
		super.delete(id);
		// Each referenced object is deleted separately; an integrity violation is logged at debug
		// and the remaining deletes still run.
		try {
			c.getOverview().delete();
		} catch (DataIntegrityViolationException e) {
			logger.debug(e.getMessage());
		}
		try {
			c.getReadAccessControl().delete();
		} catch (DataIntegrityViolationException e) {
			logger.debug(e.getMessage());
		}
		try {
			c.getWriteAccessControl().delete();
		} catch (DataIntegrityViolationException e) {
			logger.debug(e.getMessage());
		}
		try {
			c.getPostAccessControl().delete();
		} catch (DataIntegrityViolationException e) {
			logger.debug(e.getMessage());
		}
	}
	

	@Override
	public void deleteMyCommunity(int userId, int communityId) {
		// Removes the membership for that user and community; no match deletes nothing.
		getSimpleJdbcTemplate().update("DELETE FROM MyCommunity WHERE UserId = ? AND CommunityId = ?", userId, communityId);
	}

	/**
	 * Access controls are stored before being copied onto the overview, which takes the community
	 * owner as both owner and author; only the read and write controls are copied, not the post
	 * control.
	 */
	private void storeProperties(Community community) {
		community.getReadAccessControl().store();
		community.getWriteAccessControl().store();
		community.getPostAccessControl().store();
		community.getOverview().setOwnerId(community.getOwnerId());
		community.getOverview().setAuthorId(community.getOwnerId());
		community.getOverview().setReadAccessControl(community.getReadAccessControl());
		community.getOverview().setWriteAccessControl(community.getWriteAccessControl());
		try {
			community.getOverview().store();
		} catch (MessageCodeUsedByOtherException e) {
			// A message code clash is rethrown unchecked, which stops register or update before
			// the community row is written.
			logger.error(e.getMessage(), e);
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Injected tables that the row mapper resolves ids against.
	 */
	@Autowired
	private AccessControlTable accessControlTable;
	@Autowired
	private MessageTable messageTable;
}
