package com.hp.sync.api.exceptions;

import com.hp.sync.api.util.ErrorPayload;
import com.hp.sync.exceptions.CoreConflictException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * 
 * Mapping {@link CoreConflictException} exception to rest api so a proper message is wrapped in rest api response
 *
 */
@Provider
public class CoreConflictExceptionMapper extends ExceptionHandler implements ExceptionMapper<CoreConflictException> {

    /* (non-Javadoc)
     * @see javax.ws.rs.ext.ExceptionMapper#toResponse(java.lang.Throwable)
     */
    @Override
    public Response toResponse(CoreConflictException e) {
        // Always 409 Conflict, independent of any status on the exception.
        final Response.Status status = Response.Status.CONFLICT;
        ErrorPayload error = new ErrorPayload(e.getMessage(), status, e.getMessageCode().getName());
        return getErrorResponse(error);
    }

}
