/*
 * Typed numeric id for uploads, built on the base Id type. JSON output uses the shared Id
 * serializer, and input uses the nested Deserializer.
 */
package com.hp.sync.common.model;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.serializers.IdSerializer;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;

@JsonSerialize(using = IdSerializer.class)
@JsonDeserialize (using = UploadId.Deserializer.class)
public final class UploadId extends Id {
    // Shared constant for id -1, created when the class loads.
    public static final UploadId NONE = UploadId.fromString("-1");

    public UploadId(final long id) {
        super(id);
    }

    public UploadId(final UploadId id) {
        super(id);
    }

    // Long.parseLong turns "42" into id 42 and throws NumberFormatException for non-numeric text.
    public static UploadId fromString(final String id) {
        return new UploadId(Long.parseLong(id));
    }

    public static class Deserializer extends JsonDeserializer<UploadId> {
        @Override
        public UploadId deserialize(final JsonParser jp, final DeserializationContext ctxt) throws IOException,
                JsonProcessingException {
            // getText returns the token's text, so both the string "42" and the number 42 give id
            // 42. Null or empty text yields null, while " " is not empty and fails in parseLong.
            final String idString = jp.getText();

            if(StringUtils.isEmpty(idString)) {
                return null;
            }

            return UploadId.fromString(idString);
        }
    }
}
