/*
 * Wraps a UUID as a restore-browse identifier and builds one from a canonical string, a 16-byte
 * array or a fresh generated id. JSON goes through the serializer pair named in the annotations.
 * Equality and hashing use only the wrapped UUID and require the exact same class, so a plain UId
 * or a subclass holding the same UUID never equals one of these.
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.hp.cmx.model.serializers.RestoreBrowseIdDeserializer;
import com.hp.cmx.model.serializers.RestoreBrowseIdSerializer;

import java.nio.ByteBuffer;
import java.util.UUID;

@JsonSerialize(using = RestoreBrowseIdSerializer.class)
@JsonDeserialize(using = RestoreBrowseIdDeserializer.class)
public class RestoreBrowseId extends UId {

    /**
     * Shares the UUID of UId.NONE, so it equals any RestoreBrowseId built from that same UUID.
     */
    public static final RestoreBrowseId NONE = new RestoreBrowseId(UId.NONE.value());

    public RestoreBrowseId(UUID restoreBrowseId) {
        super(restoreBrowseId);
    }

    public RestoreBrowseId(RestoreBrowseId anRestoreBrowseId) {
        super((anRestoreBrowseId == null) ? null : anRestoreBrowseId.value());
    }

    public static RestoreBrowseId generate() {
        return IdGenerator.newRestoreBrowseId();
    }

    public static RestoreBrowseId fromString(final String restoreBrowseId) {
        Preconditions.checkNotNull(restoreBrowseId, "RestoreBrowseId cannot be null");
        return new RestoreBrowseId(UUID.fromString(restoreBrowseId));
    }

    public static RestoreBrowseId fromByteArray(final byte[] restoreBrowseId) {
        Preconditions.checkNotNull(restoreBrowseId, "RestoreBrowseId cannot be null");
        // Exactly 16 bytes fill both halves. Fewer bytes leave the trailing bytes zero, so with 8
        // bytes the least significant half is 0. More than 16 make put throw
        // BufferOverflowException. Both longs are read big-endian, the ByteBuffer default.
        ByteBuffer bb = ByteBuffer.allocate(16);
        bb.put(restoreBrowseId);
        long most = bb.getLong(0);
        long least = bb.getLong(8);
        return new RestoreBrowseId(new UUID(most, least));
    }

    public static boolean isValid(final String value) {
        if (value == null) {
            return false;
        }

        // UUID.fromString can accept hyphenated strings with short groups, so the canonical
        // 36-character form is required before parsing.
        if (value.length() != 36) {
            return false;
        }

        try {
            RestoreBrowseId.fromString(value);
        } catch (IllegalArgumentException ex) {
            return false;
        }

        return true;
    }

    public static boolean isValid(final RestoreBrowseId value) {
        if (value == null) {
            // A null id counts as valid. A non-null one must survive the round trip through its
            // own string form.
            return true;
        }

        return isValid(value.toString());
    }

    @Override
    public String toString() {
        return value().toString();
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        if (this.getClass() != other.getClass()) {
            return false;
        }

        final RestoreBrowseId otherRestoreBrowseId = (RestoreBrowseId) other;

        return Objects.equal(this.value(), otherRestoreBrowseId.value());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.value());
    }
}
