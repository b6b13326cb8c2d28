/*
 * Pairs an item's state with its lease for storage in HBase, and Jackson builds it through the
 * Builder. Reading the state through getState attaches the lease to that state object first, so
 * callers and Jackson serialization both see a state that carries the lease. The state object is
 * shared, not copied, so this change is visible to anyone holding it.
 */
package com.hp.cmx.metadata.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

/**
 * Conflict entry as stored in HBase: asset state and asset lease.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = HBaseConflictEntry.Builder.class)
@JsonPropertyOrder({"state","least"})
public final class HBaseConflictEntry
{
    // Not final so that the private no-arg constructor can leave both fields null.
    private AssetState state;
    private AssetLease lease;

    private HBaseConflictEntry(final Builder builder)
    {
        state = builder.state;
        lease = builder.lease;

    }

    //No-arg constructor
    private HBaseConflictEntry()
    {
    }

    // Runs setLease on each call while a lease is present, which changes the shared state object;
    // with a lease present and no state, this call throws NullPointerException. getLease has no
    // such side effect.
    @JsonProperty
    public AssetState getState()
    {
        // Attach the lease to the state when it is read.
        if (lease != null)
        {
            state.setLease(lease);
        }
        return this.state;
    }

    @JsonProperty
    public AssetLease getLease()
    {
        return this.lease;
    }

    @Override
    public boolean equals(final Object other)
    {
        if (other == null)
        {
            return false;
        }

        if (this.getClass() != other.getClass())
        {
            return false;
        }

        final HBaseConflictEntry otherConflictEntry = (HBaseConflictEntry)other;

        // Both fields are compared null-safely, and because getState can mutate state, equality
        // may change after getState is called.
        return Objects.equal(state, otherConflictEntry.state)
               && Objects.equal(lease, otherConflictEntry.lease);

    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(this.state, this.lease);
    }

    @Override
    public String toString()
    {
        return Objects.toStringHelper(this)
                      .add("state", state)
                      .add("lease", lease)
                      .toString();
    }

    // Both fields start null; build() accepts a lease without a state, which later makes getState
    // fail.
    public static class Builder
    {
        private AssetState state;
        private AssetLease lease;

        @JsonProperty
        public Builder state(final AssetState state)
        {
            this.state = state;
            return this;
        }

        @JsonProperty
        public Builder lease(final AssetLease lease)
        {
            this.lease = lease;
            return this;
        }

        public HBaseConflictEntry build()
        {
            return new HBaseConflictEntry(this);
        }
    }
}
