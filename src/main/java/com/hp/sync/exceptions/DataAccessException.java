/*
 * Core exception whose message code is always CoreMessageCode.DataAccessException; constructors
 * differ only by optional format arguments and cause.
 */
package com.hp.sync.exceptions;

public class DataAccessException extends CoreException {
	private static final long serialVersionUID = 1L;

    /**
     * Uses CoreException's code-only constructor, so it also prints the stack trace.
     */
    public DataAccessException() {
    	super(CoreMessageCode.DataAccessException);
    }

    public DataAccessException(Exception innerException) {
    	super(CoreMessageCode.DataAccessException, innerException);
    }

    public DataAccessException(String[] args) {
    	super(CoreMessageCode.DataAccessException, args);
    }

    public DataAccessException(String[] args, Exception innerException) {
    	super(CoreMessageCode.DataAccessException, args, innerException);
    }
}
