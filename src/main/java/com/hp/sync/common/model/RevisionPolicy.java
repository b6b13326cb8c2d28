package com.hp.sync.common.model;

/**
 * Revision policy provided by the sync client.
 */
public enum RevisionPolicy {
    /**
     * No constant carries an explicit code, unlike PartnerStatus.
     */
    NEW_REVISION_REJECT_CONFLICT,
    NEW_REVISION_IGNORE_CONFLICT, 
    UPDATE_EXISTING_REVISION,
    UPDATE_EXISTING_REVISION_AS_CREATE,
}
