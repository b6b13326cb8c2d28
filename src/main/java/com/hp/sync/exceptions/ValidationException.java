/*
 * API exception whose HTTP status is chosen by the caller rather than fixed, with the same four
 * constructor shapes as APIException, which stores that status for getHttpStatus.
 */
package com.hp.sync.exceptions;

import javax.ws.rs.core.Response.Status;

public class ValidationException extends APIException {
	private static final long serialVersionUID = 1L;
	private Status httpStatus;

    public ValidationException(MessageCode messageCode, Status httpStatus) {
        super(messageCode, httpStatus);
        this.httpStatus = httpStatus;
    }

    public ValidationException(MessageCode messageCode, Exception innerException, Status httpStatus) {
        super(messageCode, innerException, httpStatus);
        this.httpStatus = httpStatus;
    }

    /**
     * A null or empty array gives the unformatted message text; otherwise the values fill its
     * placeholders in order.
     */
    public ValidationException(MessageCode messageCode, String[] args, Status httpStatus) {
        super(messageCode, args, httpStatus);
        this.httpStatus = httpStatus;
    }

    public ValidationException(MessageCode messageCode, String[] args, Exception innerException, Status httpStatus) {
        super(messageCode, args, innerException, httpStatus);
        this.httpStatus = httpStatus;
    }
}
