/*
 * Maps a StaleObjectStateException to a 409 Conflict error response carrying the exception's
 * message and message code name; nothing is logged.
 */
package com.hp.sync.api.exceptions;

import com.hp.sync.api.util.ErrorPayload;
import com.hp.sync.exceptions.StaleObjectStateException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * Mapper for the {@link StaleObjectStateException}.
 *
 */
@Provider
public class StaleObjectStateExceptionMapper extends ExceptionHandler implements ExceptionMapper<StaleObjectStateException> {

    /**
     * @see javax.ws.rs.ext.ExceptionMapper#toResponse(java.lang.Throwable)
     */
    @Override
    public Response toResponse(StaleObjectStateException e) {
        // The status is always 409 here, whatever message code the exception carries.
        Response.Status status = Response.Status.CONFLICT;
        ErrorPayload error = new ErrorPayload(e.getMessage(), status, e.getMessageCode().getName());
        return getErrorResponse(error);
    }
}
