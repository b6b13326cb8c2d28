/*
 * API exception fixed to HTTP 503, forwarding code, optional arguments and cause to APIException
 * with Status.SERVICE_UNAVAILABLE.
 */
package com.hp.sync.exceptions;

import javax.ws.rs.core.Response.Status;

public class ServiceUnavailableException extends APIException {
	private static final long serialVersionUID = 1L;

	public ServiceUnavailableException(MessageCode messageCode) {
		super(messageCode, Status.SERVICE_UNAVAILABLE);
	}

	public ServiceUnavailableException(MessageCode messageCode, Exception innerException) {
		super(messageCode, innerException, Status.SERVICE_UNAVAILABLE);
	}

	/**
	 * Arguments arrive as an array; a null or empty one leaves the message text unformatted.
	 */
	public ServiceUnavailableException(MessageCode messageCode, String[] args) {
		super(messageCode, args, Status.SERVICE_UNAVAILABLE);
	}

	public ServiceUnavailableException(MessageCode messageCode, String[] args, Exception innerException) {
		super(messageCode, args, innerException, Status.SERVICE_UNAVAILABLE);
	}
}
