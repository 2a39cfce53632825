package org.quavodor.dao;

/**
 * IDから検索するメソッドを持つDAOのためのインターフェース。
 * 
 * @param <D> 管理するドメインオブジェクトの型
 */
public interface SimpleFindable<D> {
	
	/**
	 * Returns the object with the given id.
	 */
	public abstract D find(int id);
}
