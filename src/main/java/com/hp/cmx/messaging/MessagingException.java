/*
 * Unchecked error type for messaging failures, built from a message code and optionally a cause;
 * MessageQueue throws it, and MalformedMessageException extends it.
 */
package com.hp.cmx.messaging;

import com.hp.sync.exceptions.CoreException;
import com.hp.sync.exceptions.MessageCode;

public class MessagingException extends CoreException {
    public MessagingException(MessageCode messageCode) {
        super(messageCode);
    }

    public MessagingException(MessageCode messageCode, Exception innerException) {
        super(messageCode, innerException);
    }
}
