/*
 * Wraps a string upload id; when made by fromIds, the string packs a locality id, an asset id and
 * a revision into 88 characters. The static getters slice such a string back into its parts and
 * return null when the length is not 88. The instance getters apply them to the wrapped string.
 * JSON carries the id as a plain string, and empty text reads back as a null UploadId.
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Objects;

import java.io.IOException;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

@JsonSerialize(using = UploadId.UploadIdSerializer.class)
@JsonDeserialize(using = UploadId.UploadIdDeserializer.class)
public final class UploadId {

	public static final UploadId NONE =  fromIds(LocalityId.NONE, AssetId.NONE, RevId.NO_REVISION);

	private final String id;
	
	public UploadId(final String uploadId) {
		this.id = uploadId;
	}

	public UploadId(final UploadId uploadId) {
		this.id = uploadId.toString();
	}

	public static UploadId fromIds(LocalityId localityId, AssetId assetId, RevId revId) {
		// %36s right-aligns each value's text in 36 characters, padding with leading spaces if the
		// text is shorter. %016x writes the revision as 16 lowercase hex digits with leading
		// zeros, so revision 255 ends the id with 00000000000000ff. When both ids print as
		// 36-character UUID strings, the total is the 88 characters the getters expect.
		return new UploadId(String.format("%1$36s%2$36s%3$016x", localityId.value(),
																assetId.value(),
																revId.value()));
	}
	
	public static LocalityId getLocalityIdFromUploadId(String uploadId) {
		
		// The uploadId will always be 88 characters
		// The first 36 being locality, next 36 being asset id
		// and the last 16 being revId's hex representation.
		if(uploadId.length() != 88) {
			return null;
		}
		
		// UUID.fromString throws IllegalArgumentException if these 36 characters are not a UUID;
		// isValid relies on that exception.
		UUID uuid = UUID.fromString(uploadId.substring(0, 36));
		return new LocalityId(uuid);
	}
	
	public static AssetId getAssetIdFromUploadId(String uploadId) {
		if (uploadId.length() != 88) {
			return null;
		}

		UUID uuid = UUID.fromString(uploadId.substring(36, 72));
		return new AssetId(uuid);
	}

	public static RevId getRevIdFromUploadId(String uploadId) {
		if (uploadId.length() != 88) {
			return null;
		}

		// Parses the last 16 characters as base 16. A non-hex character, or a value above the
		// signed long range, throws NumberFormatException, which is an IllegalArgumentException.
		long revId = Long.parseLong(uploadId.substring(72), 16);
		return new RevId(revId);
	}
	
	public static boolean isValid(UploadId uploadId) {
		// Throws NullPointerException if uploadId itself is null, while an UploadId wrapping a
		// null string counts as valid.
		return isValid(uploadId.id);
	}

	public static boolean isValid(String uploadId) {

		// After the null and length checks, validity rests on parsing the locality part and on
		// RevId.isValid for the revision. Any IllegalArgumentException raised along the way,
		// including NumberFormatException, means invalid.
		if (null  == uploadId) return true;
		if (uploadId.length() != 88) return false;

		try {
			getLocalityIdFromUploadId(uploadId);
			if (!RevId.isValid(getRevIdFromUploadId(uploadId))) return false;
		} catch(IllegalArgumentException e) {
			return false;
		}
		return true;
	}
	
	public LocalityId getLocality() {
		return getLocalityIdFromUploadId(this.id);
	}

	public AssetId getAssetId() {
		return getAssetIdFromUploadId(this.id);
	}

	public RevId getRevId() {
		return getRevIdFromUploadId(this.id);
	}

	@Override
	public String toString() {
		return id;
	}

	public boolean isValid() {
		return isValid(this.id);
	}
	
	@Override
	public boolean equals(Object other) {
		if (other == null) {
			return false;
		}
		if (this.getClass() != other.getClass()) {
			return false;
		}
		
		UploadId otherUploadId = (UploadId)other;
		// Ids are equal only when their strings match exactly, including any padding spaces.
		return Objects.equal(this.id, otherUploadId.id);		
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(this.id);
	}

	public static class UploadIdSerializer extends JsonSerializer<UploadId> {

		@Override
		public void serialize(UploadId value, JsonGenerator jgen, SerializerProvider provider) 
				throws IOException, JsonProcessingException {
			if (value != null) {
				jgen.writeString(value.toString());
			}
		}
	}

    public static class UploadIdDeserializer extends JsonDeserializer<UploadId> {

        @Override
        public UploadId deserialize(JsonParser jp, DeserializationContext ctxt)
                        throws IOException, JsonProcessingException {

			String idString = jp.getText();
			// Empty text becomes null rather than an UploadId wrapping an empty string. Other text
			// is kept as it is, without any length or format check.
			if (StringUtils.isEmpty(idString)) {
				return null;
			}
			else {
				return new UploadId(idString);
			}
        }
    }
}
