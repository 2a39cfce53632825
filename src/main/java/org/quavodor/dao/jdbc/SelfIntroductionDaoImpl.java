/*
 * Links each owner to the id of the message that serves as its self-introduction, and reads that
 * id back. A missing link reads as 0 rather than an exception.
 */
package org.quavodor.dao.jdbc;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Repository;
import org.quavodor.dao.SelfIntroductionDao;

/**
 * One self-introduction message per owner.
 */
@Repository("selfIntroductionDao")
public class SelfIntroductionDaoImpl extends DaoSupport implements SelfIntroductionDao {
	
	public void register(int ownerId, int messageId) {
		getJdbcTemplate().update("INSERT INTO SelfIntroduction(OwnerId, MessageId) VALUES(?, ?)",
				ownerId, messageId);
	}
	
	/**
	 * 0 when the owner has none, which finds no message.
	 */
	public int findMessageId(int ownerId) {
		try {
			// A NULL MessageId also yields 0. Several rows for one owner throw, because only the
			// empty case is caught.
			return getSimpleJdbcTemplate().queryForInt("SELECT MessageId FROM SelfIntroduction WHERE OwnerId = ?",
					ownerId);
		} catch (EmptyResultDataAccessException e) {
			logger.debug(e.getMessage());
			return 0;
		}
	}
}
