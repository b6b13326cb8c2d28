/*
 * Turns a ConflictException into an error response whose headers depend on the message code.
 * Missing-entity codes add an invalid-id header, and name-conflict codes add a conflicting-id
 * header. All other codes add up to four asset conflict headers, one for each conflict field that
 * is set. Status, message and code name always come from the exception.
 */
package com.hp.sync.api.exceptions;

import com.hp.sync.api.constants.RestConstants;
import com.hp.sync.api.util.ErrorPayload;
import com.hp.sync.common.api.exceptions.ConflictException;
import com.hp.sync.exceptions.CoreMessageCode;

import java.util.WeakHashMap;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * 
 * Mapping {@link ConflictException} exception to rest api 
 * so a proper message is wrapped in rest api response 
 *
 */
@Provider
public class ConflictExceptionMapper extends ExceptionHandler implements ExceptionMapper<ConflictException> {

    /* (non-Javadoc)
     * @see javax.ws.rs.ext.ExceptionMapper#toResponse(java.lang.Throwable)
     */
    @Override
    public Response toResponse(ConflictException e) {
        // The payload is built once and shared by all three branches, so only the extra headers
        // differ between them.
        final ErrorPayload error = new ErrorPayload(e.getMessage(), e.getHttpStatus(), e.getMessageCode().getName());
        if (e.getMessageCode() == CoreMessageCode.NoSuchCustomer
            || e.getMessageCode() == CoreMessageCode.NoSuchProvider
            || e.getMessageCode() == CoreMessageCode.NoSuchGroup
            || e.getMessageCode() == CoreMessageCode.NoSuchUser
            || e.getMessageCode() == CoreMessageCode.NoSuchDevice
            || e.getMessageCode() == CoreMessageCode.ChangeIdNotFound) {
            // the referenced entity does not exist, so its id is reported as invalid rather than conflicting
            return getErrorResponse(error, "Lynx-Invalid-Id", e.getConflictingItem());
        } else if (e.getMessageCode() == CoreMessageCode.CustomerNameConflict
                   || e.getMessageCode() == CoreMessageCode.GroupNameConflict
                   || e.getMessageCode() == CoreMessageCode.UserLoginNameConflict
                   || e.getMessageCode() == CoreMessageCode.DeviceNameConflict) {
            // The header value is the conflicting item's string form, as in the branch above; only
            // the header name differs.
            return getErrorResponse(error, "Lynx-Conflicting-Id", e.getConflictingItem());
        } else {
            // Each header is added only when its field is non-null. If none is set, the map stays
            // empty and the response carries the payload alone.
            WeakHashMap<String, String> conflictHeaders = new WeakHashMap<String, String>();
            if (e.getConflictingItem() != null) {
                conflictHeaders.put(RestConstants.CONFLICT_HEADER, e.getConflictingItem().toString());
            }
            if (e.getConflictingRevId() != null) {
                conflictHeaders.put(RestConstants.REVID_CONFLICT_HEADER, e.getConflictingRevId().toString());
            }
            if (e.getConflictingName() != null) {
                conflictHeaders.put(RestConstants.ASSET_NAME_CONFLICT_HEADER, e.getConflictingName());
            }
            if (e.getConflictingAssetType() != null) {
                conflictHeaders.put(RestConstants.ASSET_TYPE_CONFLICT_HEADER, e.getConflictingAssetType());
            }
            // For example, an exception with only the conflicting item and revision id set yields
            // the asset id and rev id headers and nothing else.
            return getErrorResponse(error, conflictHeaders);
        } 
    }
}
