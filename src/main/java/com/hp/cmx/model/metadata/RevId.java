/*
 * Numeric revision ids built on Id: parsed from decimal strings, started at 1 and advanced one
 * step at a time.
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.hp.cmx.model.serializers.RevIdDeserializer;
import com.hp.cmx.model.serializers.RevIdSerializer;

@JsonSerialize(using = RevIdSerializer.class)
@JsonDeserialize(using = RevIdDeserializer.class)
public class RevId extends Id {

    /**
     * Negative, so isValid rejects it.
     */
    public static final RevId NO_REVISION = new RevId(-1L);

    public RevId(long id) {
        super(id);
    }

    public RevId(Id anId) {
        super(anId);
    }

    public static RevId generate() {
        return new RevId(IdGenerator.newId());
    }

    public static RevId fromString(final String aRevId) {
        return new RevId(Long.parseLong(aRevId));
    }

    public static RevId initial() {
        return new RevId(1L);
    }

    public static boolean isValid(final String value) {
        try {
            // Null or non-numeric text makes Long.parseLong throw NumberFormatException, which is
            // reported as false.
            return RevId.isValid(RevId.fromString(value));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isValid(final RevId value) {
        if (value == null) {
            return true;
        }

        // Only negatives fail the check: 0 passes, -1 does not.
        return value.value() >= 0 && value.value() <= Long.MAX_VALUE;
    }

    public RevId nextRev() {
        // Long.MAX_VALUE + 1 wraps to Long.MIN_VALUE, which isValid rejects.
        return new RevId(this.value() + 1);
    }
}
