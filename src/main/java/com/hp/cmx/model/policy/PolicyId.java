/*
 * Identifies a policy by a long value held in Id, and Jackson reads and writes it through the
 * dedicated policy-id serializer and deserializer classes.
 */
package com.hp.cmx.model.policy;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.serializers.PolicyIdDeserializer;
import com.hp.cmx.model.serializers.PolicyIdSerializer;

@JsonSerialize(using = PolicyIdSerializer.class)
@JsonDeserialize(using = PolicyIdDeserializer.class)
public class PolicyId extends Id {
    
    public PolicyId(final long id) {
        super(id);
    }
    
    public PolicyId(final Id id) {
        super(id);
    }

    /**
     * Parses decimal text with Long.parseLong, so "42" gives id 42, while null, empty or
     * non-numeric text throws NumberFormatException.
     */
    public static PolicyId fromString(final String id) {
        return new PolicyId(Long.parseLong(id));
    }

    @Override
    public String toString() {
        return Long.toString(value());
    }
}
