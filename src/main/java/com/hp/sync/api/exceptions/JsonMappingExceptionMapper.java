/*
 * Answers a Jackson JsonMappingException with a BadRequestException payload carrying the
 * JSONParseError code, after logging the exception class and message. JAX-RS chooses the mapper
 * for the nearest superclass, so InvalidFormatException, a subclass, goes to its own mapper
 * instead of this one.
 */
package com.hp.sync.api.exceptions;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.hp.sync.api.util.ErrorPayload;
import com.hp.sync.exceptions.BadRequestException;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * Mapping of {@link JsonMappingException} to rest api so a proper message
 * is wrapped in rest api response
 */
@Provider
public class JsonMappingExceptionMapper extends ExceptionHandler implements ExceptionMapper<JsonMappingException> {

    private final ISyncLogger logger = LogManager.getLogger(getClass());

    /*
     * (non-Javadoc)
     *
     * @see javax.ws.rs.ext.ExceptionMapper#toResponse(java.lang.Throwable)
     */
    @Override
    public Response toResponse(JsonMappingException e) {
        logger.error(e, e.getClass().getSimpleName() + ": " + e.getMessage());
        // No argument from the exception is passed on, so the client sees only the generic JSON
        // parse message and code, not Jackson's detail.
        BadRequestException exception =
                new BadRequestException(ApiCommonMessageCode.JSONParseError);
        ErrorPayload errorPayload = new ErrorPayload(exception.getMessage(), exception.getHttpStatus(), exception.getMessageCode().getName());
        return getErrorResponse(errorPayload);
    }

}
