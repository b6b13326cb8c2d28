/*
 * API exception fixed to HTTP 400, whose constructors mirror APIException's but always supply
 * Status.BAD_REQUEST.
 */
package com.hp.sync.exceptions;

import javax.ws.rs.core.Response.Status;

public class BadRequestException extends APIException {
    private static final long serialVersionUID = 1L;

    public BadRequestException(MessageCode messageCode) {
        super(messageCode, Status.BAD_REQUEST);
    }

    public BadRequestException(MessageCode messageCode, Exception innerException) {
        super(messageCode, innerException, Status.BAD_REQUEST);
    }

    /**
     * Varargs form: a call with only a message code resolves to the single-argument constructor,
     * since Java prefers non-varargs overloads.
     */
    public BadRequestException(MessageCode messageCode, String... args) {
        super(messageCode, args, Status.BAD_REQUEST);
    }

    public BadRequestException(MessageCode messageCode, String[] args, Exception innerException) {
        super(messageCode, args, innerException, Status.BAD_REQUEST);
    }

}
