/*
 * Wraps client-side request failures as a CoreException; its four constructors only forward a
 * message code, optional string arguments and an optional cause to the matching superclass
 * constructor.
 */
package com.hp.sync.http.client;

import com.hp.sync.exceptions.CoreException;
import com.hp.sync.exceptions.MessageCode;

/**
 * Thrown when client is unable to execute request.
 */
public class ClientException extends CoreException {

    /**
     * Fixed serial version for Java serialization of this exception.
     */
    private static final long serialVersionUID = 1L;

    public ClientException(final MessageCode messageCode) {
        super(messageCode);
    }

    public ClientException(final MessageCode messageCode, final Exception innerException) {
        super(messageCode, innerException);
    }

    public ClientException(final MessageCode messageCode, final String[] args) {
        super(messageCode, args);
    }

    public ClientException(final MessageCode messageCode, final String[] args, final Exception innerException) {
        super(messageCode, args, innerException);
    }

}
