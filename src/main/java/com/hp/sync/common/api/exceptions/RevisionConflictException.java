/*
 * Signals an HTTP 409 Conflict for a revision clash, where the asset is named by a ScopedAssetId
 * rather than by an arbitrary object. Four constructors record no details and set all four fields
 * to null. The other four take the asset id, revision id, name and asset type. Every constructor
 * forwards the code, plus any message arguments and cause, to APIException with
 * Response.Status.CONFLICT.
 */
package com.hp.sync.common.api.exceptions;

import com.hp.cmx.model.metadata.RevId;
import com.hp.cmx.model.metadata.ScopedAssetId;
import com.hp.sync.exceptions.APIException;
import com.hp.sync.exceptions.MessageCode;

import javax.ws.rs.core.Response;

public class RevisionConflictException extends APIException {
    private static final long serialVersionUID = 1L;
    private final ScopedAssetId conflictingAssetId;
    private final RevId conflictingRevId;
    private final String conflictingName;
    private final String conflictingAssetType;
    
    /**
     * Code-only form: the status and message code are set, and no conflict details are recorded.
     */
    public RevisionConflictException (MessageCode messageCode) {
        super(messageCode, Response.Status.CONFLICT);
        conflictingAssetId = null;
        conflictingRevId = null;
        conflictingName = null;
        conflictingAssetType = null;
    }

    /**
     * Keeps the given exception as the cause; all four detail fields stay null.
     */
    public RevisionConflictException (MessageCode messageCode,
            Exception innerException) {
        super(messageCode, innerException, Response.Status.CONFLICT);
        conflictingAssetId = null;
        conflictingRevId = null;
        conflictingName = null;
        conflictingAssetType = null;
    }

    /**
     * The message arguments go to APIException with the code; no asset details are stored.
     */
    public RevisionConflictException (MessageCode messageCode,
            String[] messageArgs) {
        super(messageCode, messageArgs, Response.Status.CONFLICT);
        conflictingAssetId = null;
        conflictingRevId = null;
        conflictingName = null;
        conflictingAssetType = null;
    }
    
    /**
     * Arguments and cause together, and still no asset details; use one of the overloads below to
     * report which revision clashed.
     */
    public RevisionConflictException (MessageCode messageCode,
            String[] messageArgs,
            Exception innerException) {
        super(messageCode, messageArgs, innerException, Response.Status.CONFLICT);
        conflictingAssetId = null;
        conflictingRevId = null;
        conflictingName = null;
        conflictingAssetType = null;
    }
    
    /**
     * Records the clashing asset's scoped id, revision, name and type without a cause or message
     * arguments.
     */
    public RevisionConflictException(MessageCode messageCode, 
            ScopedAssetId itemId, 
            RevId itemRevId,
            String itemName,
            String itemAssetType) {
        super(messageCode, Response.Status.CONFLICT);
        this.conflictingAssetId = itemId;
        this.conflictingRevId = itemRevId;
        this.conflictingName = itemName;
        this.conflictingAssetType = itemAssetType;
    }

    /**
     * Like the previous constructor, but also keeps the underlying exception as the cause.
     */
    public RevisionConflictException(MessageCode messageCode,
            Exception exception,
            ScopedAssetId itemId, 
            RevId itemRevId, 
            String itemName, 
            String itemAssetType) {
        super(messageCode, exception, Response.Status.CONFLICT);
        this.conflictingAssetId = itemId;
        this.conflictingRevId = itemRevId;
        this.conflictingName = itemName;
        this.conflictingAssetType = itemAssetType;
    }

    /**
     * Stores all four details and passes message arguments to fill the code's message.
     */
    public RevisionConflictException(MessageCode messageCode,
            String[] messageArgs,
            ScopedAssetId itemId, 
            RevId itemRevId, 
            String itemName, 
            String itemAssetType) {
        super(messageCode, messageArgs, Response.Status.CONFLICT);
        this.conflictingAssetId = itemId;
        this.conflictingRevId = itemRevId;
        this.conflictingName = itemName;
        this.conflictingAssetType = itemAssetType;
    }

    /**
     * Most complete overload: message arguments, cause and all four asset details.
     */
    public RevisionConflictException(MessageCode messageCode,
            String[] messageArgs,
            Exception exception,
            ScopedAssetId itemId, 
            RevId itemRevId, 
            String itemName, 
            String itemAssetType) {
        super(messageCode, messageArgs, exception, Response.Status.CONFLICT);
        this.conflictingAssetId = itemId;
        this.conflictingRevId = itemRevId;
        this.conflictingName = itemName;
        this.conflictingAssetType = itemAssetType;
    }

    /**
     * Null when one of the first four constructors was used, so check before use.
     */
    public ScopedAssetId getConflictingAssetId() {
        return conflictingAssetId;
    }
    
    /**
     * Revision of the asset that clashed, or null if no details were recorded.
     */
    public RevId getConflictingRevId() {
        return conflictingRevId;
    }
    
    /**
     * Name supplied by the thrower; it can be null even when the asset id is set.
     */
    public String getConflictingName() {
        return conflictingName;
    }

    
    /**
     * Asset type string as passed in; it is not validated here.
     */
    public String getConflictingAssetType() {
        return conflictingAssetType;
    }
}
