/*
 * Holds the stored details of one session: its id, revision, state and status, start and end
 * times, storage device, progress counters, transfer rate, status code and status parameters.
 * Instances come only from the nested Builder. The Builder can be filled through its setters,
 * copied from an existing instance, or updated with the non-null fields of a
 * SessionProgressMetadata through setUpdateSession. build() refuses to produce an instance whose
 * id, revision, state or status is null. Jackson reads JSON through that same Builder and writes
 * JSON through the annotated getters. When writing, it drops null values and drops a status of
 * UNKNOWN.
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.annotations.RevIdAnnotation;
import com.hp.cmx.model.serializers.RevIdDeserializer;
import com.hp.cmx.model.serializers.RevIdSerializer;
import com.hp.cmx.model.serializers.StorageDeviceIdDeserializer;
import com.hp.cmx.model.serializers.StorageDeviceIdSerializer;
import com.hp.sync.exceptions.CoreException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;
import com.hp.sync.util.MessageCodeManager;

import java.util.Date;
import java.util.Map;

/**
 * SessionMetadata represents metadata of the session/stats records for a given
 * {@link Id}.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = SessionMetadata.Builder.class)
public final class SessionMetadata {

    /**
     * Required member: build() throws if this is null, and the same holds for revId, sessionState
     * and sessionStatus.
     */
    private final Id sessionId;
    private final SessionStatus sessionStatus;
    private final SessionState sessionState;

    /**
     * Kept private as given; the getters hand out fresh Date copies, so callers cannot change the
     * stored instants through them.
     */
    private final Date startTime;
    private final Date endTime;
    private final RevId revId;
    private final StorageDeviceId storageDeviceId;
    /**
     * A no-arg Builder starts these counters and the rate at zero, so they are non-null unless a
     * caller sets them to null explicitly.
     */
    private final Long bytesCompleted;
    private final Long bytesPlanned;
    private final Long objectsCompleted;
    private final Long objectsPlanned;
    private final Double dataTxRate;
    private final String statusCode;
    private final Long bytesProtectedDataSize;
    /**
     * Stored as the reference the Builder held, with no copy taken here.
     */
    private final Map<String, String> statusParameters;

    /**
     * Called only from Builder.build(), after it has checked the four required members.
     */
    private SessionMetadata (Builder builder) {
        this.sessionId = builder.sessionId;
        this.sessionStatus = builder.sessionStatus;
        this.sessionState = builder.sessionState;
        this.startTime = builder.startTime;
        this.endTime = builder.endTime;
        this.revId = builder.revId;
        this.storageDeviceId = builder.storageDeviceId;
        this.bytesCompleted = builder.bytesCompleted;
        this.bytesPlanned = builder.bytesPlanned;
        this.objectsCompleted = builder.objectsCompleted;
        this.objectsPlanned = builder.objectsPlanned;
        this.dataTxRate = builder.dataTxRate;
        this.statusCode = builder.statusCode;
        this.bytesProtectedDataSize = builder.bytesProtectedDataSize;
        this.statusParameters = builder.statusParameters;
    }

    @JsonProperty
    public Id getSessionId() {
        return sessionId;
    }

    public SessionStatus getSessionStatus() {
        return sessionStatus;
    }

    /**
     * Provides the JSON value for the sessionStatus key. Null or UNKNOWN yields null, which the
     * class-level NON_NULL rule omits from output; for example, a session built without a status
     * writes no sessionStatus key at all, while FAILED is written.
     */
    @JsonProperty("sessionStatus")
    public SessionStatus serializeValueForSessionStatus() {
        if (null != sessionStatus && SessionStatus.UNKNOWN.compareTo(sessionStatus) != 0) {
            return sessionStatus;
        }
        return null;
    }

    @JsonProperty
    public SessionState getSessionState() {
        return sessionState;
    }

    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    public Date getStartTime() {
        // A missing start time stays null, and NON_NULL then leaves the key out of the JSON.
        if (this.startTime == null) {
            return null;
        }
        // Returns a new Date with the same millisecond value, so mutating the result leaves this
        // object's stored time untouched.
        return new Date(this.startTime.getTime());
    }

    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    public Date getEndTime() {
        if (this.endTime == null) {
            return null;
        }
        return new Date(this.endTime.getTime());
    }

    @JsonProperty
    @RevIdAnnotation
    @JsonSerialize(using = RevIdSerializer.class)
    @JsonDeserialize(using = RevIdDeserializer.class)
    public RevId getRevId() {
        return revId;
    }

    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonSerialize(using = StorageDeviceIdSerializer.class)
    @JsonDeserialize(using = StorageDeviceIdDeserializer.class)
    public StorageDeviceId getStorageDeviceId() {
        return storageDeviceId;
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
    public Long getbytesProtectedDataSize() {
        return bytesProtectedDataSize;
    }

    @Override
    public String toString() {
        // Lists every field, including those that equals ignores, so two equal instances can still
        // print differently.
        return Objects.toStringHelper(this)
            .add("sessionId", sessionId)
            .add("sessionStatus", sessionStatus)
            .add("storageDeviceId", storageDeviceId)
            .add("sessionState", sessionState)
            .add("startTime", startTime)
            .add("endTime", endTime)
            .add("revId", revId)
            .add("bytesCompleted", bytesCompleted)
            .add("bytesPlanned", bytesPlanned)
            .add("objectsCompleted", objectsCompleted)
            .add("objectsPlanned", objectsPlanned)
            .add("dataTxRate", dataTxRate)
            .add("statusCode", statusCode)
            .add("bytesprotectedDataSize", bytesProtectedDataSize)
            .add("statusParameters", statusParameters)
            .toString();
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        // Compares exact runtime classes, so only another SessionMetadata can be equal, never a
        // different type.
        if (getClass() != other.getClass()) {
            return false;
        }
        final SessionMetadata otherSessionMetadata = (SessionMetadata) other;
        // Equality covers id, state, start and end times, revision, the four counters, rate and
        // protected data size. sessionStatus, storageDeviceId, statusCode and statusParameters are
        // not compared, so instances that differ only in those fields count as equal.
        return Objects.equal(this.sessionId, otherSessionMetadata.sessionId) &&
               Objects.equal(this.sessionState, otherSessionMetadata.sessionState) &&
               Objects.equal(this.startTime, otherSessionMetadata.startTime) &&
               Objects.equal(this.endTime, otherSessionMetadata.endTime) &&
               Objects.equal(this.revId, otherSessionMetadata.revId) &&
               Objects.equal(this.bytesCompleted, otherSessionMetadata.bytesCompleted) &&
               Objects.equal(this.bytesPlanned, otherSessionMetadata.bytesPlanned) &&
               Objects.equal(this.objectsCompleted, otherSessionMetadata.objectsCompleted) &&
               Objects.equal(this.objectsPlanned, otherSessionMetadata.objectsPlanned) &&
               Objects.equal(this.dataTxRate, otherSessionMetadata.dataTxRate) &&
               Objects.equal(this.bytesProtectedDataSize, otherSessionMetadata.bytesProtectedDataSize);
    }

    @Override
    public int hashCode() {
        // Every field hashed here is also compared by equals, so equal instances always produce
        // equal hash codes.
        return Objects.hashCode(
            sessionId,
            revId,
            sessionState,
            startTime,
            endTime,
            revId,
            bytesCompleted,
            bytesPlanned,
            objectsCompleted,
            objectsPlanned,
            dataTxRate,
            bytesProtectedDataSize
            );
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {

        private Id sessionId;
        /**
         * Status and state default to UNKNOWN, so build() accepts a builder that never set them;
         * an UNKNOWN status is then left out of the JSON.
         */
        private SessionStatus sessionStatus = SessionStatus.UNKNOWN;
        private SessionState sessionState = SessionState.UNKNOWN;
        private Date startTime;
        private Date endTime;
        private RevId revId;
        private StorageDeviceId storageDeviceId;
        private Long bytesCompleted;
        private Long bytesPlanned;
        private Long objectsCompleted;
        private Long objectsPlanned;
        private Long bytesProtectedDataSize;
        private Double dataTxRate;
        private String statusCode;
        private Map<String, String> statusParameters;

        /**
         * Because of these defaults, JSON lacking the counter keys yields 0 and 0.0 rather than
         * null. The id, revision, times and device start out null.
         */
        public Builder() {
            bytesCompleted = 0L;
            bytesPlanned = 0L;
            objectsCompleted = 0L;
            objectsPlanned = 0L;
            bytesProtectedDataSize = 0L;
            dataTxRate = 0.0;
            statusCode = null;
            statusParameters = null;
        }

        /**
         * Copies every field reference from an existing instance so that selected values can be
         * replaced. The source instance is left unchanged, because it keeps its own final fields.
         */
        public Builder(final SessionMetadata session) {
            sessionId = session.sessionId;
            sessionStatus = session.sessionStatus;
            sessionState = session.sessionState;
            startTime = session.startTime;
            endTime = session.endTime;
            revId = session.revId;
            storageDeviceId = session.storageDeviceId;
            bytesCompleted = session.bytesCompleted;
            bytesPlanned = session.bytesPlanned;
            objectsCompleted = session.objectsCompleted;
            objectsPlanned = session.objectsPlanned;
            dataTxRate = session.dataTxRate;
            statusCode = session.statusCode;
            bytesProtectedDataSize = session.bytesProtectedDataSize;
            statusParameters = session.statusParameters;
        }

        @JsonProperty
        public Builder sessionId(final Id sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        @JsonProperty
        public Builder sessionStatus(final SessionStatus sessionStatus) {
            this.sessionStatus = sessionStatus;
            return this;
        }

        @JsonProperty
        public Builder sessionState(final SessionState sessionState) {
            this.sessionState = sessionState;
            return this;
        }

        @JsonInclude(JsonInclude.Include.NON_NULL)
        @JsonSerialize(using = JsonDateSerializer.class)
        @JsonDeserialize(using = JsonDateDeserializer.class)
        @JsonProperty
        public Builder startTime(final Date startTime) {
            // A null argument is ignored rather than clearing the time, so a start time set
            // earlier survives startTime(null). A non-null value is copied, so the caller's Date
            // can change afterwards without effect.
            if (startTime != null) {
                this.startTime = new Date(startTime.getTime());
            }
            return this;
        }

        @JsonInclude(JsonInclude.Include.NON_NULL)
        @JsonSerialize(using = JsonDateSerializer.class)
        @JsonDeserialize(using = JsonDateDeserializer.class)
        @JsonProperty
        public Builder endTime(final Date endTime) {
            // Same rule as startTime: null leaves any earlier end time in place, and a non-null
            // value is stored as a copy.
            if (endTime != null) {
                this.endTime = new Date(endTime.getTime());
            }
            return this;
        }

        @JsonProperty
        @RevIdAnnotation
        @JsonSerialize(using = RevIdSerializer.class)
        @JsonDeserialize(using = RevIdDeserializer.class)
        public Builder revId(final RevId revId) {
            this.revId = revId;
            return this;
        }

        @JsonProperty
        @JsonSerialize(using = StorageDeviceIdSerializer.class)
        @JsonDeserialize(using = StorageDeviceIdDeserializer.class)
        public Builder storageDeviceId(final StorageDeviceId storageDeviceId) {
            this.storageDeviceId = storageDeviceId;
            return this;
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
        public Builder bytesProtectedDataSize(final Long bytesProtectedDataSize) {
            this.bytesProtectedDataSize = bytesProtectedDataSize;
            return this;
        }

        @JsonIgnore
        public Builder setUpdateSession(final SessionProgressMetadata sessionProgressMetadata) {
            if (sessionProgressMetadata.getBytesCompleted() != null) {
                bytesCompleted = sessionProgressMetadata.getBytesCompleted();
            }

            if (sessionProgressMetadata.getBytesPlanned() != null) {
                bytesPlanned = sessionProgressMetadata.getBytesPlanned();
            }

            if (sessionProgressMetadata.getObjectsCompleted() != null) {
                objectsCompleted = sessionProgressMetadata.getObjectsCompleted();
            }

            if (sessionProgressMetadata.getObjectsPlanned() != null) {
                objectsPlanned = sessionProgressMetadata.getObjectsPlanned();
            }

            if (sessionProgressMetadata.getDataTxRate() != null) {
                dataTxRate = sessionProgressMetadata.getDataTxRate();
            }

            if (sessionProgressMetadata.getStatusCode() != null) {
                statusCode = sessionProgressMetadata.getStatusCode();
            }

            if(sessionProgressMetadata.getBytesProtectedDataSize() != null) {
               bytesProtectedDataSize = sessionProgressMetadata.getBytesProtectedDataSize();
            }

            // Takes the update's map reference itself; no entries are merged with any map already
            // held.
            if (sessionProgressMetadata.getStatusParameters() != null) {
                statusParameters = sessionProgressMetadata.getStatusParameters();
            }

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

        /**
         * Validates the required members and constructs the instance. The checks run in a fixed
         * order, and only the first missing member is reported. For example, new
         * Builder().sessionId(id).build() fails on RevId, since revId has no default. State and
         * status fail only when they have been explicitly set to null, because both default to
         * UNKNOWN.
         */
        public SessionMetadata build() {
            if (null == sessionId) {
                ISyncLogger logger = LogManager.getLogger(SessionMetadata.class);
                // Logs the message looked up for the code together with the member name, then
                // throws a CoreException carrying that same code and name.
                logger.error(MessageCodeManager.getString(CoreMessageCode.SessionMetadataNullInRequiredMember),"SessionId");
                throw new CoreException(CoreMessageCode.SessionMetadataNullInRequiredMember, new String[]{"SessionId"});
            }

            if (null == revId) {
                ISyncLogger logger = LogManager.getLogger(SessionMetadata.class);
                logger.error(MessageCodeManager.getString(CoreMessageCode.SessionMetadataNullInRequiredMember),"RevId");
                throw new CoreException(CoreMessageCode.SessionMetadataNullInRequiredMember, new String[]{"RevId"});
            }

            if (null == sessionState) {
                ISyncLogger logger = LogManager.getLogger(SessionMetadata.class);
                logger.error(MessageCodeManager.getString(CoreMessageCode.SessionMetadataNullInRequiredMember),"SessionState");
                throw new CoreException(CoreMessageCode.SessionMetadataNullInRequiredMember, new String[]{"SessionState"});
            }

            if (null == sessionStatus) {
                ISyncLogger logger = LogManager.getLogger(SessionMetadata.class);
                logger.error(MessageCodeManager.getString(CoreMessageCode.SessionMetadataNullInRequiredMember),"SessionStatus");
                throw new CoreException(CoreMessageCode.SessionMetadataNullInRequiredMember, new String[]{"SessionStatus"});
            }

            return new SessionMetadata(this);
        }
    }
}
