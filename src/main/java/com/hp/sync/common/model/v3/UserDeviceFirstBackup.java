/*
 * Immutable JSON value describing first-backup progress for one device: a reference to the device,
 * completed and planned object counts, a completion flag, and start and completion times. Jackson
 * builds it through the nested Builder, and serialization omits any null field, although the
 * primitive completion flag is always written. Identity is the device id alone: equals and
 * hashCode ignore the counts, the flag and the times, so two progress snapshots for the same
 * device compare equal.
 */
package com.hp.sync.common.model.v3;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.BaseObjectRef;

import java.util.Date;

import org.hibernate.validator.constraints.NotEmpty;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties( ignoreUnknown = true )
@JsonAutoDetect
@JsonDeserialize( builder = UserDeviceFirstBackup.Builder.class )
public final class UserDeviceFirstBackup {

    /**
     * The parent device.
     */
    @NotEmpty
    private final BaseObjectRef device;

    /**
     * The number of assets completed already.
     */
    private final Long objectsCompleted;

    /**
     * The number of assets planned to back up for first backup.
     */
    private final Long objectsPlanned;

    /**
     * Indicate whether first backup is complete.
     */
    private final boolean firstBackupComplete;

    /**
     * To record when first backup starts for this device.
     */
    private final Date firstBackupStartTime;

    /**
     * To record when first backup completes for this device.
     */
    private final Date firstBackupCompleteTime;


    /**
     * Copies the builder's values without checking them; the NotEmpty constraint on device is not
     * enforced by this constructor.
     */
    private UserDeviceFirstBackup( final Builder builder ) {

        this.device = builder.device;
        this.objectsCompleted = builder.objectsCompleted;
        this.objectsPlanned = builder.objectsPlanned;
        // Is false when the builder never set it, because the builder field is a primitive
        // boolean.
        this.firstBackupComplete = builder.firstBackupComplete;
        this.firstBackupStartTime = builder.firstBackupStartTime;
        this.firstBackupCompleteTime = builder.firstBackupCompleteTime;

    }

    /**
     * @return the parent device
     */
    @JsonProperty
    public BaseObjectRef getDevice() {

        return device;
    }

    /**
     * @return the current progress of the first backup
     */
    @JsonProperty
    public Long getObjectsCompleted() {

        return objectsCompleted;
    }

    /**
     * @return the number of assets that need to be backed up for first backup
     */
    @JsonProperty
    public Long getObjectsPlanned() {

        return objectsPlanned;
    }

    @JsonProperty
    public boolean isFirstBackupComplete() {

        return firstBackupComplete;
    }

    @JsonProperty
    public Date getFirstBackupStartTime() {

        // Returns the stored Date itself, so the caller sees the same mutable instance the builder
        // was given.
        return firstBackupStartTime;
    }

    @JsonProperty
    public Date getFirstBackupCompleteTime() {

        return firstBackupCompleteTime;
    }

    @Override
    public boolean equals( final Object other ) {

        if (other == null) {
            return false;
        }
        else if (getClass() != other.getClass()) {
            return false;
        }
        final UserDeviceFirstBackup otherBackup = (UserDeviceFirstBackup)other;
        // Compares only the ids of the two device references via Objects.equal, so entries with
        // different progress but the same device id are equal.
        return Objects.equal( this.device.getId(), otherBackup.device.getId() );
    }

    @Override
    public int hashCode() {

        // Hashes the device id alone so the hash code stays consistent with equals.
        return Objects.hashCode( this.device.getId() );
    }

    @Override
    public String toString() {

        // Prints the device id instead of the whole reference, followed by the progress fields,
        // with nulls written as null.
        return Objects.toStringHelper( this )
                .add( "deviceId", this.device.getId() )
                .add("objectsCompleted", objectsCompleted)
                .add("objectsPlanned", objectsPlanned)
                .add("firstBackupComplete", firstBackupComplete)
                .add("firstBackupStartTime", firstBackupStartTime)
                .add("firstBackupCompleteTime", firstBackupCompleteTime)
                .toString();
    }

    public static class Builder {

        private BaseObjectRef device;
        private Long objectsCompleted;
        private Long objectsPlanned;
        /**
         * Primitive, so when firstBackupComplete is absent from the JSON the setter is never
         * called and the value stays false instead of null.
         */
        private boolean firstBackupComplete;
        private Date firstBackupStartTime;
        private Date firstBackupCompleteTime;


        public Builder() {
            // nothing to do
        }

        /**
         * Reads the other instance's private fields directly, which the nested class is allowed to
         * do; the references, including both Dates, are shared rather than cloned.
         */
        public Builder( final UserDeviceFirstBackup userDeviceFirstBackup ) {

            this.device = userDeviceFirstBackup.device;
            this.objectsCompleted = userDeviceFirstBackup.objectsCompleted;
            this.objectsPlanned = userDeviceFirstBackup.objectsPlanned;
            this.firstBackupComplete = userDeviceFirstBackup.firstBackupComplete;
            this.firstBackupStartTime = userDeviceFirstBackup.getFirstBackupStartTime();
            this.firstBackupCompleteTime = userDeviceFirstBackup.getFirstBackupCompleteTime();
        }

        @JsonProperty
        public Builder device( final BaseObjectRef device ) {

            this.device = device;
            return this;
        }

        @JsonProperty
        public Builder objectsCompleted( final Long objectsCompleted ) {

            this.objectsCompleted = objectsCompleted;
            return this;
        }

        @JsonProperty
        public Builder objectsPlanned( final Long objectsPlanned ) {

            this.objectsPlanned = objectsPlanned;
            return this;
        }

        @JsonProperty
        public Builder firstBackupComplete( final boolean firstBackupComplete ) {

            this.firstBackupComplete = firstBackupComplete;
            return this;
        }

        @JsonProperty
        public Builder firstBackupStartTime( final Date firstBackupStartTime ) {

            this.firstBackupStartTime = firstBackupStartTime;
            return this;
        }

        @JsonProperty
        public Builder firstBackupCompleteTime( final Date firstBackupCompleteTime ) {

            this.firstBackupCompleteTime = firstBackupCompleteTime;
            return this;
        }

        /**
         * Nothing here requires device to be set, but equals, hashCode and toString all call
         * device.getId(), so they need a non-null device.
         */
        public UserDeviceFirstBackup build() {

            return new UserDeviceFirstBackup( this );
        }
    }
}
