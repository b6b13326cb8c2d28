/*
 * Carries the group, user status, sort-order flag and device-count flag for a user account search.
 * Instances come only from the nested Builder, because the constructor is private. Each Builder
 * setter writes one field on the object that build() returns and returns the builder for chaining.
 * Unset fields stay null.
 */
package com.hp.sync.reporting.search;

import com.hp.cmx.model.metadata.QueryParams;
import com.hp.cmx.model.metadata.UserStatus;

public final class UserAccountQueryParam extends QueryParams {

    private Boolean order;
    private String group;
    private UserStatus userStatus;
    /**
     * A Boolean rather than boolean, so null (never set) stays distinct from an explicit false.
     */
    private Boolean userDeviceCountFlag;

    private UserAccountQueryParam() {
        super();
    }

    public Boolean getOrder() {
        return order;
    }

    public String getGroup() {
        return group;
    }

    public UserStatus getUserStatus() {
        return userStatus;
    }

    public Boolean getUserDeviceCountFlag() {
        return userDeviceCountFlag;
    }

    public static class Builder extends QueryParams.Builder<UserAccountQueryParam> {
        public Builder() {
            super(new UserAccountQueryParam());
        }

        /**
         * Each setter assigns the private field on the object that build() returns and returns
         * this, so calls chain in any order.
         */
        public UserAccountQueryParam.Builder group(String group) {
            build().group = group;
            return this;
        }

        public UserAccountQueryParam.Builder order(Boolean order) {
            build().order = order;
            return this;
        }

        public UserAccountQueryParam.Builder userStatus(UserStatus userStatus) {
            build().userStatus = userStatus;
            return this;
        }

        public UserAccountQueryParam.Builder userDeviceCountFlag(Boolean userDeviceCountFlag) {
            build().userDeviceCountFlag = userDeviceCountFlag;
            return this;
        }
    }
}
