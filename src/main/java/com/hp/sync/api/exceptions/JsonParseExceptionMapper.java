/*
 * Answers a Jackson JsonParseException, raised for malformed JSON text, with the same
 * JSONParseError BadRequestException payload as the mapping-error mapper. Clients therefore cannot
 * tell the two failures apart.
 */
package com.hp.sync.api.exceptions;

import com.fasterxml.jackson.core.JsonParseException;
import com.hp.sync.api.util.ErrorPayload;
import com.hp.sync.exceptions.BadRequestException;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * Mapping of {@link JsonParseException} to rest api so a proper message
 * is wrapped in rest api response
 */
@Provider
public class JsonParseExceptionMapper extends ExceptionHandler implements ExceptionMapper<JsonParseException> {

    private final ISyncLogger logger = LogManager.getLogger(getClass());

    /*
     * (non-Javadoc)
     *
     * @see javax.ws.rs.ext.ExceptionMapper#toResponse(java.lang.Throwable)
     */
    @Override
    public Response toResponse(JsonParseException e) {
        // The log keeps the exception class name, Jackson's message and the stack, none of which
        // the response carries.
        logger.error(e, e.getClass().getSimpleName() + ": " + e.getMessage());
        BadRequestException exception =
                new BadRequestException(ApiCommonMessageCode.JSONParseError);
        // Status and code name come from the BadRequestException, not from the Jackson exception.
        ErrorPayload errorPayload = new ErrorPayload(exception.getMessage(), exception.getHttpStatus(), exception.getMessageCode().getName());
        return getErrorResponse(errorPayload);
    }

}
