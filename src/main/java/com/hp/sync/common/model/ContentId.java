/*
 * Id subtype for content items, written with the shared IdSerializer and read back from JSON text
 * by the nested Deserializer. Instances come from a long, a copy of another ContentId, a decimal
 * string or the shared IdGenerator.
 */
package com.hp.sync.common.model;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.IdGenerator;
import com.hp.cmx.model.serializers.IdSerializer;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;

@JsonSerialize(using=IdSerializer.class)
@JsonDeserialize(using=ContentId.Deserializer.class)
public final class ContentId extends Id {

    /**
     * Shared sentinel holding the value -1, parsed once when the class loads.
     */
    public static final ContentId NONE = ContentId.fromString("-1");

	public ContentId(long value) {
		super(value);
	}

	public ContentId(ContentId id) {
		super(id);
	}

	public static ContentId fromString(String id) {
		// Long.parseLong throws NumberFormatException on null, empty or non-numeric input such as
		// "12a".
		return new ContentId(Long.parseLong(id));
	}

	public static ContentId generateId() {
		return new ContentId(IdGenerator.newId().value());
	}

    public static class Deserializer extends JsonDeserializer<ContentId> {
        @Override
        public ContentId deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
            String idString = jp.getText();
            // Null or empty text becomes a null ContentId instead of reaching fromString, where it
            // would throw.
            if (StringUtils.isEmpty(idString)) {
                return null;
            }
            return ContentId.fromString(idString);
        }
    }
}
