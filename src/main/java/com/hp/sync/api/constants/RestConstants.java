/*
 * Holds shared string constants for the REST layer: names for parameters, headers, session fields
 * and customer master key fields. The class is final and its constructor is private, so it serves
 * only as a namespace for static fields.
 */
package com.hp.sync.api.constants;

/**
 * Common REST constants definitions.
 *
 */
public final class RestConstants {

    // Common parameters:
    public static final String APPLICATION = "application";

    public static final String BASE_URL = "baseUrl";
    public static final String FILE = "file";
    public static final String METADATA = "metadata";
    public static final String FILE_SIZE = "fileSize";

    public static final String ACCEPT = "accept";
    public static final String COLLISION = "collision";
    public static final String SINCE = "since";
    public static final String APPLICATION_JSON = "application/json";
    public static final String INCLUDE = "include";
    public static final String TIMESTAMP = "timestamp";

    public static final String REV_ID = "revId";
    public static final String WORKSPACE_TYPE = "workspaceType";
    public static final String LOCALITY_ID = "localityId";
    public static final String DEVICE_ID = "deviceId";
    public static final String USER_ID = "userId";
    public static final String UPLOAD_ID = "uploadId";
    public static final String STORAGE_DEVICE_ID = "storageDeviceId";
    public static final String REVISION = "revision";

    public static final String FILTER = "filter";
    public static final String FILTER_NONE = "none";
    public static final String FILTER_MINE = "mine";

    /**
     * Unlike the plain camelCase names around it, this value is a dotted key, and the next
     * constant extends that key with one more segment.
     */
    public static final String CONFIGURATION_SENDONCE_SWITCH = "api.sendOnce";

    public static final String CONFIGURATION_SENDONCE_AUTO_TURNOFF = "api.sendOnce.autoTurnOff";

    // Block range constants
    public static final String BLOCK_RANGE_START = "start";
    /**
     * Paired with BLOCK_RANGE_START as the two bounds of a block range.
     */
    public static final String BLOCK_RANGE_END = "end";

    // HTTP headers
    public static final String CONFLICT_HEADER = "Lynx-Conflicting-AssetId";
    /**
     * ConflictExceptionMapper copies the conflicting revision id, asset name and asset type into
     * these three headers, next to the asset id header above. It adds each one only when the
     * exception carries that value.
     */
    public static final String REVID_CONFLICT_HEADER = "Lynx-Conflicting-RevId";
    public static final String ASSET_NAME_CONFLICT_HEADER = "Lynx-Conflicting-Name";
    public static final String ASSET_TYPE_CONFLICT_HEADER = "Lynx-Conflicting-Asset-Type";
    /**
     * Standard HTTP header names keep their registered capitalisation. The custom headers above
     * instead use a shared prefix.
     */
    public static final String SET_COOKIE_HEADER = "Set-Cookie";
    /** The cookie that carries an AuthCookieValue, read when a request has no Authorization header. */
    public static final String AUTH_COOKIE = "auth";
    public static final String CONTENT_DISPOSITION_HEADER = "Content-Disposition";
    // sessions
    public static final String SESSION_STATUS = "status";
    public static final String SESSION_STATE = "state";
    public static final String SESSION_ID = "sessionId";
    public static final String RECURSIVE = "recursive";
    public static final String LIMIT  = "limit";
    public static final String SKIP = "skip";
    public static final String ASSET_ID_IDX = "assetIdIdx";
    public static final String ASSET_ID = "assetId";
    public static final String REV_ID_IDX = "revIdIdx";
    public static final String WORKSPACE_TYPES = "workspaceTypes";
    public static final String SORT = "sort";
    public static final String TYPEORDER = "typeOrder";
    public static final String INCLUDE_LATEST_SESSION_DETAILS = "includeLatestSessionDetails";
    public static final String INCLUDE_DISABLED_POLICIES = "includeDisabledPolicies";
    public static final String INCLUDE_ONLY_POLICIES_WITH_DATA = "includeOnlyPoliciesWithData";

    /**
     * A custom header name, written in header style rather than the lower-case parameter style
     * used elsewhere in this class.
     */
    public static final String AGENT_DOWNLOAD_CHECKSUM_HEADER = "Agent-Download-Checksum";
    // Customer Master Keys

    public static final String CMK_CUSTOMER_KEY = "customerKey";
    /**
     * Field names in the customer master key group. Each value is a camelCase name, and
     * CMK_UNIQUE_ID's value is spelled out in full.
     */
    public static final String CMK_USER_KEY = "userKey";
    public static final String CMK_WORKSPACE_KEY = "workspaceKey";
    public static final String CMK_NONCE = "nonce";
    public static final String CMK_UNIQUE_ID = "uniqueIdentifier";


    /**
     * The private constructor with an empty body blocks instantiation from outside the class, so
     * the constants are reached only statically.
     */
    private RestConstants() {
        // Hiding the public constructor
    }
}
