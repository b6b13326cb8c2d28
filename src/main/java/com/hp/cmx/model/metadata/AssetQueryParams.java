/*
 * Carries the criteria for an asset search; an instance is filled once through the nested Builder
 * and then read through getters. Each Builder method writes straight into the object returned by
 * build() and returns the builder, so calls chain and the last call for a field wins. List
 * criteria are stored as immutable copies. The inherited limit and skip appear in toString, but
 * equals and hashCode ignore them, and they ignore orderAscending too. Jackson writes the getter
 * values, leaving out nulls and the two derived status checks.
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

/**
 * This model object holds the values to support the query parameters for
 * searching for assets. This is a read-only object that cannot be changed once
 * created.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
public final class AssetQueryParams extends QueryParams {
    /**
     * Sorting is ascending unless the Builder sets otherwise. The three boolean flags below start
     * false.
     */
    private boolean orderAscending = true;
    private Date modifiedWhenStart;
    private Date modifiedWhenEnd;
    /**
     * Each list criterion starts as an empty list and is replaced by an ImmutableList copy when
     * set through the Builder; the getters return whichever list is current.
     */
    private List<String> statusValues = Lists.newArrayList();
    private List<String> extensionValues = Lists.newArrayList();
    private List<String> nameValues = Lists.newArrayList();
    private List<Id> userValues = Lists.newArrayList();
    private List<Id> groupValues = Lists.newArrayList();
    /**
     * The size and date bounds, device, workspace type, scoped asset, as-of date and content all
     * stay null until the Builder sets them.
     */
    private Long sizeStart;
    private Long sizeEnd;
    private Id deviceId;
    private WorkspaceType workspaceType;
    private boolean allRevisions;
    private ScopedAssetId withinAsset;
    private boolean forceNoHits;
    private Date asof;
    private String content;

    /**
     * The constructor is private, so outside code obtains instances only through Builder.
     */
    private AssetQueryParams() {
    }

    public String getContent() {

        return content;
    }

    public boolean isForceNoHits() {
        return forceNoHits;
    }

    public ScopedAssetId getWithinAsset() {
        return withinAsset;
    }

    public boolean isAllRevisions() {
        return allRevisions;
    }

    public boolean getOrderAscending() {
        return orderAscending;
    }

    public Date getModifiedWhenStart() {
        return modifiedWhenStart;
    }

    public Date getModifiedWhenEnd() {
        return modifiedWhenEnd;
    }

    public Long getSizeStart() {
        return sizeStart;
    }

    public Long getSizeEnd() {
        return sizeEnd;
    }

    public List<String> getNameValues() {
        return nameValues;
    }

    public List<String> getExtensionValues() {
        return extensionValues;
    }

    public List<String> getStatusValues() {
        return statusValues;
    }

    public List<Id> getUserValues() {
        return userValues;
    }

    public List<Id> getGroupValues() {
        return groupValues;
    }

    public Id getDeviceId() {
        return deviceId;
    }

    public WorkspaceType getWorkspaceType() {
        return workspaceType;
    }

    public Date getAsOf() {
        return asof;
    }

    @JsonIgnore
    public boolean isActiveOnly() {
        // Returns true when statusValues is null or contains "ACTIVE". So ["ACTIVE", "DELETED"]
        // still returns true, while the default empty list returns false because it lacks
        // "ACTIVE".
        if (statusValues != null) {
            if (!statusValues.contains(AssetStatus.ACTIVE.name())) {
                return false;
            }
        }

        return true;
    }

    @JsonIgnore
    public boolean isDeletedOnly() {
        // Returns true whenever "DELETED" is present, even alongside other statuses. So ["ACTIVE",
        // "DELETED"] makes both this and isActiveOnly return true.
        if (statusValues != null) {
            if (statusValues.contains(AssetStatus.DELETED.name())) {
                return true;
            }
        }

        return false;
    }


    @Override
    public String toString() {
        // Unlike equals, this output includes orderAscending, limit and skip.
        return Objects.toStringHelper(this).add("statusValues", statusValues).add("orderAscending", orderAscending)
                .add("limit", limit).add("skip", skip)
                .add("sizeStart", sizeStart).add("sizeEnd", sizeEnd)
                .add("modifiedWhenStart", modifiedWhenStart).add("modifiedWhenEnd", modifiedWhenEnd)
                .add("extensionValues", extensionValues).add("nameValues", nameValues)
                .add("userValues", userValues).add("groupValues", groupValues).add("asOf", asof)
                .add("deviceId", deviceId).add("workspaceType", workspaceType).add("allRevisions", allRevisions)
                .add("withAsset", withinAsset).add("forceNoHits", forceNoHits)
                .add("content", content)
                .toString();

    }

    /**
     * Compares every criterion except orderAscending and the inherited limit and skip, so two
     * queries that differ only in sort order or paging are equal. The getClass check keeps other
     * QueryParams types from matching.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == null) {
            return false;
        }

        if (getClass() != other.getClass()) {
            return false;
        }
        final AssetQueryParams assetQueryParams = (AssetQueryParams) other;
        // Lists are compared element by element in order, so ["a", "b"] and ["b", "a"] do not
        // match.
        return Objects.equal(modifiedWhenStart, assetQueryParams.getModifiedWhenStart())
                && Objects.equal(modifiedWhenEnd, assetQueryParams.getModifiedWhenEnd())
                && Objects.equal(statusValues, assetQueryParams.statusValues)
                && Objects.equal(extensionValues, assetQueryParams.getExtensionValues())
                && Objects.equal(nameValues, assetQueryParams.getNameValues())
                && Objects.equal(userValues, assetQueryParams.getUserValues())
                && Objects.equal(groupValues, assetQueryParams.getGroupValues())
                && Objects.equal(sizeStart, assetQueryParams.getSizeStart())
                && Objects.equal(sizeEnd, assetQueryParams.getSizeEnd())
                && Objects.equal(deviceId, assetQueryParams.getDeviceId())
                && Objects.equal(workspaceType, assetQueryParams.getWorkspaceType())
                && Objects.equal(allRevisions, assetQueryParams.allRevisions)
                && Objects.equal(withinAsset, assetQueryParams.getWithinAsset())
                && Objects.equal(forceNoHits, assetQueryParams.forceNoHits)
                && Objects.equal(asof, assetQueryParams.getAsOf())
                && Objects.equal(content, assetQueryParams.getContent());
    }

    @Override
    public int hashCode() {
        // This hashes exactly the fields that equals compares, so equal objects get equal hashes.
        return Objects.hashCode(modifiedWhenStart, modifiedWhenEnd, statusValues, extensionValues,
                nameValues, userValues, groupValues, sizeStart, sizeEnd, deviceId, workspaceType, allRevisions, withinAsset, forceNoHits, asof, content);
    }

    /**
     * Each setter mutates the instance returned by build() and returns the same builder, so calls
     * chain, e.g. new Builder().sizeStart(10L).sizeEnd(20L).
     */
    public static class Builder extends QueryParams.Builder<AssetQueryParams> {
        public Builder() {
            super(new AssetQueryParams());
        }

        public Builder content(String content) {
            build().content = content;
            return this;
        }

        public Builder orderAscending(boolean orderAscending) {
            build().orderAscending = orderAscending;
            return this;
        }

        public Builder allRevisions(boolean allRevisions) {
            build().allRevisions = allRevisions;
            return this;
        }

        /**
         * range operator of modifiedWhen date property - bottom end of range
         *
         * @param start
         */
        public Builder modifiedWhenStart(Date start) {
            build().modifiedWhenStart = start;
            return this;
        }

        /**
         * range operator of modifiedWhen date property - top end of range
         *
         * @param end
         */
        public Builder modifiedWhenEnd(Date end) {
            build().modifiedWhenEnd = end;
            return this;
        }

        /**
         * range operator of size long property - bottom end of range
         *
         * @param start
         */
        public Builder sizeStart(Long start) {
            build().sizeStart = start;
            return this;
        }

        /**
         * range operator of size long property - top end of range
         *
         * @param end
         */
        public Builder sizeEnd(Long end) {
            build().sizeEnd = end;
            return this;
        }

        /**
         * search by asset status names
         *
         * @param statusValues
         */
        public Builder statusValues(List<String> statusValues) {
            // ImmutableList.copyOf snapshots the list, so later changes to the caller's list do
            // not reach the query. It throws NullPointerException for a null list or a null
            // element.
            build().statusValues = ImmutableList.copyOf(statusValues);
            return this;
        }

        /**
         * search by asset name
         *
         * @param nameValues
         */
        public Builder nameValues(List<String> nameValues) {
            // Same copy rule as statusValues: a snapshot, with nulls rejected.
            build().nameValues = ImmutableList.copyOf(nameValues);
            return this;
        }

        /**
         * search by extension names
         *
         * @param extensionValues
         */
        public Builder extensionValues(List<String> extensionValues) {
            build().extensionValues = ImmutableList.copyOf(extensionValues);
            return this;
        }

        /**
         * search by user ids
         *
         * @param userValues
         */
        public Builder userValues(List<Id> userValues) {
            // The list of Ids is copied the same way as the string lists.
            build().userValues = ImmutableList.copyOf(userValues);
            return this;
        }

        /**
         * search by group ids
         *
         * @param groupValues
         */
        public Builder groupValues(List<Id> groupValues) {
            build().groupValues = ImmutableList.copyOf(groupValues);
            return this;
        }

        public Builder deviceId(Id deviceId) {
            build().deviceId = deviceId;
            return this;
        }

        public Builder workspaceType(WorkspaceType workspaceType) {
            build().workspaceType = workspaceType;
            return this;
        }


        public Builder withinAsset(ScopedAssetId withinAsset) {
            build().withinAsset = withinAsset;
            return this;
        }

        public Builder forceNoHits(boolean force) {
            build().forceNoHits = force;
            return this;
        }

        /**
         * This stores into the field asof, which getAsOf returns and toString labels "asOf".
         */
        public Builder asOf(Date asOf) {
            build().asof = asOf;
            return this;
        }

    }
}
