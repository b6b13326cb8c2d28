/*
 * Maps a CoreException to an error response by its message code. A fixed set of codes becomes 400
 * and stale object state becomes 409. Every other code is logged and reported as a generic 500
 * whose message replaces the exception's own.
 */
package com.hp.sync.api.exceptions;

import com.hp.sync.api.util.ErrorPayload;
import com.hp.sync.exceptions.CoreException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;
import com.hp.sync.util.MessageCodeManager;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * 
 * Mapping {@link CoreException} to a rest api exception.
 * Wraps a proper message in rest api response 
 *
 */
@Provider
public class CoreExceptionMapper extends ExceptionHandler implements ExceptionMapper<CoreException> {
    /**
     * A static logger named after CoreException rather than this mapper, so internal errors are
     * logged under that category.
     */
    private static ISyncLogger LOGGER = LogManager.getLogger(CoreException.class);

    /* (non-Javadoc)
     * @see javax.ws.rs.ext.ExceptionMapper#toResponse(java.lang.Throwable)
     */
    @Override
    public Response toResponse(CoreException e) {
        Response.Status status;
        // Codes listed here are reported as 400 with the exception's own message and code name.
        // Adding a code to this list moves it out of the 500 path.
        if (e.getMessageCode() == CoreMessageCode.InvalidDateFormat
            || e.getMessageCode() == CoreMessageCode.TimeOutOfRange
            || e.getMessageCode() == CoreMessageCode.UnableAddCustomerInvalidPartnerID
            || e.getMessageCode() == CoreMessageCode.UnableAddExternalCustomerWithInternalPartnerID
            || e.getMessageCode() == CoreMessageCode.UnableAddUserFederatedUniqueIdRequired
            || e.getMessageCode() == CoreMessageCode.UnableAddUserFederatedUniqueIdNotRequired
            || e.getMessageCode() == CoreMessageCode.UnableUpdateInternalUserOnLdapUid
            || e.getMessageCode() == CoreMessageCode.QueryTookTooLong
            || e.getMessageCode() == CoreMessageCode.UnsupportedOperation
            || e.getMessageCode() == CoreMessageCode.InvalidUIdFormat) {
            status = Response.Status.BAD_REQUEST;
        } else if (e.getMessageCode() == CoreMessageCode.StaleObjectState) {
            // Stale object state becomes 409 Conflict and keeps the exception's message.
            status = Response.Status.CONFLICT;
        } else {
            // All other message codes are reported as an internal server error
            return handleInternalServerError(e);
        }
        ErrorPayload error = new ErrorPayload(e.getMessage(), status, e.getMessageCode().getName());
        return getErrorResponse(error);
    }

    /**
     * Logs the full exception, then answers with the InternalServerError message text and code.
     * The original message and code never reach the client.
     */
    private Response handleInternalServerError(Exception e) {
        LOGGER.error(e, "Internal server error");
        ErrorPayload error = new ErrorPayload(
                MessageCodeManager.getString(CoreMessageCode.InternalServerError), 
                Response.Status.INTERNAL_SERVER_ERROR, 
                CoreMessageCode.InternalServerError.getName());
        return getErrorResponse(error);
    }

}
