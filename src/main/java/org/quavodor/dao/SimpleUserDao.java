/*
 * Declares storage for simple users with the generic register, find and update, plus lookup by
 * code or name. It also tracks the last access date per account, and lists or counts the users
 * whose last access falls after a given date.
 */
package org.quavodor.dao;

import java.util.Date;
import java.util.List;

import org.quavodor.domain.SimpleUser;

/**
 * 簡易ユーザのデータ管理を行う。
 * 
 *
 */
public interface SimpleUserDao extends Registerable<SimpleUser>, SimpleFindable<SimpleUser>,
		Updatable<SimpleUser>, Dao {
	
	public void register(SimpleUser simpleUser);
	
	public void update(SimpleUser simpleUser);
	
	public Date findLastAccessDate(int accountId);
	
	public SimpleUser findByCode(String code);
	
	public SimpleUser findByName(String name);
	
	public List<SimpleUser> findByLastAccessDateAfter(Date from);
	
	public int countByLastAccessDateAfter(Date from);
	
	public void updateLastAccessDate(int accountId, Date lastAccessDate);
}
