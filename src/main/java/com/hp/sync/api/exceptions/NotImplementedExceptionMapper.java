/*
 * Turns a NotImplementedException into an HTTP error response. It builds an ErrorPayload with
 * status 501 and the exception's message code name, logs the exception at error level, and passes
 * the payload to the inherited getErrorResponse.
 */
package com.hp.sync.api.exceptions;

import com.hp.sync.api.util.ErrorPayload;
import com.hp.sync.exceptions.NotImplementedException;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * Mapper for the {@link NotImplementedException}.
 * 
 */
@Provider
public class NotImplementedExceptionMapper extends ExceptionHandler implements ExceptionMapper<NotImplementedException> {

    private final ISyncLogger logger = LogManager.getLogger(getClass());

    
    /**
     * 501 is the HTTP Not Implemented status; it is kept as a plain int rather than a
     * Response.Status.
     */
    private int notImplementedHttpStatus = 501;
    /*(non-Javadoc)
     * @see javax.ws.rs.ext.ExceptionMapper#toResponse(java.lang.Throwable)
     */
    @Override
    public Response toResponse(NotImplementedException e) {
        ErrorPayload error = new ErrorPayload(e.getMessage(), notImplementedHttpStatus, e.getMessageCode().getName());
        logger.error(e, e.getClass().getSimpleName()+": "+e.getMessage());
        return getErrorResponse(error);
    }
}
