/*
 * Wraps a long as a change id that is written through IdSerializer and read through the nested
 * Deserializer, with a shared DEFAULT of 0.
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

/**
 * A id used to tag changes or fetch changes since this change id .
 * 
 */
@JsonSerialize(using = IdSerializer.class)
@JsonDeserialize(using = ChangeId.Deserializer.class)
public final class ChangeId extends Id {

    /*
     * Default ChangeId, has the internal id of 0.
     */
    public static final ChangeId DEFAULT = new ChangeId(0L);

    public ChangeId(long id) {
        super(id);
    }

    public ChangeId(ChangeId id) {
        super(id);
    }

    /**
     * Returns the same shared DEFAULT instance on every call.
     */
    public static ChangeId getDefault() {
        return DEFAULT;
    }

    /**
     * Parses with Long.parseLong: "42" gives ChangeId(42), while "abc", "" or a value beyond the
     * long range throws NumberFormatException.
     */
    public static ChangeId fromString(String id) {
        return new ChangeId(Long.parseLong(id));
    }

    public static class Deserializer extends JsonDeserializer<ChangeId> {

        @Override
        public ChangeId deserialize(JsonParser parser, DeserializationContext context) throws IOException,
                JsonProcessingException {
            String idString = parser.getText();
            // A null or empty token text yields a null ChangeId instead of an exception; any other
            // text, e.g. "17", goes through fromString.
            if (StringUtils.isEmpty(idString)) {
                return null;
            }

            return ChangeId.fromString(idString);
        }
    }

}
