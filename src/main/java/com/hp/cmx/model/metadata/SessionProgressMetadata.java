/*
 * Carries a partial progress report for a session: bytes and objects completed and planned,
 * transfer rate, protected data size, status code and status parameters. Any field may be null,
 * which means the report says nothing about it. SessionMetadata.Builder.setUpdateSession copies
 * only the non-null fields onto a session, so a null here never overwrites stored progress.
 * Jackson reads the report through the nested Builder and, because of NON_NULL, writes only the
 * fields that are set.
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = SessionProgressMetadata.Builder.class)
public final class SessionProgressMetadata {

    /**
     * Every field is nullable, and null is the signal that this report leaves the field unchanged.
     */
    private final Long bytesCompleted;
    private final Long bytesPlanned;
    private final Long objectsCompleted;
    private final Long objectsPlanned;
    private final Long bytesProtectedDataSize;
    private final Double dataTxRate;
    private final String statusCode;
    private final Map<String, String> statusParameters;

    /**
     * Called only from Builder.build(), and it performs no checks, so any combination of nulls is
     * accepted.
     */
    private SessionProgressMetadata (Builder builder) {
        this.bytesCompleted = builder.bytesCompleted;
        this.bytesPlanned = builder.bytesPlanned;
        this.objectsCompleted = builder.objectsCompleted;
        this.objectsPlanned = builder.objectsPlanned;
        this.dataTxRate = builder.dataTxRate;
        this.bytesProtectedDataSize = builder.bytesProtectedDataSize;
        this.statusCode = builder.statusCode;
        this.statusParameters = builder.statusParameters;

    }

    @JsonProperty("bytesCompleted")
    public Long getBytesCompleted() {
        return bytesCompleted;
    }

    @JsonProperty("bytesPlanned")
    public Long getBytesPlanned() {
        return bytesPlanned;
    }

    @JsonProperty("objectsCompleted")
    public Long getObjectsCompleted() {
        return objectsCompleted;
    }

    @JsonProperty("objectsPlanned")
    public Long getObjectsPlanned() {
        return objectsPlanned;
    }

    @JsonProperty("dataTxRate")
    public Double getDataTxRate() {
        return dataTxRate;
    }

    @JsonProperty("statusCode")
    public String getStatusCode() {
        return statusCode;
    }

    @JsonProperty("statusParameters")
    public Map<String,String> getStatusParameters() {
        return statusParameters;
    }

    @JsonProperty("bytesProtectedDataSize")
    public Long getBytesProtectedDataSize() {
        return bytesProtectedDataSize;
    }

    @Override
    public String toString() {
        // Prints every field, including nulls, which makes it easy to see which fields a report
        // actually carried.
        return Objects.toStringHelper(this)
                .add("bytesCompleted", bytesCompleted)
                .add("bytesPlanned", bytesPlanned)
                .add("objectsCompleted", objectsCompleted)
                .add("objectsPlanned", objectsPlanned)
                .add("dataTxRate", dataTxRate)
                .add("byteProtectedDataSize", bytesProtectedDataSize)
                .add("statusCode", statusCode)
                .add("statusParameters", statusParameters)
                .toString();
    }

    /**
     * Builds one progress report; Jackson uses it for deserialization, calling the no-arg
     * constructor and then one annotated setter per JSON key present.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {

        private Long bytesCompleted;
        private Long bytesPlanned;
        private Long objectsCompleted;
        private Long objectsPlanned;
        private Long bytesProtectedDataSize;
        private Double dataTxRate;
        private String statusCode;
        private Map<String, String> statusParameters;

        /**
         * Unlike SessionMetadata.Builder, every field starts as null rather than zero. JSON such
         * as {"bytesCompleted":10} therefore yields a report in which only bytesCompleted is
         * non-null, and merging it touches nothing else.
         */
        public Builder() {
            bytesCompleted = null;
            bytesPlanned = null;
            objectsCompleted = null;
            objectsPlanned = null;
            bytesProtectedDataSize = null;
            dataTxRate = null;
            statusCode = null;
            statusParameters = null;
        }

        /**
         * Copies each field reference from an existing report, so it can be modified without
         * changing that report.
         */
        public Builder(final SessionProgressMetadata session) {
            bytesCompleted = session.bytesCompleted;
            bytesPlanned = session.bytesPlanned;
            objectsCompleted = session.objectsCompleted;
            objectsPlanned = session.objectsPlanned;
            bytesProtectedDataSize = session.bytesProtectedDataSize;
            dataTxRate = session.dataTxRate;
            statusCode = session.statusCode;
            statusParameters = session.statusParameters;
        }

        @JsonProperty
        public Builder bytesCompleted(final Long bytesCompleted) {
            this.bytesCompleted = bytesCompleted;
            return this;
        }

        @JsonProperty
        public Builder bytesPlanned(final Long bytesPlanned) {
            this.bytesPlanned = bytesPlanned;
            return this;
        }

        @JsonProperty
        public Builder objectsCompleted(final Long objectsCompleted) {
            this.objectsCompleted = objectsCompleted;
            return this;
        }

        @JsonProperty
        public Builder objectsPlanned(final Long objectsPlanned) {
            this.objectsPlanned = objectsPlanned;
            return this;
        }

        @JsonProperty
        public Builder dataTxRate(final Double dataTxRate) {
            this.dataTxRate = dataTxRate;
            return this;
        }

        @JsonProperty
        public Builder statusCode(final String statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        @JsonProperty
        public Builder statusParameters(final Map<String, String> statusParameters) {
            this.statusParameters = statusParameters;
            return this;
        }

        @JsonProperty
        public Builder bytesProtectedDataSize(final Long bytesProtectedDataSize) {
            this.bytesProtectedDataSize = bytesProtectedDataSize;
            return this;
        }


        /**
         * No validation is done, so an untouched builder produces an empty report, and merging an
         * empty report changes nothing.
         */
        public SessionProgressMetadata build() {
            return new SessionProgressMetadata(this);
        }
    }
}
