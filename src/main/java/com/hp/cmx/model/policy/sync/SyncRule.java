/*
 * Describes one rule of a sync policy: the files it covers, by filename patterns and extensions,
 * and the per-device permission scopes it grants. It is built through the nested Builder, which
 * Jackson also uses. The rule keeps its device scopes pointing back at it by writing its rule id
 * into each scope, both at construction when an id is known and again on every setRuleId call. A
 * null description is generated from the extension list on first read and stored.
 */
package com.hp.cmx.model.policy.sync;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.RevId;
import com.hp.cmx.model.policy.PolicyId;
import com.hp.cmx.model.policy.PolicyType;
import com.hp.cmx.model.policy.rules.PolicyRule;
import com.hp.cmx.model.policy.rules.PolicyRuleLockStatus;

import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.apache.commons.lang.StringUtils;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = SyncRule.Builder.class)
public final class SyncRule extends PolicyRule {

    /////////////////////////////////////////////////////
    // FIELD DECLARATIONS
    /////////////////////////////////////////////////////

    private final List<String> filenameRegexList;
    private final List<String> fileExtensionList;
    /**
     * Holds the actual SyncDeviceScope objects given to the builder (list copies are shallow), so
     * the parent-id injection below mutates those caller-visible scopes.
     */
    private final List<SyncDeviceScope> deviceScopes;


    /////////////////////////////////////////////////////
    // CONSTRUCTOR (private)
    /////////////////////////////////////////////////////

    private SyncRule(Builder builder) {
        super(builder.ruleId, builder.policyId, builder.policyRevId, PolicyType.SYNC,
                builder.ruleName,
                builder.sequenceNumber,
                builder.lockStatus);
        // No copying here because the builder already holds fresh lists: its setters copy their
        // arguments, and the copy constructor receives copies from the getters.
        this.filenameRegexList = builder.filenameRegexList;
        this.fileExtensionList = builder.fileExtensionList;
        this.deviceScopes = builder.deviceScopes;
        // inject the rule ID as parent in each scope
        // (notice that at this point this only happens if the rule ID is already specified)
        if (deviceScopes != null) {
            // Without a rule id yet, for example a rule that has not been stored, the scopes keep
            // whatever parent id they had until setRuleId is called.
            if (builder.ruleId != null) {
                for (SyncDeviceScope deviceScope : deviceScopes) {
                    deviceScope.setParentRuleId(builder.ruleId);
                }
            }
        }
    }

    /**
     * Joins the extensions with ", ", e.g. ["pdf", "docx"] gives "pdf, docx", while null or empty
     * gives "All file types". The result is cut to its first 255 characters, matching the 255
     * maximum declared on getDescription.
     */
    public static String generateDescription(List<String> fileExtensionList) {
        if (fileExtensionList == null || fileExtensionList.isEmpty()) {
            return "All file types";
        } else {
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            for (String fileExt : fileExtensionList) {
                if (!first) {
                    sb.append(", ");
                }
                sb.append(fileExt);
                first = false;
            }
            String joined = sb.toString();
            if (joined.length() > 255) {
                joined = joined.substring(0, 255);
                joined = StringUtils.abbreviate(joined, 255);
            }
            return joined;
        }
    }


    /////////////////////////////////////////////////////
    // METHOD OVERRIDES
    /////////////////////////////////////////////////////

    // override so we can maintain ruleId in all injected device scopes
    @Override
    public void setRuleId(Id ruleId) {
        // The base id is set first and the scopes after. A null id clears every scope's parent id,
        // and because scope equality and hashing use that id, scopes held in hash collections are
        // affected.
        super.setRuleId(ruleId);
        // inject the rule ID as parent in each scope
        if (deviceScopes != null) {
            for(SyncDeviceScope deviceScope : deviceScopes) {
                deviceScope.setParentRuleId(ruleId);
            }
        }
    }


    /////////////////////////////////////////////////////
    // PROPERTY ACCESSORS
    /////////////////////////////////////////////////////

    @Override
    @NotNull
    @Size(min = 0, max = 255)
    @JsonProperty
    public String getDescription() {

        // Generated only when null and then stored in the inherited field, so later calls return
        // the same string without rebuilding it.
        if (description == null) {
            // calculate on the fly
            description = generateDescription(fileExtensionList);
        }
        return description;
    }


    /**
     * Ignored both here and on the builder setter, so the filename regex list never crosses JSON
     * and can only be set from Java code.
     */
    @JsonIgnore
    public List<String> getFilenameRegexList() {
        // to maintain immutability
        if (filenameRegexList == null)
            return null;

        else
            return new ArrayList<String>(filenameRegexList);

    }

    /**
     * Serialized as fileExtList, the same name the builder accepts, so a rule read back from its
     * own JSON keeps its extensions.
     */
    @JsonProperty("fileExtList")
    public List<String> getFileExtensionList() {
        // to maintain immutability
        if (fileExtensionList == null)
            return null;

        else
            return new ArrayList<String>(fileExtensionList);

    }

    /**
     * The returned list is new, but its SyncDeviceScope elements are the rule's own objects, so
     * calling setParentRuleId on one changes the rule's scope.
     */
    @JsonProperty
    public List<SyncDeviceScope> getDeviceScopes() {
        // to maintain immutability
        if (deviceScopes == null)
            return null;

        else
            return new ArrayList<SyncDeviceScope>(deviceScopes);

    }


    /////////////////////////////////////////////////////
    // INNER CLASS: Builder
    /////////////////////////////////////////////////////

    // for easier Jackson deserialization
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {

        private Id ruleId;
        private PolicyId policyId;
        private RevId policyRevId;
        private String ruleName;
        /**
         * Boxed so that it stays null when never set, even though the setter only accepts an int.
         */
        private Integer sequenceNumber;
        /**
         * Remains UNKNOWN only if neither locked nor lockStatus is called; JSON input can yield
         * only LOCKED or UNLOCKED.
         */
        private PolicyRuleLockStatus lockStatus = PolicyRuleLockStatus.UNKNOWN;
        private List<String> filenameRegexList = null;
        private List<String> fileExtensionList = null;
        private List<SyncDeviceScope> deviceScopes = null;

        // Required empty constructor
        public Builder() {
        }

        // Copy constructor
        public Builder(SyncRule rule) {
            ruleId = rule.getRuleId();
            policyId = rule.getPolicyId();
            policyRevId = rule.getPolicyRevId();
            ruleName = rule.getRuleName();
            sequenceNumber = rule.getSequenceNumber();
            lockStatus = rule.getLockStatus();
            filenameRegexList = rule.getFilenameRegexList();
            fileExtensionList = rule.getFileExtensionList();
            // The getters return new lists, so the builder does not share lists with the source
            // rule, although the scope objects inside are shared.
            deviceScopes = rule.getDeviceScopes();
        }

        @JsonProperty
        public Builder ruleId(Id ruleId) {
            this.ruleId = ruleId;
            return this;
        }

        @NotNull
        @JsonProperty
        public Builder policyId(PolicyId policyId) {
            this.policyId = policyId;
            return this;
        }

        @NotNull
        @JsonProperty
        public Builder policyRevId(RevId policyRevId) {
            this.policyRevId = policyRevId;
            return this;
        }

        @JsonProperty
        public Builder ruleName(String ruleName) {
            this.ruleName = ruleName;
            return this;
        }

        /**
         * Read from the JSON property seqNum rather than sequenceNumber.
         */
        @JsonProperty("seqNum")
        public Builder sequenceNumber(int sequenceNumber) {
            this.sequenceNumber = sequenceNumber;
            return this;
        }

        @JsonProperty
        public Builder locked(boolean locked) {
            // A JSON value "locked": true maps to LOCKED and false to UNLOCKED.
            this.lockStatus = (locked ? PolicyRuleLockStatus.LOCKED : PolicyRuleLockStatus.UNLOCKED);
            return this;
        }

        @JsonIgnore
        public Builder lockStatus(PolicyRuleLockStatus lockStatus) {
            this.lockStatus = lockStatus;
            return this;
        }

        @JsonIgnore
        public Builder filenameRegexList(List<String> filenameRegexList) {
            if (filenameRegexList != null) {
                this.filenameRegexList = new ArrayList<String>(filenameRegexList);
            }
            return this;
        }

        @JsonProperty("fileExtList")
        public Builder fileExtensionList(List<String> fileExtensionList) {
            if (fileExtensionList != null) {
                this.fileExtensionList = new ArrayList<String>(fileExtensionList);
            }
            return this;
        }

        @JsonProperty
        public Builder deviceScopes(List<SyncDeviceScope> deviceScopes) {
            // A null list keeps the previous value; a non-null one is copied shallowly, keeping
            // order and sharing the scope objects.
            if (deviceScopes!= null) {
                this.deviceScopes = new ArrayList<SyncDeviceScope>(deviceScopes);
            }
            return this;
        }


        public SyncRule build() {
            // Building may overwrite the parent rule id on the supplied scopes, because the
            // constructor injects ruleId into each of them when it is set.
            return new SyncRule(this);
        }
    }
}
