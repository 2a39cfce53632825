/*
 * Common parent of the DAO interfaces, supplying the current date.
 */
package org.quavodor.dao;

import java.util.Date;

/**
 * DAOインターフェースの親インターフェース.
 * 
 *
 */
public interface Dao {
	public Date getCurrentDate();
}
