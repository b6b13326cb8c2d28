/*
 * Holds two first-backup device counts and maps them to and from JSON through Jackson. Reading
 * JSON goes through the nested Builder: its @JsonProperty methods receive each value, then build()
 * passes the builder to the public constructor. Writing reads the annotated fields and getters
 * and, under NON_NULL, leaves out a null count. The fields are set only in that constructor, so an
 * instance does not change after building, and equals, hashCode and toString cover exactly the two
 * counts.
 */
package com.hp.sync.reporting.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

/**
 * Unknown JSON properties are skipped instead of failing, so input with extra fields still builds
 * a summary from the two counts it knows.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = FirstBackupSummary.Builder.class)
public class FirstBackupSummary {
    @JsonProperty
    private Integer deviceCountWithFirstBackupComplete;
    @JsonProperty
    private Integer deviceCountWithFirstBackupRunning;
    
    /**
	 * @return the deviceCountWithFirstBackupComplete
	 */
    @JsonProperty
	public Integer getDeviceCountWithFirstBackupComplete() {
		return deviceCountWithFirstBackupComplete;
	}

	/**
	 * @return the deviceCountWithFirstBackupRunning
	 */
    @JsonProperty
	public Integer getDeviceCountWithFirstBackupRunning() {
		return deviceCountWithFirstBackupRunning;
	}

	/**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Folds each count into a 31-based sum with null counting as 0; for complete=2 and
        // running=3, 31*1+2 gives 33 and 31*33+3 gives 1026, while two null counts give 961.
        final int prime = 31;
        int result = 1;
        result = prime
                * result
                + ((deviceCountWithFirstBackupComplete == null) ? 0
                        : deviceCountWithFirstBackupComplete.hashCode());
        result = prime
                * result
                + ((deviceCountWithFirstBackupRunning == null) ? 0
                        : deviceCountWithFirstBackupRunning.hashCode());
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Compares exact runtime classes, so a subclass instance is never equal to a plain
        // FirstBackupSummary, which keeps equals symmetric.
        if (getClass() != obj.getClass()) {
            return false;
        }
        FirstBackupSummary other = (FirstBackupSummary) obj;
        // Two null counts match each other; a null count never matches a set one.
        if (deviceCountWithFirstBackupComplete == null) {
            if (other.deviceCountWithFirstBackupComplete != null) {
                return false;
            }
        } else if (!deviceCountWithFirstBackupComplete
                .equals(other.deviceCountWithFirstBackupComplete)) {
            return false;
        }
        if (deviceCountWithFirstBackupRunning == null) {
            if (other.deviceCountWithFirstBackupRunning != null) {
                return false;
            }
        } else if (!deviceCountWithFirstBackupRunning
                .equals(other.deviceCountWithFirstBackupRunning)) {
            return false;
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Guava's helper prints unset counts as null, e.g.
        // FirstBackupSummary{deviceCountWithFirstBackupComplete=2,
        // deviceCountWithFirstBackupRunning=null}.
        return Objects.toStringHelper(this)
                .add("deviceCountWithFirstBackupComplete", deviceCountWithFirstBackupComplete)
                .add("deviceCountWithFirstBackupRunning", deviceCountWithFirstBackupRunning)
                .toString();
    }

    /**
     * Collects the counts one call at a time; each setter returns this for chaining, and a count
     * never set stays null.
     */
    public static class Builder {
        private Integer deviceCountWithFirstBackupComplete;
        private Integer deviceCountWithFirstBackupRunning;

    	/**
    	 * Builder constructor
    	 */
        public Builder(){
        	//required constructor for builder
        }
        
        /**
         * @param deviceCountWithFirstBackupComplete
         * @return Builder
         */
        @JsonProperty
        public Builder deviceCountWithFirstBackupComplete(Integer deviceCountWithFirstBackupComplete) {
            this.deviceCountWithFirstBackupComplete = deviceCountWithFirstBackupComplete;
            return this;
        }

        /**
         * @param deviceCountWithFirstBackupRunning
         * @return Builder
         */
        @JsonProperty
        public Builder deviceCountWithFirstBackupRunning(Integer deviceCountWithFirstBackupRunning) {
            this.deviceCountWithFirstBackupRunning = deviceCountWithFirstBackupRunning;
            return this;
        }
        
        /**
         * @return FirstBackupSummary
         */
        public FirstBackupSummary build(){
        	return new FirstBackupSummary(this);
        }
        
    }
    
    /**
     * Takes the builder's current values, so later calls on the same builder do not change an
     * instance already built.
     */
    public FirstBackupSummary(Builder builder){
    	deviceCountWithFirstBackupComplete = builder.deviceCountWithFirstBackupComplete;
    	deviceCountWithFirstBackupRunning = builder.deviceCountWithFirstBackupRunning;
    }
    
}
