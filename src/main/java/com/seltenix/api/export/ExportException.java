package com.seltenix.api.export;

import com.seltenix.api.ErrorCode;

/**
 * The exception class is used to specify conversion and Export process error codes
 * that might occur.
 */
public class ExportException extends Exception
{
    /**
     * The public constructors never change this field, so every exception created through them
     * carries KVERR_General. Only the private constructor can set a different code.
     */
    private int m_errorCode = ErrorCode.KVERR_General.getCode();

    /** Constructor without a message. */
    public ExportException() { }
    /** Constructor 
	 * @param detailMessage A String containing a user set error message description.
	 */
    public ExportException(String detailMessage) { super(detailMessage); }
    /** Full constructor for the class. 
	 * @param detailMessage A String containing a user set error message description.
	 * @param errorCode A Verity error code.
	 */
    private ExportException(String detailMessage, int errorCode) { super(detailMessage); m_errorCode = errorCode; }
	
    /**
     * @return The ErrorCode for the stored error code value.
     * @see ErrorCode
     */
    public ErrorCode getErrorCode  ()
    {
        // The stored int is passed through ErrorCode.get on every call; no ErrorCode object is
        // stored in the exception.
        return ErrorCode.get(m_errorCode);
    }
}
