/*
 * Stores accounts with Spring JDBC templates on top of SimpleDaoSupport, and keeps roles in
 * AccountRole and temporary keys in TemporaryAuthKey. AccountRowMapper builds each Account from a
 * row and queries its roles separately, so every mapped account carries its roles. Register and
 * update write the base row through the superclass first and then rewrite the roles. Key
 * generation checks each candidate against findByTemporaryAuthKey before it stores one.
 */
package org.quavodor.dao.jdbc;

import java.security.SecureRandom;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang.RandomStringUtils;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.stereotype.Repository;
import org.quavodor.dao.AccountDao;
import org.quavodor.domain.Account;
import org.quavodor.domain.Account.Role;
import org.quavodor.domain.Account.Status;
import org.quavodor.domain.DomainFactory;

/**
 * JDBCを使ったアカウント用のDAO。
 * 
 *
 */
@Repository("accountDao")
public class AccountDaoImpl extends SimpleDaoSupport<Account> implements AccountDao {
	
	/**
	 * Holds the template as well as the factory because mapping each row runs a further role
	 * query.
	 */
	private static class AccountRowMapper implements ParameterizedRowMapper<Account> {
		
		private DomainFactory domainFactory;
		
		private SimpleJdbcTemplate simpleJdbcTemplate;
		
		public AccountRowMapper(DomainFactory domainFactory, SimpleJdbcTemplate simpleJdbcTemplate) {
			this.domainFactory = domainFactory;
			this.simpleJdbcTemplate = simpleJdbcTemplate;
		}
		
		@Override
		public Account mapRow(ResultSet rs, int rowNum) throws SQLException {
			// Status.valueOf throws IllegalArgumentException if the column holds a name that the
			// enum lacks.
			Account account = domainFactory.prototype(Account.class);
			
			account.setId(rs.getInt("Id"));
			account.setMailAddr(rs.getString("MailAddr"));
			account.setEncryptedPassword(rs.getString("Password"));
			account.setStatus(Status.valueOf(rs.getString("Status")));
			account.addRoles(findRoles(account.getId()));
			
			return account;
		}
		
		/**
		 * Duplicate Role rows for one account collapse into a single set entry, and no rows give
		 * an empty set.
		 */
		private Set<Role> findRoles(int accountId) {
			List<Role> list = simpleJdbcTemplate.query(
					"SELECT * FROM AccountRole WHERE AccountId = ?",
					new ParameterizedRowMapper<Role>() {
						public Role mapRow(ResultSet rs, int rowNum) throws SQLException {
							return Role.valueOf(rs.getString("Role"));
						}
					}, accountId);
			Set<Role> roleSet = new HashSet<Role>(list.size());
			for (Role role: list) {
				roleSet.add(role);
			}
			return roleSet;
		}
	}
	
	/**
	 * With letters and digits lowercased, each key is 32 characters drawn from a-z and 0-9.
	 */
	public static final int TEMPORARY_AUTH_KEY_LENGTH = 32;
	
	public static final int MAX_CHALLENGE_COUNT = 100;
	
	private static final SecureRandom RANDOM = new SecureRandom();
	
	@Override
	public ParameterizedRowMapper<Account> createRowMapper() {
		return new AccountRowMapper(getDomainFactory(), getSimpleJdbcTemplate());
	}
	
	protected Class<Account> getDomainClass() {
		return Account.class;
	}
	
	@Override
	public void register(Account account) {
		super.register(account);
		registerRoles(account);
	}
	
	/**
	 * Returns any key already stored for the account, whatever its age. Only when the SELECT finds
	 * no row, signalled by EmptyResultDataAccessException, is a new key made and written with the
	 * database's current time.
	 */
	public String generateTemporaryAuthKey(int accountId) {
		String key;
		
		try {
			key = getSimpleJdbcTemplate().queryForObject(
					"SELECT AuthKey FROM TemporaryAuthKey WHERE AccountId = ?", String.class, accountId);
		} catch(EmptyResultDataAccessException e) {
			logger.debug(e.getMessage());
			key = generateTemporaryAuthKey();
			getJdbcTemplate().update("REPLACE INTO TemporaryAuthKey(AccountId, AuthKey, "
					+ "GeneratedDate) VALUES(?, ?, NOW())", accountId, key);
		}
		
		return key;
	}
	
	/**
	 * 未使用のキーが得られるまで、最大 MAX_CHALLENGE_COUNT 回生成を試みる。
	 */
	private String generateTemporaryAuthKey() {
		Account account;
		
		for (int i = 0; i < MAX_CHALLENGE_COUNT; i++) {
			String tempAuthKey = RandomStringUtils.random(TEMPORARY_AUTH_KEY_LENGTH, 0, 0,
					true, true, null, RANDOM).toLowerCase(Locale.ENGLISH);
			// A null result means no stored key joins to an account, so the candidate is treated
			// as unused; after 100 hits the method throws IllegalStateException.
			account = findByTemporaryAuthKey(tempAuthKey);
			if (account == null) {
				return tempAuthKey;
			}
			logger.warn("The generated temporary auth key already exists.");
		}
		
		String errorMessage = "Faled to generate temporary auth key.";
		logger.error(errorMessage);
		throw new IllegalStateException(errorMessage);
	}
	
	public Account findByMailAddr(String mailAddr) {
		
		Account account;
		try {
			account = getSimpleJdbcTemplate().queryForObject("SELECT * FROM Account WHERE MailAddr = ?",
					createRowMapper(), mailAddr);
		} catch (EmptyResultDataAccessException e) {
			logger.debug(e.getMessage());
			return null;
		}
		// Of this class's lookups, only this one gives the account a reference back to this DAO.
		account.setAccountDao(this);
		
		return account;
	}
	
	public Account findByTemporaryAuthKey(String temporaryAuthKey) {
		try {
			Account account = getSimpleJdbcTemplate().queryForObject(
					"SELECT * FROM Account, TemporaryAuthKey WHERE TemporaryAuthKey.AuthKey = ? AND "
					+ "Account.Id = TemporaryAuthKey.AccountId",
					createRowMapper(), temporaryAuthKey);
			// mapRow never sets the key, so it is copied from the argument.
			account.setTemporaryAuthKey(temporaryAuthKey);
			return account;
		} catch (EmptyResultDataAccessException e) {
			logger.debug(e.getMessage());
			return null;
		}
	}
	
	/**
	 * Replaces the role set wholesale: all AccountRole rows for the id are deleted and then the
	 * current roles are inserted again.
	 */
	public void update(Account account) {
		super.update(account);
		deleteRoles(account.getId());
		registerRoles(account);
	}
	
	public void deleteTemporaryAuthKey(int accountId) {
		getJdbcTemplate().update("DELETE FROM TemporaryAuthKey WHERE AccountId = ?", accountId);
	}
	
	public void deleteOldTemporaryAuthKey(int seconds) {
		// Age is computed in the database; with seconds 3600, any key generated 3600 or more
		// seconds ago is removed.
		getSimpleJdbcTemplate().update("DELETE FROM TemporaryAuthKey WHERE UNIX_TIMESTAMP(NOW()) - "
				+ "UNIX_TIMESTAMP(GeneratedDate) >= ?", seconds);
	}
	
	private void registerRoles(Account account) {
		// An empty role set would leave a bare VALUES with no tuples, so nothing is written.
		if (account.getRoles().isEmpty()) {
			return;
		}
		StringBuffer sb = new StringBuffer();
		sb.append("INSERT INTO AccountRole(AccountId, Role) VALUES");
		// There is one placeholder pair per role, matching the argument loop below: roles A and B
		// give VALUES(?, ?), (?, ?) with args [id, A, id, B].
		for (int i = 0; i < account.getRoles().size(); i++) {
			if (i != 0) {
				sb.append(", ");
			}
			sb.append("(?, ?)");
		}
		String sql = sb.toString();
		List<Object> args = new ArrayList<Object>();
		for (Role role: account.getRoles()) {
			args.add(account.getId());
			args.add(role.toString());
		}
		getJdbcTemplate().update(sql, args.toArray());
	}
	
	private void deleteRoles(int accountId) {
		getJdbcTemplate().update("DELETE FROM AccountRole WHERE AccountId = ?", accountId);
	}
}
