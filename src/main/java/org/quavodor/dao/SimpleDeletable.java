/*
 * Contract for DAOs that remove a record given its int id.
 */
package org.quavodor.dao;

/**
 * 削除メソッドを持つDAOのためのインターフェース。
 */
public interface SimpleDeletable {
	
	public abstract void delete(int id);
}
