/*
 * Access control that never refuses: doAccess and both no-user access overloads return without
 * throwing.
 */
package org.quavodor.domain.accesscontrol;

/**
 * 誰でもアクセスを許可する。
 * 
 *
 */
public class Public extends AbstractAccessControl {
	
	/**
	 * シリアライズID。
	 */
	private static final long serialVersionUID = 8579901605542733250L;

	public void doAccess(Resource resource, int userId) throws AccessDeniedException {
	}

	/**
	 * Overridden with an empty body, so a check without a user id returns at once and never
	 * reaches doAccess.
	 */
	@Override
	public void access(Resource resource) throws AccessDeniedException {
	}

	@Override
	public void access(CopyrightedResource resource) throws AccessDeniedException {
	}
}
