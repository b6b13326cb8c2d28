/*
 * Core exception with the fixed code CoreMessageCode.StaleObjectState; building it prints the
 * stack trace.
 */
package com.hp.sync.exceptions;

public class StaleObjectStateException extends CoreException {
	private static final long serialVersionUID = 1L;

    public StaleObjectStateException() {
    	super(CoreMessageCode.StaleObjectState);
    }
}
