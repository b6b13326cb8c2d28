/*
 * Holds one audited response as an immutable value. The nested Builder creates it, and Jackson
 * converts it to and from JSON. Jackson deserializes by calling the Builder's annotated setters
 * and then build(), which hands the builder to the protected constructor. Serialization reads the
 * annotated getters, and the class-level NON_NULL setting drops null fields. The response date is
 * copied on the way in by the Builder and on the way out by the getter, so callers never hold the
 * stored Date.
 */
package com.hp.sync.auditing;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.Id;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;

import java.util.Date;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * Unknown JSON properties are skipped instead of failing deserialization.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = LynxResponse.Builder.class)
public class LynxResponse {
    private final Id requestId;
    private final Id customerId;
    private final Id userId;
    private final String targetId;
    private final Integer statusCode;
    private final String errorMessage;
    private final Date responseDate;
    private final AuditType auditType;

    /**
     * Takes every field from the builder as is, with no checks. Defaults such as Id.NONE and
     * AuditType.UNKNOWN come from the builder's initialisers, and responseDate is already a
     * private copy made by Builder.responseDate.
     */
    protected LynxResponse(Builder builder) {
        this.requestId = builder.requestId;
        this.customerId = builder.customerId;
        this.userId = builder.userId;
        this.targetId = builder.targetId;
        this.statusCode = builder.statusCode;
        this.errorMessage = builder.errorMessage;
        this.responseDate = builder.responseDate;
        this.auditType = builder.auditType;
    }

    @JsonProperty
    public Id getRequestId() {
        return this.requestId;
    }

    @JsonProperty
    public Id getCustomerId() {
        return this.customerId;
    }

    @JsonProperty
    public Id getUserId() {
        return this.userId;
    }
    
    @JsonProperty
    public String getTargetId() {
        return this.targetId;
    }

    @JsonProperty
    public Integer getStatusCode() {
        return this.statusCode;
    }

    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String getErrorMessage() {
        return this.errorMessage;
    }

    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    public Date getResponseDate() {
        // Returns a fresh copy, so a caller changing the Date cannot alter this object. Null stays
        // null and is then omitted from the JSON.
        if (this.responseDate == null) {
            return null;
        }
        return new Date(this.responseDate.getTime());
    }

    @NotEmpty
    @JsonProperty
    public AuditType getAuditType() {
        return this.auditType;
    }
    
    @Override
    public boolean equals(final Object other) {
        // The exact-class check means an instance of a subclass never equals a plain LynxResponse.
        // The constructor is protected and the class is not final, so subclasses are possible.
        if(other == null) {
            return false;
        }

        if(this.getClass() != other.getClass()) {
            return false;
        }

        LynxResponse otherResponse = (LynxResponse) other;

        // auditType is not compared, so two responses that differ only in audit type are equal.
        return Objects.equal(this.requestId, otherResponse.requestId) &&
                Objects.equal(this.customerId, otherResponse.customerId) &&
                Objects.equal(this.userId, otherResponse.userId) &&
                Objects.equal(this.targetId, otherResponse.targetId) &&
                Objects.equal(this.statusCode, otherResponse.statusCode) &&
                Objects.equal(this.errorMessage, otherResponse.errorMessage) &&
                Objects.equal(this.responseDate, otherResponse.responseDate);
    }

    /**
     * Hashes a subset of the fields that equals compares, leaving errorMessage out. Equal objects
     * still get equal hash codes, but responses that differ only in their message collide.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(this.requestId, this.customerId, this.userId,
                this.targetId, this.statusCode, this.responseDate);
    }

    /**
     * auditType is left out of the text.
     */
    @Override
    public String toString() {
        return Objects.toStringHelper(this)
        		.add("Request Id", this.requestId)
        		.add("Customer Id", this.customerId)
        		.add("User Id", this.userId)
                .add("Target Id", this.targetId)
                .add("Status Code", this.statusCode)
                .add("Error Message", this.errorMessage)
                .add("Response Date", this.responseDate)
                .toString();
    }


    /**
     * Ids default to Id.NONE, auditType to UNKNOWN, and everything else to null. A bare new
     * Builder().build() therefore serializes only the ids and the audit type.
     */
    public static class Builder {
        private Id requestId = Id.NONE;
        private Id customerId = Id.NONE;
        private Id userId = Id.NONE;
        private String targetId = null;
        private Integer statusCode;
        private String errorMessage;
        private Date responseDate;
        private AuditType auditType = AuditType.UNKNOWN;

        public Builder() {
        }

        /**
         * Reads the existing response through its getters, so the date arrives already copied. The
         * result can be changed and rebuilt without touching the original.
         */
        public Builder(LynxResponse response) {
            this.requestId = response.getRequestId();
            this.customerId = response.getCustomerId();
            this.userId = response.getUserId();
            this.targetId = response.getTargetId();
            this.statusCode = response.getStatusCode();
            this.errorMessage = response.getErrorMessage();
            this.responseDate = response.getResponseDate();
            this.auditType = response.getAuditType();
        }

        @JsonProperty
        public Builder requestId(final Id requestId) {
            this.requestId = requestId;
            return this;
        }

        @JsonProperty
        public Builder customerId(final Id customerId) {
            this.customerId = customerId;
            return this;
        }

        @JsonProperty
        public Builder userId(final Id userId) {
            this.userId = userId;
            return this;
        }
        
        @JsonProperty
        public Builder targetId(final String targetId) {
            this.targetId = targetId;
            return this;
        }

        /**
         * Takes a primitive int, so once set, statusCode cannot be reset to null through this
         * method. Only a fresh Builder leaves it null.
         */
        @JsonProperty
        public Builder statusCode(final int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        @JsonProperty
        public Builder errorMessage(final String errorMessage) {
            this.errorMessage = errorMessage;
            return this;
        }

        @JsonInclude(JsonInclude.Include.NON_NULL)
        @JsonSerialize(using = JsonDateSerializer.class)
        @JsonDeserialize(using=JsonDateDeserializer.class)
        @JsonProperty
        public Builder responseDate(final Date responseDate) {
            // A null argument is ignored instead of clearing the date, so
            // Builder(response).responseDate(null) keeps the copied date. A non-null Date is
            // copied, so later changes by the caller do not reach the built response.
            if(responseDate != null) {
                this.responseDate = new Date(responseDate.getTime());
            }
            return this;
        }

        @NotEmpty
        @JsonProperty
        public Builder auditType(final AuditType auditType) {
            this.auditType = auditType;
            return this;
        }

        /**
         * Jackson calls this method, the default build-method name, after applying all JSON
         * properties. Each call creates a new response.
         */
        public LynxResponse build() {
            return new LynxResponse(this);
        }
    }
}
