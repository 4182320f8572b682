/*
 * Unchecked application exception. The cause-only constructor prints the cause's stack trace as
 * soon as it is built. getMessage returns the cause's message whenever a cause was given, and the
 * stored text otherwise.
 */
package com.garvafen.mediasync.util;

/**
 * Application exception that wraps an unrecoverable error
 */
public class SystemException extends RuntimeException {
	private Throwable cause = null;
	private String message;

	public SystemException(Throwable throwable) {
		super(throwable);
		throwable.printStackTrace();
		this.cause = throwable;
	}

	public SystemException(String message) {
		super(message);
		this.message = message;
	}

	public SystemException(String message, Throwable throwable) {
		super(message, throwable);
		this.cause = throwable;
		this.message = message;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Throwable#getMessage()
	 */
	public String getMessage() {
		// With both a message and a cause, the cause wins, so SystemException("x", e) reports e's
		// message.
		if (cause != null)
			return cause.getMessage();
		else
			return message;
	}

}
