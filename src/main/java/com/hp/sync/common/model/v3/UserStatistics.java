/*
 * Immutable JSON value that groups three per-user asset breakdowns, by size, by age and by file
 * type, each held as its own object. Jackson creates it through the nested Builder, and
 * serialization leaves out any breakdown that is null. equals and hashCode delegate to the equals
 * and hashCode of the three nested objects. For the age breakdown, this means two statistics match
 * only when all four of its counts match.
 */
package com.hp.sync.common.model.v3;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties( ignoreUnknown = true )
@JsonAutoDetect
@JsonDeserialize( builder = UserStatistics.Builder.class )
public final class UserStatistics {

    /**
     * Any of the three references may be null when the builder never set it; no default object is
     * created.
     */
    private final SizeBasedAssetCount sizeBasedAssetCount;

    private final TimeBasedAssetCount timeBasedAssetCount;

    private final FileTypeBasedAssetCount fileTypeBasedAssetCount;

    /**
     * Stores the builder's references as given, so the nested objects are shared with the builder
     * rather than copied; TimeBasedAssetCount cannot change after it is built, so sharing it has
     * no effect on this instance.
     */
    private UserStatistics( final Builder builder ) {

        this.sizeBasedAssetCount = builder.sizeBasedAssetCount;
        this.timeBasedAssetCount = builder.timeBasedAssetCount;
        this.fileTypeBasedAssetCount = builder.fileTypeBasedAssetCount;
    }

    @JsonProperty
    public SizeBasedAssetCount getSizeBasedAssetCount() {

        return this.sizeBasedAssetCount;
    }

    @JsonProperty
    public TimeBasedAssetCount getTimeBasedAssetCount() {

        return this.timeBasedAssetCount;
    }

    @JsonProperty
    public FileTypeBasedAssetCount getFileTypeBasedAssetCount() {

        return this.fileTypeBasedAssetCount;
    }

    @Override
    public boolean equals( final Object other ) {

        if (other == null) {
            return false;
        }
        else if (getClass() != other.getClass()) {
            return false;
        }
        final UserStatistics otherEntry = (UserStatistics)other;
        // Objects.equal lets a null breakdown match only another null, so a statistics object
        // missing its size breakdown never equals one that has it.
        return Objects.equal( this.sizeBasedAssetCount, otherEntry.sizeBasedAssetCount ) &&
                Objects.equal( this.timeBasedAssetCount, otherEntry.timeBasedAssetCount ) &&
                Objects.equal( this.fileTypeBasedAssetCount, otherEntry.fileTypeBasedAssetCount );
    }

    @Override
    public int hashCode() {

        return Objects.hashCode( this.sizeBasedAssetCount, this.timeBasedAssetCount, this.fileTypeBasedAssetCount );
    }

    @Override
    public String toString() {

        // Each breakdown contributes its own toString, so the time part expands to its four counts
        // inside this output.
        return Objects.toStringHelper( this )
                .add( "sizeBasedAssetCount", this.sizeBasedAssetCount )
                .add( "timeBasedAssetCount", this.timeBasedAssetCount )
                .add( "fileTypeBasedAssetCount", this.fileTypeBasedAssetCount )
                .toString();
    }

    public static class Builder {

        private SizeBasedAssetCount sizeBasedAssetCount;

        private TimeBasedAssetCount timeBasedAssetCount;

        private FileTypeBasedAssetCount fileTypeBasedAssetCount;

        public Builder() {
            // nothing to do
        }

        /**
         * Copies the three references from an existing instance so one breakdown can be replaced,
         * for example new Builder(stats).timeBasedAssetCount(newCounts).build(), leaving stats
         * unchanged.
         */
        public Builder( final UserStatistics userStatistics ) {

            this.sizeBasedAssetCount = userStatistics.getSizeBasedAssetCount();
            this.timeBasedAssetCount = userStatistics.getTimeBasedAssetCount();
            this.fileTypeBasedAssetCount = userStatistics.getFileTypeBasedAssetCount();
        }

        @JsonProperty
        public Builder sizeBasedAssetCount( final SizeBasedAssetCount sizeBasedAssetCount ) {

            this.sizeBasedAssetCount = sizeBasedAssetCount;
            return this;
        }

        @JsonProperty
        public Builder timeBasedAssetCount( final TimeBasedAssetCount timeBasedAssetCount ) {

            this.timeBasedAssetCount = timeBasedAssetCount;
            return this;
        }

        @JsonProperty
        public Builder fileTypeBasedAssetCount( final FileTypeBasedAssetCount fileTypeBasedAssetCount ) {

            this.fileTypeBasedAssetCount = fileTypeBasedAssetCount;
            return this;
        }

        public UserStatistics build() {

            return new UserStatistics( this );
        }
    }
}
