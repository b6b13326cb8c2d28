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

import org.apache.commons.lang.StringUtils;

/**
 * Abstraction for opaque change identifier used to identify changes that have happened
 * to assets
 */
@JsonSerialize(using = ChangeId.ChangeIdSerializer.class)
@JsonDeserialize(using = ChangeId.ChangeIdDeserializer.class)
public class ChangeId
{       
    // Constant to represent no change; uses 0 as the timestamp, the earliest possible change
    public static final ChangeId NONE = ChangeId.fromIds(Id.NONE,  0L);
    
    /**
     * Stored as given. Nothing checks the format, so use isValid before the getters that parse it.
     */
    private final String id;
    
    public ChangeId(String id)
    {
        this.id = id;
    }
    
    public ChangeId(ChangeId id)
    {
        // Copies the other id's string. A null argument throws.
        this.id = id.toString();
    }

    /**
     * Construct a change id with the values provided.
     */
    public static ChangeId fromIds(Id workspaceId, Long timestamp)
    {
        // Each part becomes 16 zero-padded lowercase hex digits, e.g. workspace 255 and timestamp
        // 16 give 00000000000000ff0000000000000010. The fixed width lets the getters split at 16.
        return new ChangeId(String.format("%1$016x%2$016x", workspaceId.value(), timestamp));
    }
    
    /**
     * Extract the ID of the workspace that the change id is from
     * @param changeId In string format
     * @return Workspace id
     */
    public static Id getWorkspaceIdFromChangeId(String changeId)
    {
        // Any length but 32 gives null, and a null argument throws. Non-hex text, or a half above
        // 7fffffffffffffff, throws NumberFormatException.
        if (changeId.length()!=32) {
            return null;
        }
        return new Id(Long.parseLong(changeId.substring(0, 16),16));
    }

    /**
     * Extract the timestamp from the change id
     * @param changeId In string format
     * @return Timestamp
     */
    public static Long getTimestampFromChangeId(String changeId)
    {
        if (changeId.length()!=32) {
            return null;
        }
        return Long.parseLong(changeId.substring(16, 32),16);
    }
    
    /**
     * The argument must not be null. Only its id may be.
     */
    public static boolean isValid(ChangeId changeId)
    {
        return isValid(changeId.id);
    }
    
    /**
     * Validate a change id in string format.
     * @param changeId A change id in string format
     * @return true if a valid change id, false otherwise
     */
    public static boolean isValid(String changeId)
    {
        // Valid means exactly 32 characters whose two halves both parse as hex longs. Parse
        // failures become false instead of an exception.
        if ((null == changeId) || (changeId.length()!=32)) {
            return false;
        }
        
        try {
            if (getWorkspaceIdFromChangeId(changeId)==null ||
                getTimestampFromChangeId(changeId)==null) {
                return false;
            } else {
                return true;
            }
        } catch (NumberFormatException e) {
            return false;
        }
    }
    
    public Id getWorkspaceId()
    {
        return getWorkspaceIdFromChangeId(id);
    }
    
    public Long getTimestamp()
    {
        return getTimestampFromChangeId(id);
    }
    
    @Override
    public String toString()
    {
        return id;
    }
    
    public boolean isValid()
    {
        return isValid(id);
    }
    
    @Override
    public boolean equals(Object other)
    {
        if (other == null) {
            return false;
        }
        if (getClass() != other.getClass()) {
            return false;
        }
        
        ChangeId otherChangeId = (ChangeId)other;
        return Objects.equal(this.id, otherChangeId.id);
    }
    
    @Override
    public int hashCode()
    {
        return Objects.hashCode(this.id);
    }

    public static class ChangeIdSerializer extends JsonSerializer<ChangeId>
    {
        @Override
        public void serialize(ChangeId value, JsonGenerator jgen, SerializerProvider provider)
                throws IOException, JsonProcessingException
        {
            if (value!=null) {
                jgen.writeString(value.toString());
            }
        }
    }

    public static class ChangeIdDeserializer extends JsonDeserializer<ChangeId>
    {
        @Override
        public ChangeId deserialize(JsonParser jp, DeserializationContext ctxt)
                throws IOException, JsonProcessingException
        {   
            String idString = jp.getText();
            // Null and empty text both become a null ChangeId, never an empty one.
            if (StringUtils.isEmpty(idString)) {
                return null;
            }
            return new ChangeId(idString);
        }
    }
}
