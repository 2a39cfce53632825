/*
 * Table module for AccessControl records that supplies the injected AccessControlDao as the DAO
 * its SimpleTableModule base searches through.
 */
package org.quavodor.domain.accesscontrol;

import org.quavodor.dao.AccessControlDao;
import org.quavodor.dao.SimpleFindable;
import org.quavodor.domain.SimpleTableModule;

/**
 * アクセスコントロール・テーブル・モジュール。
 * 
 *
 */
public class AccessControlTable extends SimpleTableModule<AccessControl> {

	/** アクセスコントロールDAO。 */
	private AccessControlDao accessControlDao;

	@Override
	protected SimpleFindable<AccessControl> getSimpleDao() {
		// Returns null until setAccessControlDao has been called.
		return accessControlDao;
	}

	/**
	 * AccessControlDaoを設定する。
	 * 
	 * @param accessControlDao AccessControlDao
	 */
	public void setAccessControlDao(AccessControlDao accessControlDao) {
		this.accessControlDao = accessControlDao;
	}
}
