/*
 * Access control whose doAccess refuses every call it receives, whatever the user id.
 */
package org.quavodor.domain.accesscontrol;

/**
 * リソースの作者にのみアクセスを許可する。
 * <p>
 * {@link CopyrightedResource CopyrightedResource}を持てないリソースには、アクセスを許可しない。
 * </p>
 * 
 *
 */
public class AuthorOnly extends AbstractAccessControl {
	
	/**
	 * シリアライズID。
	 */
	private static final long serialVersionUID = 7704667779545085647L;

	@Override
	public void doAccess(Resource resource, int userId) throws AccessDeniedException {
		// The detailed message with the resource's toString is built only when debug is enabled;
		// the exception carries a shorter one without the resource.
		if (logger.isDebugEnabled()) {
			String message = "The user 'ID=" + userId + "' not author of the resource '" + resource + "'.";
			logger.debug(message);
		}
		String message = "The user [ID=" + userId + "] is not author of the resource.";
		throw new AccessDeniedException(message);
	}
}
