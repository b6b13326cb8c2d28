package com.hp.cmx.model.policy.compiled;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.serializers.EffectivePolicyIdDeserializer;
import com.hp.cmx.model.serializers.EffectivePolicyIdSerializer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Class to define policy ID used to identify an effective policy.
 * 
 */
@JsonSerialize(using = EffectivePolicyIdSerializer.class)
@JsonDeserialize(using = EffectivePolicyIdDeserializer.class)
public final class EffectivePolicyId implements Comparable<EffectivePolicyId> {
    /**
     * Separates the numeric operation type code from the source node id in the string form.
     */
    private static final String DELIM = "_";

    private OperationType operationType;
    private Id sourceNodeId;

    /**
     * Regular constructor used to instantiate an EffectivePolicyId from two
     * parts.
     * 
     * @param operationType
     *            - the operation type to which this effective policy applies.
     * @param sourceNodeId
     *            - {@link Id} of the node to which the policy applies.
     * 
     */
    private EffectivePolicyId(OperationType operationType, Id sourceNodeId) {
        // Checked here as well so that every creation path, including fromString, enforces
        // non-null parts.
        Preconditions.checkNotNull(operationType, "operation type cannot be null.");
        Preconditions.checkNotNull(sourceNodeId, "source node Id cannot be null.");
        this.operationType = operationType;
        this.sourceNodeId = sourceNodeId;
    }

    /**
     * Creates a new {@link EffectivePolicyId} instance using the id parts.
     * 
     * @param operationType
     *            - the operation type to which this effective policy applies.
     * @param sourceNodeId
     *            - {@link Id} of the node to which the policy applies.
     * @return A new {@link EffectivePolicyId} instance.
     */
    public static EffectivePolicyId fromParts(OperationType operationType,
            Id sourceNodeId) {
        Preconditions.checkNotNull(operationType, "operation type cannot be null.");
        Preconditions.checkNotNull(sourceNodeId, "source node Id cannot be null.");
        return new EffectivePolicyId(operationType, sourceNodeId);
    }

    /**
     * Creates a new {@link EffectivePolicyId} instance using an existing id
     * string.
     * 
     * @param idString
     *            - The id string, in the format &lt;operationType&gt;_&lt;
     *            {@link Id}&gt;.
     * @return A new {@link EffectivePolicyId} instance.
     */
    public static EffectivePolicyId fromString(String idString) {
        Preconditions.checkArgument(StringUtils.isNotEmpty(idString),
                "idString is empty.");
        // For example, "2_12345" becomes SYNC_DOWNLOAD with the Id parsed from "12345".
        if (isValid(idString)) {
            OperationType operationType = parseOperationType(idString);
            Id sourceNodeId = parseSourceNode(idString);
            return new EffectivePolicyId(operationType, sourceNodeId);
        } else {
            throw new IllegalArgumentException(
                    "Failed to detect valid effective policy id");
        }
    }

    private static OperationType parseOperationType(String idString) {
        // Takes the text before the first "_". A code that parseInt cannot read throws
        // NumberFormatException, and an unmapped code makes fromValue throw.
        return OperationType.fromValue(Integer.parseInt(idString.substring(0,
                idString.indexOf(DELIM))));
    }

    private static Id parseSourceNode(String idString) {
        // Everything after the first "_" is passed to Id.fromString.
        return Id.fromString(idString.substring(idString.indexOf(DELIM)
                + DELIM.length()));
    }

    /**
     * @param idString
     *            - The id string in the format &lt;operationType&gt;_&lt;
     *            {@link Id}&gt;.
     * @return true if the id string specified is valid and false otherwise.
     */
    public static boolean isValid(String idString) {
        if (StringUtils.isEmpty(idString)) {
            return false;
        } else {
            // Both parts must be digits only. "9_1" matches the pattern but is still rejected
            // below, because 9 is no OperationType code.
            String pattern = "(\\d+)_(\\d+)";
            Pattern compiledPatter = Pattern.compile(pattern);
            Matcher matcher = compiledPatter.matcher(idString);
            if (!matcher.matches()) {
                return false;
            }
            // first part of the id string should be recognized as a valid operation type value
            try {
                // NumberFormatException extends IllegalArgumentException, so an oversized code
                // such as "99999999999_1" also returns false here.
                parseOperationType(idString);
                return true;
            } catch (IllegalArgumentException ex) {
                return false;
            }
        }
    }
    
    /**
     * @param effectivePolicyId
     *            - the {@link EffectivePolicyId} to check.
     * @return true if the effectivePolicyId specified is valid or is null and
     *         false otherwise.
     */
    public static boolean isValid(EffectivePolicyId effectivePolicyId) {
        // A null id counts as valid. A non-null id is checked through its string form, so its
        // source node id must print as digits.
        return (effectivePolicyId == null || isValid(effectivePolicyId
                .toString()));
    }

    /**
     * @return the operationType
     */
    public OperationType getOperationType() {
        return operationType;
    }

    /**
     * @return the sourceNodeId
     */
    public Id getSourceNodeId() {
        return sourceNodeId;
    }

    /**
     * @return this id represented as a string in the format
     *         &lt;operationType&gt;_&lt;{@link Id}&gt;.
     */
    @Override
    public String toString() {
        // This is the inverse of fromString. For example, SYNC_UPLOAD with source node id 42 gives
        // "1_42".
        return Integer.toString(this.operationType.getValue()) + DELIM
                + this.sourceNodeId.toString();
    }

    @Override
    public int compareTo(EffectivePolicyId other) {
        // first compare by operation type
        int diff = this.getOperationType().compareTo(other.getOperationType());
        if (diff != 0) {
            return diff;
        }

        // if the operation types are equal, then compare by sourceNodeId
        diff = this.getSourceNodeId().compareTo(other.getSourceNodeId());
        return diff;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (getClass() != other.getClass()) {
            return false;
        }

        EffectivePolicyId otherEffectivePolicyId = (EffectivePolicyId) other;

        // Both parts must match, consistent with compareTo returning 0.
        return Objects.equal(this.operationType,
                otherEffectivePolicyId.getOperationType())
                && Objects.equal(this.sourceNodeId,
                        otherEffectivePolicyId.sourceNodeId);

    }

    @Override
    public int hashCode() {
        // Hashes the same two parts that equals compares.
        return Objects.hashCode(this.operationType, this.sourceNodeId);

    }
}
