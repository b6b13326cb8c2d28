/*
 * Core exception for configuration failures, offering code only, code with cause, code with format
 * arguments, and code with both.
 */
package com.hp.sync.exceptions;

public class ConfigurationException extends CoreException {
	private static final long serialVersionUID = 1L;

    public ConfigurationException(MessageCode messageCode) {
        super(messageCode);
    }

    public ConfigurationException(MessageCode messageCode, Exception cause) {
        super(messageCode, cause);
    }

    /**
     * Varargs, so callers may list arguments directly, as in (code, "a", "b").
     */
    public ConfigurationException(MessageCode messageCode, String... args) {
        super(messageCode, args);
    }

    public ConfigurationException(MessageCode messageCode, String[] args, Exception innerException) {
        super(messageCode, args, innerException);
    }
    
}
