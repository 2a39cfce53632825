/*
 * Keeps an on/off flag per account for each EmailForwarding kind, storing the constant's
 * toString() in Kind. register writes a true row for every constant. find reads the rows back into
 * an EnumMap or reads one flag. update upserts only the entries it is given. Kinds are turned back
 * into constants with valueOf, so a stored name must match a constant exactly.
 */
package org.quavodor.dao.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.EnumMap;
import java.util.Map;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.stereotype.Repository;
import org.quavodor.dao.EmailForwardingDao;
import org.quavodor.domain.EmailForwarding;

/**
 * One row per account and forwarding kind, keyed by both.
 */
@Repository("emailForwardingDao")
public class EmailForwardingDaoImpl extends DaoSupport implements EmailForwardingDao {
	
	/**
	 * Every kind forwards by default.
	 */
	public void register(int accountId) {
		for (EmailForwarding kind: EmailForwarding.values()) {
			getJdbcTemplate().update("INSERT INTO EmailForwarding(AccountId, Kind, Forwarding) VALUES(?, ?, ?)",
					accountId, kind.toString(), true);
		}
	}
	
	/**
	 * A kind with no row is absent from the map, not mapped to false. EnumMap iterates in the
	 * enum's declaration order.
	 */
	public Map<EmailForwarding, Boolean> find(int accountId) {
		final Map<EmailForwarding, Boolean> map = new EnumMap<EmailForwarding, Boolean>(EmailForwarding.class);
		// The RowCallbackHandler fills the map as rows arrive, so the query itself returns
		// nothing.
		getSimpleJdbcTemplate().getJdbcOperations().query(
				"SELECT Kind, Forwarding FROM EmailForwarding WHERE AccountId = ?",
				new Object[] {accountId},
				new RowCallbackHandler() {
					public void processRow(ResultSet rs) throws SQLException {
						// valueOf throws IllegalArgumentException for a Kind that names no
						// constant, which ends the whole read.
						map.put(EmailForwarding.valueOf(rs.getString("Kind")), rs.getBoolean("Forwarding"));
					}
				});
		return map;
	}
	
	/**
	 * False when the account has no setting of this kind.
	 */
	public boolean find(int accountId, EmailForwarding emailForwarding) {
		try {
			// Several matching rows raise IncorrectResultSizeDataAccessException. Only its
			// empty-result subclass is caught below.
			return getSimpleJdbcTemplate().queryForObject(
					"SELECT Forwarding FROM EmailForwarding WHERE AccountId = ? AND Kind = ?",
					Boolean.class, accountId, emailForwarding.toString());
		} catch (EmptyResultDataAccessException e) {
			logger.debug(e.getMessage());
			return false;
		}
	}
	
	/**
	 * REPLACE INTO is MySQL syntax; a kind not stored yet is added.
	 */
	public void update(int accountId, Map<EmailForwarding, Boolean> emailForwardings) {
		// Kinds missing from the map keep their stored value. An empty map writes nothing.
		for (Map.Entry<EmailForwarding, Boolean> entry: emailForwardings.entrySet()) {
			getJdbcTemplate().update("REPLACE INTO EmailForwarding(AccountId, Kind, Forwarding) VALUES(?, ?, ?)",
					accountId, entry.getKey().toString(), entry.getValue());
		}
	}
}
