/*
 * Checked, so parseFrom's callers must handle bad bytes; the cause may be null.
 */
package com.appbrain.serialization;

/**
 * Thrown when bytes do not hold a valid message.
 */
public class InvalidMessageException extends Exception {
  public InvalidMessageException(String message, Throwable cause) {
    super(message, cause);
  }
}
