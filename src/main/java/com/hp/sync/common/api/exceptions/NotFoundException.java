/*
 * Reports an HTTP 404 Not Found API error and adds no fields of its own. The four constructors
 * differ only in whether message arguments, an underlying exception, or both come with the message
 * code. Each one forwards Response.Status.NOT_FOUND to APIException.
 */
package com.hp.sync.common.api.exceptions;

import com.hp.sync.exceptions.APIException;
import com.hp.sync.exceptions.MessageCode;

import javax.ws.rs.core.Response;

public class NotFoundException extends APIException {
    private static final long serialVersionUID = 1L;
    
    public NotFoundException(MessageCode messageCode) {
        super(messageCode, Response.Status.NOT_FOUND);
    }
    
    public NotFoundException(MessageCode messageCode,
            Exception innerException) {
        super(messageCode, innerException, Response.Status.NOT_FOUND);
    }
    
    public NotFoundException(MessageCode messageCode,
            String[] messageArgs) {
        super(messageCode, messageArgs, Response.Status.NOT_FOUND);
    }

    /**
     * The message arguments come before the cause here, the same order used by the other exception
     * classes.
     */
    public NotFoundException(MessageCode messageCode,
            String[] messageArgs,
            Exception innerExceptio) {
        super(messageCode, messageArgs, innerExceptio, Response.Status.NOT_FOUND);
    }
}
