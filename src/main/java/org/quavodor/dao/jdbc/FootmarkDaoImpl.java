/*
 * Records profile visits and lists them for the profile's owner, newest first. Each listed row
 * joins Footmark to User, so the visitor comes back as a SimpleUser built by the simpleUserDao row
 * mapper, paired with the visit time. deleteOld trims visits older than a given age, measured on
 * the database clock.
 */
package org.quavodor.dao.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.stereotype.Repository;
import org.quavodor.dao.FootmarkDao;
import org.quavodor.domain.SimpleUser;
import org.quavodor.domain.communication.Footmark;

/**
 * A row says that TargetId visited the profile of OwnerId at VisitDate, the database's NOW().
 */
@Repository("footmarkDao")
public class FootmarkDaoImpl extends DaoSupport implements FootmarkDao {
	
	/**
	 * The simpleUserDao bean, used here only for its row mapper, so visitors are mapped the same
	 * way as in the other DAOs.
	 */
	@Resource(name="simpleUserDao")
	private RowMapperFactory<SimpleUser> simpleUserRowMapperFactory;
	
	public void register(int ownerId, int targetId) {
		getJdbcTemplate().update("INSERT INTO Footmark(OwnerId, TargetId, VisitDate) VALUES(?, ?, NOW())",
				ownerId, targetId);
	}
	
	/**
	 * Newest first, as Profile merges them.
	 */
	public List<Footmark> findByOwnerId(int ownerId) {
		// Made once per call and reused for every row.
		final ParameterizedRowMapper<SimpleUser> userRowMapper = simpleUserRowMapperFactory.createRowMapper();
		return getSimpleJdbcTemplate().query("SELECT u.*, f.VisitDate FROM User u, Footmark f "
				+ "WHERE f.OwnerId = ? AND u.Id = f.TargetId ORDER BY f.VisitDate DESC",
				new ParameterizedRowMapper<Footmark>() {
					public Footmark mapRow(ResultSet rs, int rowNum) throws SQLException {
						// The user mapper reads Id, Code and Name from u.*, and VisitDate comes
						// from the Footmark side of the join.
						return new Footmark(userRowMapper.mapRow(rs, rowNum), rs.getTimestamp("VisitDate"));
					}
				}, ownerId);
	}
	
	public void deleteOld(int seconds) {
		// Ages are compared in whole seconds. For example, seconds = 86400 deletes visits more
		// than a day old and keeps one exactly 86400 seconds old.
		getJdbcTemplate().update("DELETE FROM Footmark WHERE UNIX_TIMESTAMP(NOW()) - "
				+ "UNIX_TIMESTAMP(VisitDate) > ?", seconds);
	}
}
