/*
 * Carries the filter criteria for a policy search, adding an applied-to group, name, status, order
 * flag, policy type and applied-to entity type to the fields inherited from QueryParams. Values
 * can only be read through getters. They are set through the nested Builder, whose setters each
 * write into the object obtained from build() and return the builder so calls can be chained.
 */
package com.hp.cmx.model.policy.search;

import com.hp.cmx.model.metadata.EntityType;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.QueryParams;
import com.hp.cmx.model.policy.PolicyStatus;
import com.hp.cmx.model.policy.PolicyType;

public final class PolicyQueryParams extends QueryParams {
    private Id appliedToGroup;
    private String name;
    private PolicyStatus status;
    private boolean order;
    private PolicyType policyType;
    private EntityType appliedToType;

    /**
     * Private, so new instances come from the Builder, which passes a fresh one to the
     * QueryParams.Builder constructor.
     */
    private PolicyQueryParams() {
    }

    public Id getAppliedToGroup() {
        return appliedToGroup;
    }

    public String getName() {
        return name;
    }

    public PolicyStatus getStatus() {
        return status;
    }

    public boolean isOrder() {
        return order;
    }

    public PolicyType getPolicyType() {
        return policyType;
    }

    public EntityType getAppliedToType() {
        return appliedToType;
    }

    public static class Builder extends QueryParams.Builder<PolicyQueryParams> {
        public Builder() {
            super(new PolicyQueryParams());
        }

        public Builder appliedToGroup(Id appliedToGroup) {
            // The builder keeps no values of its own; each setter assigns straight onto the object
            // build() returns, and a null argument simply stores null.
            build().appliedToGroup = appliedToGroup;
            return this;
        }

        public Builder name(String name) {
            build().name = name;
            return this;
        }

        public Builder status(PolicyStatus status) {
            build().status = status;
            return this;
        }

        public Builder order(boolean order) {
            build().order = order;
            return this;
        }

        public Builder policyType(PolicyType policyType) {
            build().policyType = policyType;
            return this;
        }

        public Builder appliedToType(EntityType appliedToType) {
            build().appliedToType = appliedToType;
            return this;
        }
    }
}
