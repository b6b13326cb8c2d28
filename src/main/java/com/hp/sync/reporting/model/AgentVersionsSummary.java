/*
 * Immutable report row giving a device count for one agent version and operating system. Instances
 * come from the nested Builder, which Jackson also uses to deserialize, while serialization reads
 * the annotated fields and omits any that are null; unknown JSON properties are ignored.
 */
package com.hp.sync.reporting.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = AgentVersionsSummary.Builder.class)
public class AgentVersionsSummary {

    @JsonProperty
    private final String agentVersion;

    @JsonProperty
    private final String operatingSystemName;

    @JsonProperty
    private final Long numDevices;

    /**
     * Protected, so construction goes through Builder.build or a subclass; values are copied from
     * the builder at that moment, so later builder changes do not affect this instance.
     */
    protected AgentVersionsSummary(Builder builder) {
        this.agentVersion = builder.agentVersion;
        this.operatingSystemName = builder.operatingSystemName;
        this.numDevices = builder.numDevices;
    }

    public String getAgentVersion() {
        return agentVersion;
    }

    public String getOperatingSystemName() {
        return operatingSystemName;
    }

    public Long getNumDevices() {
        return numDevices;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier hash over the three fields with null counted as 0; with all
        // fields null it gives ((31 + 0) * 31 + 0) * 31 + 0 = 29791, consistent with equals.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((agentVersion == null) ? 0 : agentVersion.hashCode());
        result = prime * result + ((operatingSystemName == null) ? 0 : operatingSystemName.hashCode());
        result = prime * result + ((numDevices == null) ? 0 : numDevices.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing getClass means a subclass instance never equals a plain AgentVersionsSummary,
        // even with identical fields.
        if (getClass() != obj.getClass()) {
            return false;
        }
        AgentVersionsSummary other = (AgentVersionsSummary) obj;
        if (agentVersion == null) {
            if (other.agentVersion != null) {
                return false;
            }
        } else if (!agentVersion.equals(other.agentVersion)) {
            return false;
        }
        if (operatingSystemName == null) {
            if (other.operatingSystemName != null) {
                return false;
            }
        } else if (!operatingSystemName.equals(other.operatingSystemName)) {
            return false;
        }
        if (numDevices == null) {
            if (other.numDevices != null) {
                return false;
            }
        } else if (!numDevices.equals(other.numDevices)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Guava's helper prints the class name and all three fields, null ones included.
        return Objects.toStringHelper(this)
                                    .add("agentVersion",agentVersion)
                                    .add("operatingSystemName", operatingSystemName)
                                    .add("numDevices", numDevices)
                                    .toString();
    }

    /**
     * Mutable, unvalidated staging object: any field may stay null, and build can be called
     * repeatedly to produce independent summaries.
     */
    public static class Builder {

        private String agentVersion;
        private String operatingSystemName;
        private Long numDevices;

        @JsonProperty
        public Builder agentVersion(String version) {
            this.agentVersion = version;
            return this;
        }

        @JsonProperty
        public Builder operatingSystemName(String name) {
            this.operatingSystemName = name;
            return this;
        }

        @JsonProperty
        public Builder numDevices(Long devices) {
            this.numDevices = devices;
            return this;
        }

        public AgentVersionsSummary build() {
            return new AgentVersionsSummary(this);
        }
    }
}
