package com.garvafen.mediasync.util;

/**
 * 
 * @Description: Use to indicate a communications error such as a network error
 * 
 */
public final class CommsException extends RuntimeException {
	/**
	 * The throwable.
	 */
	private Throwable cause;

	/**
	 * The detailed message.
	 */
	private String message;

	/**
	 * Creates a new instance of CommsException.
	 * 
	 * @param cause 	the cause.
	 */
	public CommsException(Throwable cause) {
		super( cause );
		this.cause = cause;
	}

	/**
	 * Get the detailed message.
	 * 
	 * @return message
	 **/
	@Override
	public final String getMessage() {
		// Returns the cause's message; message is never assigned here, so without a cause this is
		// null.
		return cause != null ? cause.getMessage() : message;
	}
}

// End of CommsException.java
