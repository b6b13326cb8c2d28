package com.hp.sync.api.exceptions;

import com.hp.sync.api.util.ErrorPayload;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * Mapping Generic exception to rest api so a proper message is wrapped in rest api response.
 * For example, a {@link NullPointerException} could happen anywhere in the code and we need
 * to map that from a runtime java exception to a rest exception message.
 * 
 */
@Provider
public class GenericExceptionMapper extends ExceptionHandler implements ExceptionMapper<Exception> {

    private final ISyncLogger logger = LogManager.getLogger(getClass());

    /* (non-Javadoc)
     * @see javax.ws.rs.ext.ExceptionMapper#toResponse(java.lang.Throwable)
     */
    @Override
    public Response toResponse(Exception e) {
        // Catch-all mapper. JAX-RS picks the mapper for the closest exception type, so this runs
        // only when no more specific mapper matches. A null message becomes "No message" in both
        // the payload and the log.
        String message = e.getMessage()  == null ? "No message" : e.getMessage();
        ErrorPayload error = new ErrorPayload(message ,"");
        String strClass =  e.getClass() == null ? "No class" : e.getClass().getSimpleName();
        // Logs the exception itself, so the stack trace is kept, along with the simple class name.
        logger.error(e, strClass + ": " + message);

        return getErrorResponse(error);
    }
}
