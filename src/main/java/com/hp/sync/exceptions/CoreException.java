/*
 * Base for the module's core exceptions, forwarding code, arguments and cause unchanged to
 * MessageCodeException.
 */
package com.hp.sync.exceptions;

public class CoreException extends MessageCodeException {
	private static final long serialVersionUID = 1L;

    public CoreException(MessageCode messageCode) {
        super(messageCode);
        // Only this constructor prints the stack trace to standard error, at construction time,
        // even if the exception is later caught.
        printStackTrace();
    }

    public CoreException(MessageCode messageCode, Exception innerException) {
        super(messageCode, innerException);
    }

    public CoreException(MessageCode messageCode, String... args) {
        super(messageCode, args);
    }

    public CoreException(MessageCode messageCode, String[] args, Exception innerException) {
        super(messageCode, args, innerException);
    }
}
