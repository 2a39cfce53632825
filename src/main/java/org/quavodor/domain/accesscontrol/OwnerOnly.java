/*
 * Access control whose doAccess logs a warning and refuses every user id it is given.
 */
package org.quavodor.domain.accesscontrol;

/**
 * リソースのオーナーにのみアクセスを許可する。
 * <p>
 * オーナー以外のアクセス不可
 * </p>
 * 
 *
 */
public class OwnerOnly extends AbstractAccessControl {
	
	/**
	 * シリアライズID。
	 */
	private static final long serialVersionUID = -975130967164898400L;

	@Override
	public void doAccess(Resource resource, int userId) throws AccessDeniedException {
		// The same message, including the resource's toString, goes to both the log and the
		// exception.
		String message = "The user [ID=" + userId + "] not owner of the resource '" + resource + "'.";
		logger.warn(message);
		throw new AccessDeniedException(message);
	}
}
