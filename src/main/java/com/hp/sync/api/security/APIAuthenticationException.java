/*
 * Carries an authentication failure as an API exception with a message code, HTTP status and fixed
 * detail text, plus a URI that callers may attach afterwards.
 */
package com.hp.sync.api.security;

import com.hp.sync.exceptions.APIException;
import com.hp.sync.exceptions.MessageCode;

import javax.ws.rs.core.Response;

public class APIAuthenticationException extends APIException
{
	private static final long serialVersionUID = 1L;
    private final String errorDetails;
    /**
     * Not set by the constructor; stays null until setUri is called.
     */
    private String uri;

	/**
	 * Constructor
	 * @param messageCode errorCode
	 * @param httpStatus http Status
	 * @param errorDetails error Details
	 */
	public APIAuthenticationException(MessageCode messageCode, Response.Status httpStatus, String errorDetails)
    {
	    super(messageCode, httpStatus);
	    this.errorDetails = errorDetails;
    }

	/**
	 * @return errorDetails
	 */
	public String getErrorDetails()
	{
		return errorDetails;
	}

	public String getUri()
	{
		return uri;
	}

	public void setUri(String uri)
	{
		this.uri = uri;
	}
}
