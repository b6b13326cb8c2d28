/*
 * Wraps a UUID, which the constructor requires to be non-null. It converts the UUID to and from a
 * 16-byte big-endian array, and converts between byte arrays and hex strings. Equality, hash code
 * and ordering all follow the wrapped UUID. JSON reading and writing go through the named
 * serializer classes.
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.hp.cmx.model.serializers.UIdDeserializer;
import com.hp.cmx.model.serializers.UIdSerializer;
import com.hp.sync.exceptions.BadRequestException;
import com.hp.sync.exceptions.CoreMessageCode;

import java.nio.ByteBuffer;
import java.util.UUID;

import javax.validation.constraints.NotNull;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

@JsonSerialize(using = UIdSerializer.class)
@JsonDeserialize(using = UIdDeserializer.class)
public class UId implements Comparable<UId>{

	public static final UId NONE = new UId(new UUID(0L, 0L));
	
	@NotNull
	private final UUID uuid;

	public UId(final UUID uuid) {
		super();
		Preconditions.checkNotNull(uuid, "UId cannot be null");
		this.uuid = uuid;
	}

	public static UId fromByteArray(final byte[] uId) {
		Preconditions.checkNotNull(uId, "UId cannot be null");
	    // The first 8 bytes become the most significant half and the next 8 bytes the least, read
	    // big-endian. Input longer than 16 bytes throws BufferOverflowException from put. Shorter
	    // input leaves the remaining bytes zero.
	    ByteBuffer bb = ByteBuffer.allocate(16);
	    bb.put(uId);
	    long most = bb.getLong(0);
	    long least = bb.getLong(8);
	    return new UId(new UUID(most, least));
	}

    public static String byteArrayToHexString(byte [] bytes){
		
		return Hex.encodeHexString(bytes);

	}
	
	public static byte[] hexStringToByteArray(String hex) {
		
		try {
			// Decoding errors, such as an odd-length string or a non-hex character, become
			// BadRequestException with the InvalidUIdFormat code.
			return Hex.decodeHex(hex.toCharArray());

		} catch (DecoderException dex) {
			throw new BadRequestException(CoreMessageCode.InvalidUIdFormat);
		}

	}

	public UUID value() {
		return uuid;
	}
	
	@Override
	public String toString() {
		
		return uuid.toString();
	}
	
	public byte[] toByteArray() {
	    // Inverse of fromByteArray: writes the most significant half, then the least, both
	    // big-endian, so fromByteArray(x.toByteArray()) equals x.
	    ByteBuffer byteBuffer = ByteBuffer.wrap(new byte[16]);
	    byteBuffer.putLong(this.value().getMostSignificantBits());
	    byteBuffer.putLong(this.value().getLeastSignificantBits());
	    return byteBuffer.array();
	}

	@Override
	public boolean equals(Object other) {
		if (other == null) {
			return false;
		}
		if (this.getClass() != other.getClass()) {
			return false;
		}
		
		UId otherIdentification = (UId) other;
		return Objects.equal(this.uuid, otherIdentification.uuid);
	}

	@Override
	public int compareTo(UId other) {
		// Delegates to UUID.compareTo, which compares each half as a signed long.
		return this.value().compareTo(other.value());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(uuid);
	}
}
