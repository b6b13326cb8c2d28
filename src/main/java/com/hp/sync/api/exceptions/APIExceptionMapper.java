/*
 * Turns an APIException into a JSON error response, taking the message, HTTP status and message
 * code name straight from the exception.
 */
package com.hp.sync.api.exceptions;

import com.hp.sync.api.util.ErrorPayload;
import com.hp.sync.exceptions.APIException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * exception mapper of {@link APIException}.
 *
 */
@Provider
public class APIExceptionMapper extends ExceptionHandler implements ExceptionMapper<APIException> {
    /*
     * (non-Javadoc)
     * @see javax.ws.rs.ext.ExceptionMapper#toResponse(java.lang.Throwable)
     */
    @Override
    public Response toResponse(APIException e) {
        ErrorPayload error = new ErrorPayload(e.getMessage(), e.getHttpStatus(), e.getMessageCode().getName());
        // The inherited helper sets the status from the payload and uses the JSON media type.
        return getErrorResponse(error);
    }
}
