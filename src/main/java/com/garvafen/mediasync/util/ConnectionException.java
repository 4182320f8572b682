package com.garvafen.mediasync.util;

/**
 * @Description: Use to indicate a comms error such as network
 * 
 */
public final class ConnectionException extends RuntimeException {

  private static String name = "ConnectException";

  /**
   * The throwable.
   */
  private Throwable cause;

  /**
   * The detailed message.
   */
  private String    message;

  /**
   * Creates a new instance of ConnectionException.
   * 
   * @param message
   *          The detailed message.
   */
  public ConnectionException(String message) {
    super(message);
    this.message = message;
  }

  /**
   * Get the detailed message.
   * 
   * @return message
   **/
  @Override
  public final String getMessage() {
    // Prefixes the fixed name; cause is never set here, so the constructor message is always used.
    return cause != null ? name + " " + cause.getMessage() : name + " " + message;
  }

}

// End of ConnectionException.java
