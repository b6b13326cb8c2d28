/*
 * Maps Jersey's QueryParamException, raised when a query parameter value can't be extracted, to a
 * bad-request error response. The original exception is logged first. The client then gets the
 * message, HTTP status and code name of a BadRequestException with the InvalidQueryParam code,
 * rather than Jersey's own text.
 */
package com.hp.sync.api.exceptions;

import com.hp.sync.api.util.ErrorPayload;
import com.hp.sync.exceptions.BadRequestException;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;
import com.sun.jersey.api.ParamException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * Mapper for the {@link ParamException.QueryParamException}.
 *
 */
@Provider
public class QueryParamExceptionMapper extends ExceptionHandler implements ExceptionMapper<ParamException.QueryParamException> {
    private final ISyncLogger logger = LogManager.getLogger(getClass());
 
    /**
     * Get the error response for a query param exception.
     *
     * @see javax.ws.rs.ext.ExceptionMapper#toResponse(java.lang.Throwable)
     */
    @Override
    public Response toResponse(ParamException.QueryParamException e) {
        logger.error(e, e.getClass().getSimpleName()+": "+e.getMessage());
        // This exception is built only to read its message, status and code name; it is never
        // thrown.
        BadRequestException exception = new BadRequestException(ApiCommonMessageCode.InvalidQueryParam);
        ErrorPayload error = new ErrorPayload(exception.getMessage(), exception.getHttpStatus(), exception.getMessageCode().getName());
        return getErrorResponse(error);
    }
}
