/*
 * Core exception made from a message code plus optional varargs values for the message pattern's
 * placeholders.
 */
package com.hp.sync.exceptions;

public class ObjectNotFoundException extends CoreException {
	private static final long serialVersionUID = 1L;

    public ObjectNotFoundException(MessageCode messageCode) {
        super(messageCode);
    }

    public ObjectNotFoundException(MessageCode messageCode, String... args) {
        super(messageCode, args);
    }
    
}
