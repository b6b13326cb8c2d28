package com.hp.sync.api.exceptions;

import com.hp.sync.api.util.ErrorPayload;
import com.hp.sync.exceptions.MessageCode;
import com.hp.sync.exceptions.MessageCodeException;

/**
 * A subclass of {@link MessageCodeException} that may carry an associated Lynx error HTTP response.
 *
 */
public class ServiceException extends MessageCodeException {
    private static final long serialVersionUID = 1L;

    /**
     * Null when built by the constructors without a payload. ServiceExceptionMapper then builds
     * one from the message and message code.
     */
    private final ErrorPayload errorPayload;
    
    /**
     * Constructor.
     *
     * @param messageCode the message code for this exception
     * @param errorPayload the error payload associated with this exception
     * @param args the arguments for the message code
     */
    public ServiceException(MessageCode messageCode, ErrorPayload errorPayload, String [] args) {
        super(messageCode, args);
        this.errorPayload = errorPayload;
    }
    
    /**
     * Constructor without an error payload.
     *
     * @param messageCode the message code for this exception
     * @param args the arguments for the message code
     */
    public ServiceException(MessageCode messageCode, String [] args) {
        super(messageCode, args);
        errorPayload = null;
    }
    
    /**
     * Constructor without an error payload or message arguments.
     *
     * @param messageCode the message code for this exception
     */
    public ServiceException(MessageCode messageCode) {
        super(messageCode);
        errorPayload = null;
    }

    /**
     * Return the associated HTTP error response payload.
     *
     * @return the error payload
     */
    public ErrorPayload getErrorPayload() {
        return errorPayload;
    }
}
