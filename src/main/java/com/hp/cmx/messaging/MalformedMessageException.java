/*
 * Messaging error raised when a body cannot be read; it carries SerializationError and the cause.
 */
package com.hp.cmx.messaging;

import com.hp.sync.exceptions.CoreMessageCode;

public class MalformedMessageException extends MessagingException {
    public MalformedMessageException(Exception innerException) {
        super(CoreMessageCode.SerializationError, innerException);
    }
}
