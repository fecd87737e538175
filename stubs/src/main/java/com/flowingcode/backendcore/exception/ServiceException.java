package com.flowingcode.backendcore.exception;

/**
 * Stand-in for the backend-core library, which this build cannot fetch: a service refused or
 * failed an operation.
 */
public class ServiceException extends RuntimeException {

  public ServiceException(String message) {
    super(message);
  }

  public ServiceException(String message, Throwable cause) {
    super(message, cause);
  }
}
