package org.quavodor.dao;

import org.quavodor.domain.accesscontrol.AccessControl;

/**
 * アクセス制御{@link AccessControl}のデータを管理する.
 * 
 *
 */
public interface AccessControlDao extends Registerable<AccessControl>,
		SimpleFindable<AccessControl>, Updatable<AccessControl>, SimpleDeletable, Dao {
	
}
