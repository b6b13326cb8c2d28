package com.hp.cmx.model.metadata;

import java.util.UUID;

/**
 * Makes new random ids. Numeric ids are positive, since revisions and the hex forms of change
 * and scoped asset ids need non-negative values, and never Id.NONE.
 */
public final class IdGenerator {

    private IdGenerator() {
    }

    public static Id newId() {
        long value;
        do {
            value = UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE;
        } while (value == Id.NONE.value());
        return new Id(value);
    }

    public static AssetId newAssetId() {
        return new AssetId(UUID.randomUUID());
    }

    public static LocalityId newLocalityId() {
        return new LocalityId(UUID.randomUUID());
    }

    public static RestoreBrowseId newRestoreBrowseId() {
        return new RestoreBrowseId(UUID.randomUUID());
    }
}
