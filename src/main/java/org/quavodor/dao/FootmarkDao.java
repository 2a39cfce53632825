/*
 * Records footmarks from an owner id to a target id, lists them per owner, and purges old ones by
 * age in seconds.
 */
package org.quavodor.dao;

import java.util.List;

import org.quavodor.domain.communication.Footmark;

/**
 * 足跡を管理する。
 * 
 *
 */
public interface FootmarkDao extends Dao {
	
	public void register(int ownerId, int targetId);
	
	public List<Footmark> findByOwnerId(int ownerId);
	
	public void deleteOld(int seconds);
}
