package com.flowingcode.backendcore.validation;

/**
 * Stand-in for the backend-core library, which this build cannot fetch: an operation was refused
 * because its input breaks a rule; the message is a translation key.
 */
public class ValidationException extends RuntimeException {

  public ValidationException(String message) {
    super(message);
  }
}
