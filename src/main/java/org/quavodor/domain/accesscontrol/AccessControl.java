package org.quavodor.domain.accesscontrol;

import java.io.Serializable;

import org.quavodor.domain.Deletable;
import org.quavodor.domain.Domain;
import org.quavodor.domain.Identifiable;
import org.quavodor.domain.Storable;

/**
 * アクセスコントロールを定義するドメインオブジェクトのインタフェース。
 * 
 *
 */
public interface AccessControl extends Serializable, Identifiable<AccessControl>, Storable, Deletable, Domain {

	/**
	 * リソースにアクセスする。
	 * @param resource リソース
	 * @throws AccessDeniedException 許可されない
	 */
	void access(Resource resource) throws AccessDeniedException;

	/**
	 * リソースにアクセスする。
	 * @param resource リソース
	 * @param userId ユーザーID
	 * @throws AccessDeniedException 許可されない
	 */
	void access(Resource resource, int userId) throws AccessDeniedException;

	/**
	 * コピーライト・リソースへアクセスする。
	 * @param resource コピーライト・リソース
	 * @throws AccessDeniedException 許可されない
	 */
	void access(CopyrightedResource resource) throws AccessDeniedException;

	/**
	 * コピーライト・リソースへアクセスする。
	 * @param resource コピーライト・リソース
	 * @param userId ユーザーID
	 * @throws AccessDeniedException 許可されない
	 */
	void access(CopyrightedResource resource, int userId) throws AccessDeniedException;

	/**
	 * ストアする。
	 */
	void store();

	/**
	 * このオブジェクトを削除する。
	 */
	void delete();

	/**
	 * 変更する。
	 * @param clazz 変更先
	 */
	void changeTo(Class<? extends AccessControl> clazz);

	/**
	 * タイプを返す。
	 * 
	 * @return タイプ
	 */
	Class<? extends AccessControl> getType();

	/**
	 * IDを返す。
	 * 
	 * @return ID
	 */
	Integer getId();

	/**
	 * IDを設定する。
	 * 
	 * @param id ID
	 */
	void setId(Integer id);
}
