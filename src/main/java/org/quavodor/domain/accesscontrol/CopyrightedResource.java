package org.quavodor.domain.accesscontrol;

/**
 * コピーライトを持つリソースのインタフェース。
 * 
 *
 */
public interface CopyrightedResource extends Resource {

	/**
	 * 作者IDを返す。
	 * @return 作者ID
	 */
	Integer getAuthorId();
}
