/*
 * API exception tied to HTTP 409 Conflict; each constructor forwards code, optional arguments and
 * cause to APIException with Status.CONFLICT.
 */
package com.hp.sync.exceptions;

import javax.ws.rs.core.Response.Status;

public class EmailTemplateParseException extends APIException {
    private static final long serialVersionUID = 1L;

    public EmailTemplateParseException(MessageCode messageCode) {
        super(messageCode, Status.CONFLICT);
    }

    public EmailTemplateParseException(MessageCode messageCode, Exception innerException) {
        super(messageCode, innerException, Status.CONFLICT);
    }

    /**
     * Takes a plain array, not varargs as in BadRequestException, so callers must build the
     * String[] themselves.
     */
    public EmailTemplateParseException(MessageCode messageCode, String[] args) {
        super(messageCode, args, Status.CONFLICT);
    }

    public EmailTemplateParseException(MessageCode messageCode, String[] args, Exception innerExceptio) {
        super(messageCode, args, innerExceptio, Status.CONFLICT);
    }
    
}
