/*
 * Reads and writes users in table User through SimpleDaoSupport, turning rows into factory-built
 * SimpleUser objects that carry Id, Code and Name. Other DAOs borrow this row mapper through the
 * simpleUserDao bean to read joined User columns. register inserts without asking for a generated
 * key, since the id is set before the call. Last-access dates are kept in the same table and drive
 * the recent-user lookups.
 */
package org.quavodor.dao.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.stereotype.Repository;
import org.quavodor.dao.SimpleUserDao;
import org.quavodor.domain.DomainFactory;
import org.quavodor.domain.SimpleUser;

/**
 * Users live in table User, keyed by the id of their account, which the caller supplies.
 */
@Repository("simpleUserDao")
public class SimpleUserDaoImpl extends SimpleDaoSupport<SimpleUser> implements SimpleUserDao {

	/**
	 * Reads only Id, Code and Name, so any query that uses it must select these columns under
	 * these names.
	 */
	private static class SimpleUserRowMapper implements ParameterizedRowMapper<SimpleUser> {

		private DomainFactory domainFactory;

		public SimpleUserRowMapper(DomainFactory domainFactory) {
			this.domainFactory = domainFactory;
		}

		@Override
		public SimpleUser mapRow(ResultSet rs, int rowNum) throws SQLException {
			// The factory builds the object and wires its properties by name before the three
			// columns are copied in.
			SimpleUser user = domainFactory.prototype(SimpleUser.class);
			user.setId(rs.getInt("Id"));
			user.setCode(rs.getString("Code"));
			user.setName(rs.getString("Name"));
			return user;
		}
	}

	@Override
	public ParameterizedRowMapper<SimpleUser> createRowMapper() {
		return new SimpleUserRowMapper(getDomainFactory());
	}

	@Override
	protected Class<SimpleUser> getDomainClass() {
		return SimpleUser.class;
	}

	@Override
	protected String getTableName() {
		// Gives the inherited generic operations their table.
		return "User";
	}

	@Override
	public void register(SimpleUser simpleUser) {
		// The id already held by the object is written as is. No key is read back.
		registerNoReturnKey(simpleUser);
	}

	public Date findLastAccessDate(int accountId) {
		// Unlike findByCode, an unknown id throws EmptyResultDataAccessException instead of
		// returning null.
		return getSimpleJdbcTemplate().queryForObject("SELECT LastAccessDate FROM User WHERE Id = ?",
				Date.class, accountId);
	}

	public SimpleUser findByCode(String code) {
		return findOne("SELECT * FROM User WHERE Code = ?", code);
	}

	public SimpleUser findByName(String name) {
		return findOne("SELECT * FROM User WHERE Name = ?", name);
	}

	public List<SimpleUser> findByLastAccessDateAfter(Date from) {
		// Strictly later than from, most recent access first.
		return getSimpleJdbcTemplate().query("SELECT * FROM User WHERE LastAccessDate > ? ORDER BY LastAccessDate DESC",
				createRowMapper(), from);
	}

	public int countByLastAccessDateAfter(Date from) {
		// Uses the same condition as the list query, so the count matches that list taken at the
		// same moment.
		return getJdbcTemplate().queryForInt("SELECT COUNT(*) FROM User WHERE LastAccessDate > ?", from);
	}

	public void updateLastAccessDate(int accountId, Date lastAccessDate) {
		// An unknown accountId updates no row and raises nothing.
		getJdbcTemplate().update("UPDATE User SET LastAccessDate = ? WHERE Id = ?", lastAccessDate, accountId);
	}

	/**
	 * Shared single-row lookup: no match gives null, while several matches still throw.
	 */
	private SimpleUser findOne(String sql, String value) {
		try {
			return getSimpleJdbcTemplate().queryForObject(sql, createRowMapper(), value);
		} catch (EmptyResultDataAccessException e) {
			logger.debug(e.getMessage());
			return null;
		}
	}
}
