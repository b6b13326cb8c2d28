/*
 * Maps a RevisionConflictException to an error response that also tells the client what it
 * conflicted with. The payload uses the exception's own HTTP status and code name. Four
 * Lynx-Conflicting-* headers carry the conflicting asset id, revision id, name and asset type, and
 * are passed with the payload to getErrorResponse.
 */
package com.hp.sync.api.exceptions;

import com.hp.sync.api.util.ErrorPayload;
import com.hp.sync.common.api.exceptions.RevisionConflictException;

import java.util.WeakHashMap;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * Mapper for the {@link RevisionConflictException}.
 *
 */
@Provider
public class RevisionConflictExceptionMapper extends ExceptionHandler implements ExceptionMapper<RevisionConflictException> {

    /**
     * @see javax.ws.rs.ext.ExceptionMapper#toResponse(java.lang.Throwable)
     */
    @Override
    public Response toResponse(RevisionConflictException e) {
        ErrorPayload error = new ErrorPayload(e.getMessage(), e.getHttpStatus(), e.getMessageCode().getName());
        // The map lives only for this call and just carries header names and values to
        // getErrorResponse.
        WeakHashMap<String,String> conflictHeaders = new WeakHashMap<String,String>();
        // toString is called on the asset id and revision id, so a null from either getter throws
        // NullPointerException here.
        conflictHeaders.put("Lynx-Conflicting-AssetId", e.getConflictingAssetId().toString());
        conflictHeaders.put("Lynx-Conflicting-RevId", e.getConflictingRevId().toString());
        conflictHeaders.put("Lynx-Conflicting-Name", e.getConflictingName());
        conflictHeaders.put("Lynx-Conflicting-Asset-Type", e.getConflictingAssetType());
        return getErrorResponse(error,conflictHeaders);
    }
}
