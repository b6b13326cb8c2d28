package com.seltenix.api.filter;

import com.seltenix.api.ErrorCode;

public class FilterException extends Exception {
  /** @serial */
  private int m_errorCode;

  /**
   * Constructs a FilterException object without a detail
   * message.
   */
  public FilterException() {
    super();
    // Both public constructors store KVERR_General. Only the private constructor can store another
    // code, and getErrorCode maps the stored number through ErrorCode.get.
    m_errorCode = ErrorCode.KVERR_General.getCode(); 
  }

  /**
   * Constructs a FilterException object with a detail
   * message.
   * @param message The detail message string.
   */
  public FilterException(String message) {
    super(message);
    m_errorCode = ErrorCode.KVERR_General.getCode(); 
  }

  /**
   * Constructs a FilterException object with a detail
   * message and an error code.
   * @param message  The detail message string.
   * @param errorCode The value returned by a VDK function.
   */
  private FilterException(String message, int errorCode) { 
    super(message);
    m_errorCode = errorCode; 
  }

  /**
   * Gets the error code.
   * @return The enumerated ErrorCode for this exception.
   * @see ErrorCode
   */
  public ErrorCode getErrorCode() {
    return ErrorCode.get(m_errorCode); 
  }
}
