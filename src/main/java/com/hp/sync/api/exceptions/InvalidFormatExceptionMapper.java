/*
 * Answers a Jackson InvalidFormatException, raised when a JSON value cannot be converted to its
 * target type, with a BadRequestException payload. The payload uses the InvalidFormat code, with
 * the offending value as its message argument, and the status that BadRequestException carries.
 */
package com.hp.sync.api.exceptions;

import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.hp.sync.api.util.ErrorPayload;
import com.hp.sync.exceptions.BadRequestException;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * Mapping of {@link InvalidFormatException} to rest api so a proper message
 * is wrapped in rest api response
 *
 */
@Provider
public class InvalidFormatExceptionMapper extends ExceptionHandler implements ExceptionMapper<InvalidFormatException> {

    private final ISyncLogger logger = LogManager.getLogger(getClass());

    /*
     * (non-Javadoc)
     *
     * @see javax.ws.rs.ext.ExceptionMapper#toResponse(java.lang.Throwable)
     */
    @Override
    public Response toResponse(InvalidFormatException e) {
        // The full exception with its stack goes to the server log, while the client sees only the
        // rejected value in the message.
        logger.error(e, e.getMessage());
        // String.valueOf turns a null rejected value into the text "null" rather than failing.
        BadRequestException exception = new BadRequestException(ApiCommonMessageCode.InvalidFormat, new String[] {String.valueOf(e.getValue())});
        ErrorPayload errorPayload = new ErrorPayload(exception.getMessage(), exception.getHttpStatus(), exception.getMessageCode().getName());
        return getErrorResponse(errorPayload);
    }

}
