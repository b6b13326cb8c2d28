package com.hp.sync.common.model.v3;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

import java.util.List;

/**
 * count is derived from entries. It is written on output, and any incoming value is discarded.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties( ignoreUnknown = true )
@JsonAutoDetect
@JsonDeserialize(builder = UserDeviceFirstBackupList.Builder.class )
public final class UserDeviceFirstBackupList {

    /**
     * A list of user device first backup progress.
     */
    private final List<UserDeviceFirstBackup> entries;


    private UserDeviceFirstBackupList( final Builder builder ) {

        // Keeps the caller's list itself, so later changes to that list show through getEntries
        // and getCount.
        this.entries = builder.entries;
    }

    /**
     * @return the number of user device first backup
     */
    @JsonProperty
    public int getCount() {

        // An empty list gives 0, and so does a list that was never set.
        return this.entries == null ? 0 : this.entries.size();
    }

    /**
     * @return the user devices first backup progress list
     */
    @JsonProperty
    public List<UserDeviceFirstBackup> getEntries() {

        return entries;
    }

    @Override
    public boolean equals( final Object other ) {

        if (other == null) {
            return false;
        }
        else if (getClass() != other.getClass()) {
            return false;
        }
        final UserDeviceFirstBackupList otherList = (UserDeviceFirstBackupList)other;

        // List equality is order-sensitive: the same records in a different order are not equal.
        // Each element is compared by device id.
        return Objects.equal( this.getEntries(), otherList.getEntries() );
    }

    @Override
    public int hashCode() {
        return Objects.hashCode( this.getEntries() );
    }

    @Override
    public java.lang.String toString() {

        return Objects.toStringHelper( this )
                .omitNullValues()
                .add( "entries", this.getEntries() )
                .toString();
    }

    public static class Builder {

        private List<UserDeviceFirstBackup> entries;

        @JsonProperty
        public Builder entries( final List<UserDeviceFirstBackup> entries ) {

            this.entries = entries;
            return this;
        }

        /**
         * The value is dropped, so a mismatched count in the input never disagrees with the
         * rebuilt entries size.
         */
        @JsonProperty
        public Builder count( final int count ) {
            // do nothing, but this is needed for the Jackson/JSON deserialization
            return this;
        }

        public UserDeviceFirstBackupList build() {

            return new UserDeviceFirstBackupList( this );
        }
    }
}
