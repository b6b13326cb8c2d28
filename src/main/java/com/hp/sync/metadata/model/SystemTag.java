package com.hp.sync.metadata.model;

/**
 *  A list of tag values the system will store on assets in certain use cases
 */
public enum SystemTag {

    // Tag if the asset has been scanned by the scanning service
    SCANNED,

    // Tag if the asset contains PII data - SocialSecurityNumber, creditcard number
    PII,

    // Tag if the asset is UNANALYZABLE
    UNANALYZABLE,

	// tag for assets that are not used by scanning.
	SKIPPED

}
