/*
 * Maps a FilePreviewException to an error response. An unsupported preview format gives 415
 * Unsupported Media Type, any other code gives 500, and both keep the exception's message and code
 * name.
 */
package com.hp.sync.api.exceptions;

import com.hp.sync.api.util.ErrorPayload;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.exceptions.FilePreviewException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * exception mapper of {@link FilePreviewException}.
 *
 */
@Provider
public class FilePreviewExceptionMapper extends ExceptionHandler implements ExceptionMapper<FilePreviewException> {
    /*
     * (non-Javadoc)
     * @see javax.ws.rs.ext.ExceptionMapper#toResponse(java.lang.Throwable)
     */
	@Override
	public Response toResponse(FilePreviewException filePreviewException) {
		// Starts at 500 and changes only for the one format code below.
		Response.Status status = Response.Status.INTERNAL_SERVER_ERROR;
		
		if (CoreMessageCode.FilePreviewFormatNotSupported.equals(filePreviewException.getMessageCode())){
			status = Response.Status.UNSUPPORTED_MEDIA_TYPE;
		}
		
		ErrorPayload error = new ErrorPayload(filePreviewException.getMessage(), status, filePreviewException.getMessageCode().getName());
		return getErrorResponse(error);
	}

}
