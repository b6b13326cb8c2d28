/*
 * Maps a ServiceException to an error response. It uses the payload the exception carries when
 * there is one, and otherwise builds a payload from its message and message code name. The
 * exception is logged at error level in both cases.
 */
package com.hp.sync.api.exceptions;

import com.hp.sync.api.util.ErrorPayload;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
public class ServiceExceptionMapper extends ExceptionHandler implements ExceptionMapper<ServiceException> {

    private final ISyncLogger logger = LogManager.getLogger(getClass());

    /**
     * Get the error response for a service exception.
     *
     * @see javax.ws.rs.ext.ExceptionMapper#toResponse(java.lang.Throwable)
     */
    @Override
    public Response toResponse(ServiceException e) {
        
        ErrorPayload error = e.getErrorPayload();
        // ServiceExceptions built by the constructors without a payload arrive with null here; the
        // fallback payload passes no HTTP status.
        if (error == null) {
            error = new ErrorPayload(e.getMessage(), e.getMessageCode().getName());
        }
        logger.error(e, e.getClass().getSimpleName()+": "+e.getMessage());
        return getErrorResponse(error);
    }
}
