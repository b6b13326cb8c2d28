/*
 * Runtime exception that pairs a message code, its optional format arguments and cause with the
 * HTTP status to report; each constructor hands the first three to MessageCodeException and keeps
 * the status.
 */
package com.hp.sync.exceptions;

import javax.ws.rs.core.Response.Status;

public class APIException extends MessageCodeException {
	private static final long serialVersionUID = 1L;
    /**
     * Whatever status the constructor receives, null included, is what getHttpStatus returns.
     */
    private Status httpStatus;

    public APIException(MessageCode messageCode, Status httpStatus) {
        super(messageCode);
        this.httpStatus = httpStatus;
    }

    public APIException(MessageCode messageCode, Exception innerException, Status httpStatus) {
        super(messageCode, innerException);
        this.httpStatus = httpStatus;
    }

    public APIException(MessageCode messageCode, String[] args, Status httpStatus) {
        super(messageCode, args);
        this.httpStatus = httpStatus;
    }

    public APIException(MessageCode messageCode, String[] args, Exception innerExceptio, Status httpStatus) {
        super(messageCode, args, innerExceptio);
        this.httpStatus = httpStatus;
    }

    public Status getHttpStatus() {
        return this.httpStatus;
    }
}
