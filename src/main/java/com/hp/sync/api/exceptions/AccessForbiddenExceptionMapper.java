package com.hp.sync.api.exceptions;

import com.hp.sync.api.util.ErrorPayload;
import com.hp.sync.exceptions.AccessForbiddenException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * 
 * Mapping Exceptions to rest api so a proper message is wrapped in rest api response 
 *
 */
@Provider
public class AccessForbiddenExceptionMapper extends ExceptionHandler implements ExceptionMapper<AccessForbiddenException> {

    /* (non-Javadoc)
     * @see javax.ws.rs.ext.ExceptionMapper#toResponse(java.lang.Throwable)
     */
    @Override
    public Response toResponse(AccessForbiddenException e) {
        // Always 403 Forbidden, whatever status the exception might carry; the message code name
        // still comes from the exception.
        final Response.Status status = Response.Status.FORBIDDEN;
        ErrorPayload error = new ErrorPayload(e.getMessage(), status, e.getMessageCode().getName());
        return getErrorResponse(error);
    }

}
