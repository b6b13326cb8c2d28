/*
 * Pairs a list of change entries with the last change id, as a JSON model that Jackson reads
 * through the Builder. The Builder copies the incoming list, and the built object keeps that copy.
 * Both properties are left out of the output when null.
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.List;

/**
 * Changes is the wrapper object for a list of change entries together with
 * the lastChangeId.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect()
@JsonDeserialize(builder=Changes.Builder.class)
public final class Changes
{
    private ChangeId        lastChangeId;
    /**
     * Holds the Builder's copy of the list; getEntries returns this list itself, not another copy.
     */
    private List<ChangeEntry> entries;
    
    private Changes(Builder builder)
    {
        this.lastChangeId = builder.lastChangeId;
        this.entries = builder.entries;
    }
    
    @JsonProperty
    public ChangeId getLastChangeId()
    {
        return lastChangeId;
    }
    
    @JsonProperty
    public List<ChangeEntry> getEntries()
    {
        return entries;
    }
    
    @Override
    public boolean equals(Object other)
    {
        if (other==null) {
            return false;
        }
        if (getClass()!=other.getClass()) {
            return false;
        }
        Changes otherChanges = (Changes)other;
        // List equality goes element by element in order through ChangeEntry.equals, so the same
        // entries in another order don't match.
        return Objects.equal(this.lastChangeId, otherChanges.lastChangeId)&& 
               Objects.equal(this.entries, otherChanges.entries);
    }
      
    @Override
    public int hashCode()
    {
        return Objects.hashCode(this.lastChangeId, this.entries);
    }
    
    @Override
    public String toString()
    {
        return Objects.toStringHelper(this)
                      .add("Last Change Id", this.lastChangeId)
                      .add("Entries", this.entries)
                      .toString();
    }
    
    /**
     * Builder for Changes
     */
    public static class Builder
    {        
        private ChangeId lastChangeId;
        private List<ChangeEntry> entries;

        @JsonProperty
        public Builder lastChangeId(ChangeId lastChangeId)
        {
            this.lastChangeId = lastChangeId;
            return this;
        }
        
        @JsonProperty
        public Builder entries(List<ChangeEntry> entries)
        {
            // Keeps null as null, so NON_NULL omits "entries" rather than writing an empty array.
            // Otherwise it takes a shallow copy: changing the caller's list later doesn't reach
            // the result, but the ChangeEntry objects are shared.
            if (entries == null) {
                this.entries =null;
            } else {
                this.entries = new ArrayList<>(entries);
            }
            return this;
        }
        
        /**
         * Hands over the Builder's own list, so calling build() twice on one Builder gives two
         * Changes that share a single list.
         */
        public Changes build()
        {
            return new Changes(this);
        }
    }
}
