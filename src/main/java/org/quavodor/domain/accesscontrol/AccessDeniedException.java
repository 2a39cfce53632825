/*
 * Checked exception the access controls throw to refuse a user. It carries only a message and no
 * cause.
 */
package org.quavodor.domain.accesscontrol;

/**
 * リソースへのアクセスが許可されない。
 * 
 *
 */
public class AccessDeniedException extends Exception {

	/**
	 * シリアライズID。
	 */
	private static final long serialVersionUID = -2310683347164720734L;

	public AccessDeniedException(String message) {
		super(message);
	}
}
