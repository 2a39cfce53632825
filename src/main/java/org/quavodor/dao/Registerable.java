package org.quavodor.dao;

/**
 * 登録メソッドを持つDAOのためのインターフェース。
 * 
 * @param <D> 管理するドメインオブジェクトの型
 */
public interface Registerable<D> {
	
	/**
	 * Stores obj as a new record.
	 */
	public abstract void register(D obj);
}
