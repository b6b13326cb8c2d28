/*
 * Core exception built from a message code alone, so construction also prints the stack trace.
 */
package com.hp.sync.exceptions;

public class NotImplementedException extends CoreException {
	private static final long serialVersionUID = 1L;

    public NotImplementedException(MessageCode messageCode) {
        super(messageCode);
    }

}
