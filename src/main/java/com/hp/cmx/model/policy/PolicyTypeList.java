package com.hp.cmx.model.policy;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class PolicyTypeList {

    private List<PolicyType> policyTypes;

    public PolicyTypeList() {
        
    }

    /**
     * Keeps the builder's list, which the setter already copied.
     */
    private PolicyTypeList(final Builder builder) {
        this.policyTypes = builder.policyTypes;
    }
    
    /**
     * The policy types.
     *
     * @return a copy of the policy types, empty if none are set
     */
    @JsonProperty
    public List<PolicyType> getPolicyTypes() {
        if (policyTypes == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(policyTypes);
    }
    
    @Override
    public boolean equals(final Object other) {
        if (other == null) {
            return false;
        }
        if (this.getClass() != other.getClass()) {
            return false;
        }

        final PolicyTypeList otherPolicyTypeList = (PolicyTypeList) other;

        // Compares the getter copies, so a null list and an empty list are equal. For example, a
        // list built with no types equals one built from an empty collection.
        return Objects.equal(this.getPolicyTypes(), otherPolicyTypeList.getPolicyTypes());
    }

    @Override
    public int hashCode() {
        // Built from the getter, like equals, so null and empty lists hash alike.
        return Objects.hashCode(getPolicyTypes());
    }

    @Override
    public String toString() {
        // Uses the raw field, so a null list is omitted while an empty one prints as [].
        return Objects.toStringHelper(this)
            .omitNullValues()
            .add("policyTypes", policyTypes)
            .toString();
    }

    public static class Builder {

        private List<PolicyType> policyTypes;

        /**
         * Sets a copy of the policy types; a null value is ignored.
         *
         * @param policyTypes the policy types to set.
         * @return this builder
         */
        @JsonProperty
        public Builder policyTypes(Collection<PolicyType> policyTypes) {
            // A null argument leaves any earlier value in place.
            if (null != policyTypes) {
                this.policyTypes = new ArrayList<>(policyTypes);
            }
            return this;
        }

        /**
         * Builds an instance of the PolicyTypeList.
         *
         * @return the PolicyTypeList
         */
        public PolicyTypeList build() {
            return new PolicyTypeList(this);
        }
    }
}
