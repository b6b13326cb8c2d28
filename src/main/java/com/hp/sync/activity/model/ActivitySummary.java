/*
 * Carries an immutable snapshot of activity figures: three counts and the date of the last share
 * policy change. Instances come only from the nested Builder, which Jackson also uses when reading
 * JSON; the date goes through JsonDateSerializer and JsonDateDeserializer instead of Jackson's
 * default Date handling. Counts are primitives, so they always appear in output and default to 0,
 * while the null-excluding rule can only drop the date. Equality, hash and string form use all
 * four fields.
 */
package com.hp.sync.activity.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Objects;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;

import java.util.Date;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = ActivitySummary.Builder.class)
public final class ActivitySummary {

    private final long sharesRequireActionCount;
    /**
     * Holds the Date the Builder passes in, which the Builder has already copied; it stays null
     * when no date was ever set.
     */
    private final Date lastSharePolicyChangeDate;
    private final long failedSharesCount;
    private final long restoreRequiresActionCount;

    private ActivitySummary(Builder builder) {
        sharesRequireActionCount = builder.sharesRequireActionCount;
        lastSharePolicyChangeDate = builder.lastSharePolicyChangeDate;
        failedSharesCount = builder.failedSharesCount;
        restoreRequiresActionCount = builder.restoreRequiresActionCount;
    }

    @JsonProperty
    public long getSharesRequireActionCount() {
        return sharesRequireActionCount;
    }

    @JsonProperty
    public long getRestoreRequiresActionCount() {
        return restoreRequiresActionCount;
    }

    @JsonProperty
    public long getfailedSharesCount() {
        return failedSharesCount;
    }

    /**
     * These annotations govern writing; reading goes through the Builder setter, which names the
     * same serializer and deserializer pair.
     */
    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    public Date getLastSharePolicyChangeDate() {
        return lastSharePolicyChangeDate;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (this.getClass() != other.getClass()) {
            return false;
        }
        ActivitySummary otherActivitySummary = (ActivitySummary) other;
        // Objects.equal boxes the long counts and compares Dates by value, so a null date equals
        // only another null date.
        return Objects.equal(sharesRequireActionCount,
                otherActivitySummary.sharesRequireActionCount) &&
                Objects.equal(lastSharePolicyChangeDate,
                        otherActivitySummary.lastSharePolicyChangeDate) &&
                Objects.equal(failedSharesCount,
                        otherActivitySummary.failedSharesCount) &&
                Objects.equal(restoreRequiresActionCount,
                        otherActivitySummary.restoreRequiresActionCount);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, which keeps the two consistent.
        return Objects.hashCode(sharesRequireActionCount, lastSharePolicyChangeDate,
                failedSharesCount, restoreRequiresActionCount);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("sharesRequireActionCount", sharesRequireActionCount)
                .add("lastSharePolicyChangeDate", lastSharePolicyChangeDate)
                .add("failedSharesCount", failedSharesCount)
                .add("restoreRequiresActionCount", restoreRequiresActionCount)
                .toString();
    }

    /**
     * Fields start at 0 and null, so a setter that is never called, or a count missing from the
     * JSON, leaves that default in the summary.
     */
    public static class Builder {
        private long sharesRequireActionCount;
        private Date lastSharePolicyChangeDate;
        private long failedSharesCount;
        private long restoreRequiresActionCount;

        public Builder() {
        }

        @JsonProperty
        public Builder sharesRequireActionCount(long sharesRequireActionCount) {
            this.sharesRequireActionCount = sharesRequireActionCount;
            return this;
        }

        @JsonProperty
        public Builder failedSharesCount(long failedSharesCount) {
            this.failedSharesCount = failedSharesCount;
            return this;
        }

        @JsonProperty
        @JsonSerialize(using = JsonDateSerializer.class)
        @JsonDeserialize(using = JsonDateDeserializer.class)
        public Builder lastSharePolicyChangeDate(Date lastSharePolicyChangeDate) {
            // A null argument is ignored rather than clearing the field: setting a date and then
            // calling this with null keeps the first date.
            if (lastSharePolicyChangeDate != null) {
                // Copies the millisecond value, so later changes to the caller's Date, such as
                // setTime, do not reach the builder or any summary built from it.
                this.lastSharePolicyChangeDate = new Date(lastSharePolicyChangeDate.getTime());
            }
            return this;
        }

        @JsonProperty
        public Builder restoreRequiresActionCount(long restoreRequiresActionCount) {
            this.restoreRequiresActionCount = restoreRequiresActionCount;
            return this;
        }

        /**
         * Each call makes a new summary from the current values, and the builder can still be
         * changed afterwards.
         */
        public ActivitySummary build() {
            return new ActivitySummary(this);
        }
    }
}
