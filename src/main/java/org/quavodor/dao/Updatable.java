package org.quavodor.dao;

/**
 * 更新メソッドを持つDAOのためのインターフェース。
 * 
 * @param <D> 管理するドメインオブジェクトの型
 */
public interface Updatable<D> {
	
	/**
	 * Writes the current state of obj to storage.
	 */
	public void update(D obj);
}
