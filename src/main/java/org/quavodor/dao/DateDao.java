package org.quavodor.dao;

/**
 * 日付のデータ管理を行うDAO
 * 
 *
 */
public interface DateDao extends Dao {
	
}
