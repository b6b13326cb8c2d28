/*
 * Immutable JSON holder for a list of SessionMetadata, built through the nested Builder, which
 * Jackson also uses to deserialize it. The count property is written from the list size. Any
 * incoming count is accepted and dropped, so a read-back object reports a count that matches its
 * entries.
 */
package com.hp.cmx.metadata.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.hp.cmx.model.metadata.SessionMetadata;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder=SessionsMetadataList.Builder.class)
public final class SessionsMetadataList {
    
    private final List<SessionMetadata> entries;
    
    private SessionsMetadataList (Builder builder) {
        // The builder's list is kept by reference, not copied, and stays null if entries was never
        // set; getCount then gives 0 and NON_NULL leaves entries out of the JSON.
        entries = builder.entries;
    }
    
    @JsonProperty
    public int getCount() {
        // Computed on each call from entries; zero when entries was never set.
        return entries == null ? 0 : entries.size();
    }
    
    @JsonProperty
    public List<SessionMetadata> getEntries() {
        return entries;
    }
    
    public static class Builder {
        
        private List<SessionMetadata> entries;
        
        @JsonProperty
        public Builder entries(List<SessionMetadata> entries) {
            this.entries = entries;
            return this;
        }
        
        @JsonProperty
        public Builder count(int count) {
            // ignore count.  It is derived from the entries.
            return this;
        }
        
        public SessionsMetadataList build() {
            return new SessionsMetadataList(this);
        }
    }
}
