/*
 * Core exception for metadata errors that passes a message code, optional format arguments and
 * optional cause unchanged to CoreException.
 */
package com.hp.sync.exceptions;

public class MetadataException extends CoreException {
	private static final long serialVersionUID = 1L;

    /**
     * Code-only path, which prints the stack trace through CoreException.
     */
    public MetadataException(MessageCode messageCode) {
        super(messageCode);
    }

    public MetadataException(MessageCode messageCode, Exception innerException) {
        super(messageCode, innerException);
    }

    public MetadataException(MessageCode messageCode, String[] args) {
        super(messageCode, args);
    }

    public MetadataException(MessageCode messageCode, String[] args, Exception innerException) {
        super(messageCode, args, innerException);
    }
}
