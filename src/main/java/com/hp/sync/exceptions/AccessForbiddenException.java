/*
 * Core exception for refused access; the no-argument form always uses
 * CoreMessageCode.NotAuthorized, while the other takes any message code.
 */
package com.hp.sync.exceptions;

public class AccessForbiddenException extends CoreException {
	private static final long serialVersionUID = 1L;

    public AccessForbiddenException() {
    	super(CoreMessageCode.NotAuthorized);
    }

    public AccessForbiddenException( MessageCode messageCode ) {
    	super(messageCode);
    }
}
