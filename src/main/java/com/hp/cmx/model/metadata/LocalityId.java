package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.hp.cmx.model.serializers.LocalityIdDeserializer;
import com.hp.cmx.model.serializers.LocalityIdSerializer;

import java.nio.ByteBuffer;
import java.util.UUID;

@JsonSerialize(using = LocalityIdSerializer.class)
@JsonDeserialize(using = LocalityIdDeserializer.class)
public class LocalityId extends UId{
    public LocalityId(UUID localityId) {
        super(localityId);
    }

    public LocalityId(LocalityId anLocalityId) {
        // A null argument gives an id with a null value here instead of a NullPointerException.
        super(anLocalityId == null ? null : anLocalityId.value());
    }

    public static LocalityId generate() {
        return IdGenerator.newLocalityId();
    }

    /**
     * LocalityId String access method.
     *
     * Generates a LocalityId based on input String if not null. Method does NOT validate
     * the string parameter.
     *
     * @param localityId String representing locality id
     * @return LocalityId instance
     */

    public static LocalityId fromString(final String localityId) {
        Preconditions.checkNotNull(localityId,
                "LocalityId cannot be null");
        return new LocalityId(UUID.fromString(localityId));
    }

    /**
     * LocalityId byte array access method.
     *
     * Generates a LocalityId based on a valid byte array if not null.
     *
     * @param localityId Byte array valid to generate LocalityId, no length validation is perform.
     * @return LocalityId instance
     */
    public static LocalityId fromByteArray(final byte[] localityId) {
        Preconditions.checkNotNull(localityId,
                "LocalityId cannot be null");
        // Fixed 16-byte buffer. An array longer than 16 bytes makes put throw
        // BufferOverflowException, and a shorter one leaves the remaining bytes zero. The first 8
        // bytes form the most significant half, read big-endian.
        ByteBuffer bb = ByteBuffer.allocate(16);
        bb.put(localityId);
        long most = bb.getLong(0);
        long least = bb.getLong(8);
        return new LocalityId(new UUID(most,least));
    }

    public static boolean isValid(String value) {
        if (value == null) {
            return false;
        }
        // UUID.fromString accepts some shorter dash-separated forms, so only the 36-character
        // canonical layout gets past this check.
        if (value.length() != 36) {
            return false;
        }

        try {
            // A malformed string fails here with IllegalArgumentException. The null check above
            // keeps the NullPointerException from checkNotNull out of this path.
            LocalityId.fromString(value);
        } catch (IllegalArgumentException e) {
            return false;
        }
        return true;
    }

    public static boolean isValid(LocalityId value) {
        if (value == null) {
            return true;   // a missing id counts as valid
        }
        return isValid(value.toString());
    }

    @Override
    public String toString() {
        return this.value().toString();
    }

    @Override
    public boolean equals(final Object other) {
        if (other == null) {
            return false;
        }
        // Requires the exact class, so an instance of any other UId class with the same value is
        // never equal.
        if (getClass() != other.getClass()) {
            return false;
        }

        final LocalityId otherLocalityId = (LocalityId) other;
        return Objects.equal(this.value(), otherLocalityId.value());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.value());
    }

    public static final LocalityId NONE = new LocalityId(UId.NONE.value());
}
