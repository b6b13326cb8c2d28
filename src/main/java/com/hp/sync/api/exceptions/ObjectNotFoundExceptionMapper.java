/*
 * Maps an ObjectNotFoundException to a 404 Not Found error response built from the exception's
 * message and message code name, without logging it.
 */
package com.hp.sync.api.exceptions;

import com.hp.sync.api.util.ErrorPayload;
import com.hp.sync.exceptions.ObjectNotFoundException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * Mapper for the {@link ObjectNotFoundException}.
 *
 */
@Provider
public class ObjectNotFoundExceptionMapper extends ExceptionHandler implements ExceptionMapper<ObjectNotFoundException> {

    /**
     * @see javax.ws.rs.ext.ExceptionMapper#toResponse(java.lang.Throwable)
     */
    @Override
    public Response toResponse(ObjectNotFoundException e) {
        // The status is always 404 here, whatever message code the exception carries.
        Response.Status status = Response.Status.NOT_FOUND;
        ErrorPayload error = new ErrorPayload(e.getMessage(), status, e.getMessageCode().getName());
        return getErrorResponse(error);
    }
}
