/*
 * Holds the compiled backup policy for one platform as an immutable value that Jackson reads and
 * writes as JSON. Deserialization goes through the nested Builder named by @JsonDeserialize. Its
 * setters copy incoming collections and dates, and build() hands the builder to the private
 * constructor, which copies each field across and passes OperationType.BACKUP to the parent.
 * Getters fill several unset values with defaults and return fresh list copies, so callers cannot
 * change a built policy's lists. Builder(EffectiveBackupPolicy) reads back through those getters,
 * which lets a caller derive a changed copy of an existing policy.
 */
package com.hp.cmx.model.policy.backup;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.metadata.ScheduleItem;
import com.hp.cmx.model.policy.ThreadConcurrencyType;
import com.hp.cmx.model.policy.compiled.CompiledBackupRule;
import com.hp.cmx.model.policy.compiled.EffectivePolicy;
import com.hp.cmx.model.policy.compiled.EffectivePolicyId;
import com.hp.cmx.model.policy.compiled.OperationType;
import com.hp.sync.configuration.Configuration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Immutable pojo for effective backup policy data.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = EffectiveBackupPolicy.Builder.class)
public final class EffectiveBackupPolicy extends EffectivePolicy<CompiledBackupRule> {

    /**
     * These defaults are public constants; the enabled-flag getters below return the literal true
     * rather than reading them.
     */
    public static final Integer DEFAULT_BACKUP_INTERVAL_MINUTES = 15;
    public static final Boolean DEFAULT_BACKUP_OVER_METERED = true;
    public static final Boolean DEFAULT_BACKUP_ENABLED_SMARTSCAN = true;
    public static final Boolean DEFAULT_BACKUP_ENABLED_DOWNLOAD = true;
    public static final Boolean DEFAULT_BACKUP_ENABLED_PREVIEW = true;
    public static final ThreadConcurrencyType DEFAULT_UPLOAD_THREAD_CONCURRENCY = ThreadConcurrencyType.STANDARD;
    public static final Integer NUM_UPLOAD_THREADS_STANDARD = 1;
    /**
     * Both configured values are read once, when the class is initialised, because they are
     * assigned to static final fields; later configuration changes do not reach them.
     */
    public static final Integer NUM_UPLOAD_THREADS_EXPRESS = Configuration.getIntProperty("policy.expressUploadThreadCount");
    public static final Integer HEARTBEAT_INTERVAL = Configuration.getIntProperty("policy.heartbeatInterval");


    /**
     * Each field holds what the builder had at build time; null means the value was never set, and
     * several getters below replace it with a default.
     */
    private final PlatformType platformType;
    private final Boolean backupOverMetered;
    private final Boolean enabledSmartScan;
    private final Boolean enabledDownload;
    private final Boolean enabledPreview;
    private final Integer uploadThreadCount;
    private final LocalityId localityId;
    private final List<String> skipDrives;
    private final String preBackUpScript;
    private final String postBackUpScript;
    private final List<ScheduleItem> schedules;
    private Boolean isDisabled;
    private final Integer heartbeatInterval;



    private EffectiveBackupPolicy(Builder builder) {
        // The operation type is fixed to BACKUP here, so this builder can only produce backup
        // policies.
        super(builder.effectivePolicyId, builder.policyTag, builder.rulesTag,
                OperationType.BACKUP, builder.compiledDate, builder.rules);
        platformType  = builder.platformType;
        backupOverMetered = builder.backupOverMetered;
        enabledSmartScan = builder.enabledSmartScan;
        enabledDownload = builder.enabledDownload;
        enabledPreview = builder.enabledPreview;
        uploadThreadCount = builder.uploadThreadCount;
        // Lists are taken by reference from the builder; later builder calls do not change them,
        // because the builder's collection setters assign a new list instead of adding to the old
        // one.
        skipDrives = builder.skipDrives;
        localityId = builder.localityId;
        preBackUpScript = builder.preBackUpScript;
        postBackUpScript = builder.postBackUpScript;
        schedules = builder.schedules;
        isDisabled = builder.isDisabled;
        heartbeatInterval = builder.heartbeatInterval;

    }

    @JsonProperty
    public PlatformType getPlatformType() {
        return platformType;
    }

    @JsonProperty
    public Boolean getBackupOverMetered() {
        // Unlike the enabled flags below, no default applies here: an unset value is returned as
        // null and, under NON_NULL, left out of the JSON.
        return backupOverMetered;
    }

    @JsonProperty
    public Boolean getEnabledSmartScan() {
        // An unset flag reads as true; for example, a builder that never calls enabledSmartScan
        // yields true here and in JSON output.
        return (enabledSmartScan == null) ? true : enabledSmartScan;
    }

    @JsonProperty
    public Boolean getEnabledDownload() {
        return (enabledDownload == null) ? true : enabledDownload;
    }

    @JsonProperty
    public Boolean getEnabledPreview() {
        return (enabledPreview == null) ? true : enabledPreview;
    }

    @JsonProperty
    public Integer getUploadThreadCount() {
        // Null falls back to NUM_UPLOAD_THREADS_STANDARD, so an unset count reads as 1.
        return (uploadThreadCount == null) ? NUM_UPLOAD_THREADS_STANDARD : uploadThreadCount;
    }

    @JsonProperty
    public LocalityId getLocalityId() {
        return localityId;
    }

    @JsonProperty
    public List<String> getSkipDrives() {
        // Returns a new list on every call, empty when unset, so this getter never returns null
        // and a caller's changes never reach the policy.
        return (skipDrives == null) ? new ArrayList<>() : new ArrayList<>(skipDrives);
    }

    @JsonProperty
    public String getPreBackUpScript() {
        return preBackUpScript;
    }

    @JsonProperty
    public String getPostBackUpScript() {
        return postBackUpScript;
    }

    @JsonProperty
    public List<ScheduleItem> getSchedules() {
        // Same copying as getSkipDrives: an unset schedule list reads as empty, never as null.
        return (schedules == null) ? new ArrayList<>() : new ArrayList<>(schedules);
    }

    @JsonProperty
    public Boolean getIsDisabled() {
        return isDisabled;
    }

    @JsonProperty
    public Integer getHeartbeatInterval() {
        // Falls back to the configured HEARTBEAT_INTERVAL when no interval was set on the builder.
        return (heartbeatInterval == null) ? HEARTBEAT_INTERVAL : heartbeatInterval;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        if (getClass() != other.getClass()) {
            return false;
        }

        final EffectiveBackupPolicy otherPolicy = (EffectiveBackupPolicy) other;

        // Identity is only the policy id, platform and policy tag, so two policies that differ in
        // rules, schedules, flags or scripts compare equal.
        return Objects.equal(this.effectivePolicyId, otherPolicy.effectivePolicyId)
                && Objects.equal(this.platformType, otherPolicy.platformType)
                && Objects.equal(this.policyTag, otherPolicy.policyTag);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal policies always produce
        // equal hash codes.
        return Objects.hashCode(this.effectivePolicyId, this.platformType,
                this.policyTag);
    }

    @Override
    public String toString() {
        // Prints only the identifying fields, not rules, schedules or flags.
        return Objects.toStringHelper(this)
                .add("effectivePolicyId", this.effectivePolicyId)
                .add("platformType", this.platformType)
                .add("policyTag", this.policyTag)
                .toString();
    }


    /**
     * Builder for immutable effective backup policy.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        /**
         * Every field starts null except platformType, and each setter returns this so calls can
         * be chained before build().
         */
        private EffectivePolicyId effectivePolicyId;
        private String policyTag;
        private String rulesTag;
        private Date compiledDate;
        /**
         * Starts as UNKNOWN so a builder that never sets a platform still yields a type; passing
         * null to platformType replaces it with null.
         */
        private PlatformType platformType = PlatformType.UNKNOWN;
        private Boolean backupOverMetered;
        private Boolean enabledSmartScan;
        private Boolean enabledDownload;
        private Boolean enabledPreview;
        private Integer uploadThreadCount;
        private List<String> skipDrives;
        private LocalityId localityId;
        private List<CompiledBackupRule> rules;
        private String preBackUpScript;
        private String postBackUpScript;
        private List<ScheduleItem> schedules;
        private Boolean isDisabled;
        private Integer heartbeatInterval;


        public Builder() { }

        /**
         * Fields are copied through the getters, so defaults become explicit values. For example,
         * a null uploadThreadCount is copied as 1, and null lists are copied as empty lists.
         */
        public Builder(EffectiveBackupPolicy policy) {
            this.effectivePolicyId = policy.getEffectivePolicyId();
            this.policyTag = policy.getPolicyTag();
            this.rulesTag = policy.getRulesTag();
            this.compiledDate = policy.getCompiledDate();
            // getPlatformType applies no default, so a policy built with a null platform copies as
            // null here rather than UNKNOWN.
            this.platformType = policy.getPlatformType();
            this.backupOverMetered = policy.getBackupOverMetered();
            this.enabledSmartScan = policy.getEnabledSmartScan();
            this.enabledDownload = policy.getEnabledDownload();
            this.enabledPreview = policy.getEnabledPreview();
            this.uploadThreadCount = policy.getUploadThreadCount();
            this.skipDrives = policy.getSkipDrives();
            this.localityId = policy.getLocalityId();
            this.rules = policy.getRules();
            this.preBackUpScript = policy.getPreBackUpScript();
            this.postBackUpScript = policy.getPostBackUpScript();
            this.schedules = policy.getSchedules();
            this.isDisabled = policy.getIsDisabled();
            this.heartbeatInterval = policy.getHeartbeatInterval();
        }


        @JsonProperty
        public Builder effectivePolicyId (EffectivePolicyId effectivePolicyId) {
            this.effectivePolicyId = effectivePolicyId;
            return this;
        }

        @JsonProperty
        public Builder policyTag (String policyTag) {
            this.policyTag = policyTag;
            return this;
        }

        @JsonProperty
        public Builder rulesTag (String rulesTag) {
            this.rulesTag = rulesTag;
            return this;
        }

        /**
         * Jackson ignores this setter, so a deserialized policy gets no compiled date unless code
         * sets one. The Date is copied so later changes to the caller's object do not reach the
         * policy, and null leaves any earlier value in place.
         */
        @JsonIgnore
        public Builder compiledDate (Date compiledDate) {
            if (compiledDate != null) {
                this.compiledDate = new Date(compiledDate.getTime());
            }
            return this;
        }

        @JsonProperty
        public Builder platformType(PlatformType platform) {
            this.platformType = platform;
            return this;
        }

        @JsonProperty
        public Builder backupOverMetered(Boolean backupOverMetered) {
            this.backupOverMetered = backupOverMetered;
            return this;
        }

        @JsonProperty
        public Builder enabledSmartScan(Boolean enabledSmartScan) {
            this.enabledSmartScan = enabledSmartScan;
            return this;
        }

        @JsonProperty
        public Builder enabledDownload(Boolean enabledDownload) {
            this.enabledDownload = enabledDownload;
            return this;
        }

        @JsonProperty
        public Builder enabledPreview(Boolean enabledPreview) {
            this.enabledPreview = enabledPreview;
            return this;
        }

        @JsonProperty
        public Builder uploadThreadCount(Integer uploadThreadCount) {
            this.uploadThreadCount = uploadThreadCount;
            return this;
        }

        @JsonProperty
        public Builder localityId(LocalityId localityId) {
            this.localityId = localityId;
            return this;
        }


        @JsonProperty
        public Builder skipDrives(Collection<String> skipDrives) {
            // A null argument is ignored and keeps the earlier value, so skipDrives(null) cannot
            // clear a list; any other collection is copied into a new ArrayList.
            if (skipDrives != null) {
                this.skipDrives = new ArrayList<>(skipDrives);
            }
            return this;
        }

        @JsonProperty
        public Builder rules(Collection<CompiledBackupRule> rules) {
            // Same null handling as skipDrives: null keeps the earlier rules, and any other
            // collection is copied.
            if (rules != null) {
                this.rules = new ArrayList<>(rules);
            }
            return this;
        }

        @JsonProperty
        public Builder preBackUpScript(String preBackUpScript) {
            this.preBackUpScript = preBackUpScript;
            return this;
        }

        @JsonProperty
        public Builder postBackUpScript(String postBackUpScript) {
            this.postBackUpScript = postBackUpScript;
            return this;
        }

        @JsonProperty
        public Builder schedules(Collection<ScheduleItem> schedules) {
            // Same null handling as skipDrives: null keeps the earlier schedules, and any other
            // collection is copied.
            if (schedules != null) {
                this.schedules = new ArrayList<>(schedules);
            }
            return this;
        }

        @JsonProperty
        public Builder isDisabled(Boolean isDisabled) {
            this.isDisabled = isDisabled;
            return this;
        }

        @JsonProperty
        public Builder heartbeatInterval(Integer heartbeatInterval) {
            this.heartbeatInterval = heartbeatInterval;
            return this;
        }

        /**
         * Each call creates a separate policy from the builder's current values, so one builder
         * can produce several policies.
         */
        public EffectiveBackupPolicy build() {
            return new EffectiveBackupPolicy(this);
        }
    }
}
