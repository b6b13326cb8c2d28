/*
 * Signals an HTTP 409 Conflict API error that carries the item that clashed. Each constructor
 * hands the message code to APIException with Response.Status.CONFLICT, along with message
 * arguments and a cause when they are given, and then stores the item. The overloads that take
 * only the item leave the revision id, name and asset type null, so anyone reading those getters
 * must handle null.
 */
package com.hp.sync.common.api.exceptions;

import com.hp.cmx.model.metadata.RevId;
import com.hp.sync.exceptions.APIException;
import com.hp.sync.exceptions.MessageCode;

import javax.ws.rs.core.Response;

public class ConflictException extends APIException {
    private static final long serialVersionUID = 1L;
    /**
     * Held as a plain Object, so any kind of item can be attached, and the reader must know its
     * real type.
     */
    private final Object conflictingItem;
    private final RevId conflictingRevId;
    private final String conflictingName;
    private final String conflictingAssetType;
    
    /**
     * Short form: only the item is recorded; the revision id, name and asset type stay null.
     */
    public ConflictException(MessageCode messageCode,
            Object item) {
        super(messageCode, Response.Status.CONFLICT);
        conflictingItem = item;
        conflictingRevId = null;
        conflictingName = null;
        conflictingAssetType = null;
    }
    
    /**
     * Full form: records the item together with its revision id, name and asset type, any of which
     * may itself be passed as null.
     */
    public ConflictException(MessageCode messageCode,
            Object item, RevId itemRevId, String itemName, String itemAssetType) {
        super(messageCode, Response.Status.CONFLICT);
        conflictingItem = item;
        conflictingRevId = itemRevId;
        conflictingName = itemName;
        conflictingAssetType = itemAssetType;
    }

    /**
     * Same as the short form, but the given exception goes to APIException as the underlying
     * cause.
     */
    public ConflictException(MessageCode messageCode,
            Exception exception,
            Object item) {
        super(messageCode, exception, Response.Status.CONFLICT);
        conflictingItem = item;
        conflictingRevId = null;
        conflictingName = null;
        conflictingAssetType = null;
    }
    
    public ConflictException(MessageCode messageCode,
            Exception exception,
            Object item, RevId itemRevId, String itemName, String itemAssetType) {
        super(messageCode, exception, Response.Status.CONFLICT);
        conflictingItem = item;
        conflictingRevId = itemRevId;
        conflictingName = itemName;
        conflictingAssetType = itemAssetType;
    }

    /**
     * The messageArgs array is passed to APIException together with the code; the three extra
     * details stay null.
     */
    public ConflictException(MessageCode messageCode,
            String[] messageArgs,
            Object item) {
        super(messageCode, messageArgs, Response.Status.CONFLICT);
        conflictingItem = item;
        conflictingRevId = null;
        conflictingName = null;
        conflictingAssetType = null;
    }
    
    public ConflictException(MessageCode messageCode,
            String[] messageArgs,
            Object item, RevId itemRevId, String itemName, String itemAssetType) {
        super(messageCode, messageArgs, Response.Status.CONFLICT);
        conflictingItem = item;
        conflictingRevId = itemRevId;
        conflictingName = itemName;
        conflictingAssetType = itemAssetType;
    }

    /**
     * Combines message arguments and a cause; the revision id, name and asset type are still left
     * null.
     */
    public ConflictException(MessageCode messageCode,
            String[] messageArgs, 
            Exception exception,
            Object item) {
        super(messageCode, messageArgs, exception, Response.Status.CONFLICT);
        conflictingItem = item;
        conflictingRevId = null;
        conflictingName = null;
        conflictingAssetType = null;
    }
    
    /**
     * Most complete overload: message arguments, cause and all four conflict details.
     */
    public ConflictException(MessageCode messageCode,
            String[] messageArgs,
            Exception exception,
            Object item, RevId itemRevId, String itemName, String itemAssetType) {
        super(messageCode, messageArgs, exception, Response.Status.CONFLICT);
        conflictingItem = item;
        conflictingRevId = itemRevId;
        conflictingName = itemName;
        conflictingAssetType = itemAssetType;
    }
    
    public Object getConflictingItem() {
        return conflictingItem;
    }
    
    /**
     * Null whenever one of the four item-only constructors built this exception.
     */
    public RevId getConflictingRevId() {
        return conflictingRevId;
    }
    
    public String getConflictingName() {
        return conflictingName;
    }
    
    
    public String getConflictingAssetType() {
        return conflictingAssetType;
    }
}
