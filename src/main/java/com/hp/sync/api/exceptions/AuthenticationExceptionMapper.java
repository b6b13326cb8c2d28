package com.hp.sync.api.exceptions;

import com.hp.sync.api.security.AuthenticationException;
import com.hp.sync.api.util.ErrorPayload;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * Mapping {@link AuthenticationException} exception to rest api so a proper message is wrapped in rest api response
 *
 */
@Provider
public class AuthenticationExceptionMapper extends ExceptionHandler implements ExceptionMapper<AuthenticationException> {

    /**
     * Logger is named after the runtime class and held per instance.
     */
    private final ISyncLogger logger = LogManager.getLogger(getClass());

    /* (non-Javadoc)
     * @see javax.ws.rs.ext.ExceptionMapper#toResponse(java.lang.Throwable)
     */
    @Override
    public Response toResponse(AuthenticationException e) {
        ErrorPayload error = new ErrorPayload(e.getMessage(), e.getHttpStatus(), e.getMessageCode().getName());
        // Uses {0}-style positional placeholders. The URI and error details go only to the log,
        // not to the response body.
        logger.error("{0} attempting to access \"{1}\":{2}", e.getMessage(), e.getUri(), e.getErrorDetails());
        return getErrorResponse(error);
    }

}
