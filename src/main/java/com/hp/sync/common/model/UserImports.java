/*
 * Summarizes a batch user import: a total count, a failed count and the per-user UserImportInfo
 * entries. Instances are created through the Builder, which Jackson also uses to read JSON, and
 * are written from the getters with nulls left out. equals, hashCode and toString cover all three
 * values.
 */
package com.hp.sync.common.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = UserImports.Builder.class)
public final class UserImports
{
    /**
     * Not final, but assigned only in the constructor; neither count is checked against the size
     * of entries.
     */
    private int totalEntries;
    private int failedEntries;
    private List<UserImportInfo> entries;

    public static class Builder
    {
        private int totalEntries;
        private int failedEntries;
        /**
         * Stays null if entries() is never called, and the list is then omitted from JSON.
         */
        private List<UserImportInfo> entries;

        @JsonProperty
        public Builder totalEntries(final int totalentries)
        {
            this.totalEntries = totalentries;
            return this;
        }

        @JsonProperty
        public Builder failedEntries(final int failedentries)
        {
            this.failedEntries = failedentries;
            return this;
        }

        @JsonProperty
        public Builder entries(final List<UserImportInfo> aentries)
        {
            // Keeps the caller's list itself, so later changes to that list show through the built
            // object's getEntries().
            this.entries = aentries;
            return this;
        }
        
        public UserImports build()
        {
            return new UserImports(this);
        }
    }

    private UserImports(final Builder builder)
    {
        this.totalEntries = builder.totalEntries;
        this.failedEntries = builder.failedEntries;
        this.entries = builder.entries;
    }

    @JsonProperty
    public int getTotalEntries()
    {
        return totalEntries;
    }
 
    @JsonProperty
    public int getFailedEntries()
    {
        return failedEntries;
    }

    /**
     * Returns the stored list, not a copy.
     */
    @JsonProperty
    public List<UserImportInfo> getEntries()
    {
        return entries;
    }
   
    @Override
    public boolean equals(Object other)
    {
        if ((null == other) || (getClass() != other.getClass()))
        {
            return false;
        }

        UserImports otherChanges = (UserImports) other;

        // Lists compare element by element in order using UserImportInfo.equals, so the same
        // entries in another order are not equal.
        return Objects.equal(this.totalEntries, otherChanges.totalEntries)
                && Objects.equal(this.failedEntries, otherChanges.failedEntries)
                && Objects.equal(this.entries, otherChanges.entries);
    } 
    
    @Override
    public int hashCode()
    {
        return Objects.hashCode(
                this.totalEntries,
                this.failedEntries,
                this.entries);
    }
    
    @Override
    public String toString()
    {
        // These labels contain spaces and differ from the JSON property names.
        return Objects.toStringHelper(this)
                .add("Total Entries", this.totalEntries)
                .add("Failed Entries", this.failedEntries)
                .add("Entries", this.entries)
                .toString();
    }
    

}
