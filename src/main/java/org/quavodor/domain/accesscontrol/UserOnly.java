/*
 * Access control whose doAccess returns without throwing, so any check reaching it with a user id
 * passes.
 */
package org.quavodor.domain.accesscontrol;

/**
 * ログイン・ユーザーにのみアクセスを許可する。
 * 
 *
 */
public class UserOnly extends AbstractAccessControl {
	
	/**
	 * シリアライズID。
	 */
	private static final long serialVersionUID = -4765299924172788736L;

	public void doAccess(Resource resource, int userId) throws AccessDeniedException {
	}
}
