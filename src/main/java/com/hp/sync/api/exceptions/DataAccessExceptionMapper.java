/*
 * Reports every DataAccessException as 503 Service Unavailable with the generic
 * service-unavailable text, while keeping the exception's own message code name.
 */
package com.hp.sync.api.exceptions;

import com.hp.sync.api.util.ErrorPayload;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.util.MessageCodeManager;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * 
 * Mapping Exceptions to rest api so a proper message is wrapped in rest api response 
 *
 */
@Provider
public class DataAccessExceptionMapper extends ExceptionHandler implements ExceptionMapper<DataAccessException> {

    /* (non-Javadoc)
     * @see javax.ws.rs.ext.ExceptionMapper#toResponse(java.lang.Throwable)
     */
    @Override
    public Response toResponse(DataAccessException e) {
        final Response.Status status = Response.Status.SERVICE_UNAVAILABLE; 
        // The exception's message is dropped and replaced by the ServiceUnavailable text from
        // MessageCodeManager, so the response body holds only that text and the code name. Nothing
        // is logged here.
        ErrorPayload error = new ErrorPayload(MessageCodeManager.getString(CoreMessageCode.ServiceUnavailable), status, e.getMessageCode().getName());
        return getErrorResponse(error);
    }

}
