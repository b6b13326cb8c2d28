package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.serializers.IdDeserializer;
import com.hp.cmx.model.serializers.IdSerializer;

/**
 * A numeric identifier (a long). Its string form is the plain decimal value, the text fromString
 * parses.
 */
@JsonSerialize(using = IdSerializer.class)
@JsonDeserialize(using = IdDeserializer.class)
public class Id implements Comparable<Id> {

    /**
     * Id 0: no id. Kept non-negative so the hex forms of ChangeId and ScopedAssetId parse back.
     */
    public static final Id NONE = new Id(0L);

    private final long id;

    public Id(long id) {
        this.id = id;
    }

    public Id(Long id) {
        this.id = id;
    }

    public Id(Id anId) {
        this.id = anId.value();
    }

    /**
     * Throws NumberFormatException for text that is not a decimal long.
     */
    public static Id fromString(String id) {
        return new Id(Long.parseLong(id));
    }

    public long value() {
        return id;
    }

    @Override
    public String toString() {
        return Long.toString(id);
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (getClass() != other.getClass()) {
            return false;
        }
        return this.id == ((Id) other).id;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public int compareTo(Id other) {
        return Long.compare(this.id, other.id);
    }
}
