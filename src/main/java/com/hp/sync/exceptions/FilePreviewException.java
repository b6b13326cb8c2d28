/*
 * Core exception for file preview failures, created from a message code alone or together with its
 * cause.
 */
package com.hp.sync.exceptions;

public class FilePreviewException extends CoreException {
	private static final long serialVersionUID = 1L;

    public FilePreviewException( MessageCode messageCode ) {
        super(messageCode);
    }

    public FilePreviewException( MessageCode messageCode, Exception cause ) {
        super(messageCode, cause);
    }
}
