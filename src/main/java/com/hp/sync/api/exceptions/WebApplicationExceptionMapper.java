/*
 * Maps a WebApplicationException to an error payload that takes the HTTP status of the Response
 * the exception already holds, plus an empty message code. A message beginning with "null for
 * uri:" is rewritten to begin with "URI not found:" before the payload is built and the exception
 * is logged.
 */
package com.hp.sync.api.exceptions;

import com.hp.sync.api.util.ErrorPayload;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * Handler for Jersey's WebApplicationException.
 * Logs the exception and returns an error response with the exception's HTTP status.
 *
 */
@Provider
public class WebApplicationExceptionMapper extends ExceptionHandler implements ExceptionMapper<WebApplicationException> {
    /**
     * Prefix looked for in the message; its length also sets where the remainder is cut off.
     */
    private static final String NULL_URI = "null for uri:";
    private final ISyncLogger logger = LogManager.getLogger(getClass());

    /**
     * Get WebApplicationException response.
     *
     * @see javax.ws.rs.ext.ExceptionMapper#toResponse(java.lang.Throwable)
     */
    @Override
    public Response toResponse(WebApplicationException e) {
        int httpStatus = e.getResponse().getStatus();
        String errorMessage = e.getMessage();
        // Example: "null for uri: /x" keeps the remainder " /x" and becomes "URI not found: /x"; a
        // null message passes through unchanged.
        if (errorMessage != null && errorMessage.startsWith(NULL_URI)) {
            errorMessage = "URI not found:" + errorMessage.substring(NULL_URI.length());
        }
        // The message code name is left empty, since this exception type has no message code.
        ErrorPayload error = new ErrorPayload(errorMessage, httpStatus, "");
        logger.error(e, e.getClass().getSimpleName()+": "+errorMessage);
        return getErrorResponse(error);
    }
}
