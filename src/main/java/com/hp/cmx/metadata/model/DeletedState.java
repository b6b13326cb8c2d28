/*
 * Holds the deletion record for an item: a status, a deletedWhen long and a revision id. Jackson
 * deserializes it through the nested Builder, and only the private constructor assigns the fields,
 * so values are fixed once build() runs. Unknown JSON properties are ignored, and a null status is
 * left out of the output, while the two longs are always written.
 */
package com.hp.cmx.metadata.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = DeletedState.Builder.class)
public final class DeletedState
{
    private DeleteStatus deleteStatus;
    private long deletedWhen;
    private long revId;

    private DeletedState(final Builder builder)
    {
        deletedWhen = builder.deletedWhen;
        deleteStatus = builder.deleteStatus;
        revId = builder.revId;
    }

    @JsonProperty()
    public DeleteStatus getDeleteStatus()
    { return deleteStatus; }

    @JsonProperty()
    public long getDeletedWhen()
    { return deletedWhen; }

    @JsonProperty()
    public long getRevId()
    { return revId; }

    @Override
    public boolean equals(final Object o)
    {
        if(this == o)
        {
            return true;
        }
        if(!(o instanceof DeletedState))
        {
            return false;
        }

        final DeletedState that = (DeletedState)o;

        // Compares the two longs first, then deleteStatus by identity with !=, and all three must
        // match for equality.
        if(deletedWhen != that.deletedWhen)
        {
            return false;
        }
        if(revId != that.revId)
        {
            return false;
        }
        if(deleteStatus != that.deleteStatus)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = deleteStatus != null ? deleteStatus.hashCode() : 0;
        // Folds each 64-bit long into 32 bits by XORing its high half into its low half, and a
        // null status contributes 0. Example: deletedWhen = 1L << 32 gives (1L << 32) ^ 1, which
        // casts to the int 1.
        result = 31 * result + (int)(deletedWhen ^ (deletedWhen >>> 32));
        result = 31 * result + (int)(revId ^ (revId >>> 32));
        return result;
    }

    @Override
    public String toString()
    {
        return "DeletedState{" +
               "deleteStatus=" + deleteStatus +
               ", deletedWhen=" + deletedWhen +
               ", revId=" + revId +
               '}';
    }

    /**
     * Unset longs stay 0 and an unset status stays null, so a JSON document missing a field builds
     * with those values.
     */
    public static class Builder
    {
        private DeleteStatus deleteStatus;
        private long deletedWhen;
        private long revId;

        @JsonProperty
        public Builder deleteStatus(final DeleteStatus deleteStatus)
        {
            this.deleteStatus = deleteStatus;
            return this;
        }

        @JsonProperty
        public Builder deletedWhen(final long deletedWhen)
        {
            this.deletedWhen = deletedWhen;
            return this;
        }

        @JsonProperty
        public Builder revId(final long revId)
        {
            this.revId = revId;
            return this;
        }

        /**
         * Copies the builder's current values into a new instance, so later setter calls on the
         * same builder do not change instances already built.
         */
        public DeletedState build()
        {
            return new DeletedState(this);
        }
    }
}
