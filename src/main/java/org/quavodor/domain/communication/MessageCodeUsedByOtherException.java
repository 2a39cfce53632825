package org.quavodor.domain.communication;

/**
 * This exception is thrown when the message code used by other.
 *
 *
 */
public class MessageCodeUsedByOtherException extends Exception {
	/** Serial version UID */
	private static final long serialVersionUID = -8710570128194231838L;

	/**
	 *
	 */
	public MessageCodeUsedByOtherException() {
	}

	/**
	 * @param message
	 *            message
	 * @param cause
	 *            cause
	 */
	public MessageCodeUsedByOtherException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @param message
	 *            message
	 */
	public MessageCodeUsedByOtherException(String message) {
		// This is a checked exception thrown by Message.store when the code already belongs to
		// another message. Callers must catch it or declare it.
		super(message);
	}

	/**
	 * @param cause
	 *            cause
	 */
	public MessageCodeUsedByOtherException(Throwable cause) {
		super(cause);
	}

}
