package com.hp.cmx.model.metadata;

import org.apache.commons.lang.NotImplementedException;

/**
 * Utility class for generating asset rev timestamps.
 */
public final class AssetRevTimestampGenerator {

    /**
     * This throws so the class cannot be instantiated, even through reflection.
     */
    private AssetRevTimestampGenerator() {
        throw new NotImplementedException();
    }

    /**
     * Generates a new asset rev timestamp (the current time in millis).
     */
    public static long newAssetRevTimestamp() {
        // Calls within one millisecond return equal values, and the value follows the system
        // clock.
        return System.currentTimeMillis();
    }
}
