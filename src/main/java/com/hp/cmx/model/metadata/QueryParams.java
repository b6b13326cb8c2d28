/*
 * Abstract holder of query settings: sort, paging, realms, a role id and device filters.
 * Subclasses inherit the getters. The generic Builder writes straight into the subclass instance
 * passed to its constructor and hands back that same instance from build. Builder and result
 * therefore share state, and setters called after build still change the returned object.
 */
package com.hp.cmx.model.metadata;

import java.util.Set;

public abstract class QueryParams {

    protected String sort;
    /**
     * Defaults to 0 when never set; the shown code gives no meaning to 0.
     */
    protected int limit;
    protected int skip;
    /**
     * Stored by reference, so the caller's set stays linked to these parameters.
     */
    protected Set<Id> realms;
    protected Id roleId;
    protected DeviceType type;
    protected DeviceStatus status;

    public String getSort() {
        return this.sort;
    }

    public int getLimit() {
        return this.limit;
    }

    public Id getRoleId() {
        return this.roleId;
    }

    public int getSkip() {
        return this.skip;
    }

    public Set<Id> getRealms() {
        return this.realms;
    }

    public DeviceType getDeviceType() {
        return this.type;
    }

    public DeviceStatus getDeviceStatus() {
        return this.status;
    }

    /**
     * P ties the builder to a concrete subclass, so build returns that subclass without a cast.
     */
    public static class Builder<P extends QueryParams> {

        private final P queryParams;

        public Builder(
            final P queryParams) {

            // The supplied instance is the object being built, not a template; it must not be
            // null, or the first setter throws NullPointerException.
            this.queryParams = queryParams;
        }

        public Builder<P> sort(final String sort) {

            this.queryParams.sort = sort;
            return this;
        }

        public Builder <P> roleId(final Id roleId) {

            this.queryParams.roleId = roleId;
            return this;
        }

        public Builder<P> limit(final int limit) {

            this.queryParams.limit = limit;
            return this;
        }

        public Builder<P> skip(final int skip) {

            this.queryParams.skip = skip;
            return this;
        }

        public Builder<P> realms(final Set<Id> realms) {

            this.queryParams.realms = realms;
            return this;
        }

        public Builder<P> type(final DeviceType type) {

            this.queryParams.type = type;
            return this;
        }

        public Builder<P> status(final DeviceStatus status) {

            this.queryParams.status = status;
            return this;
        }

        public P build() {

            // Returns the same instance each time, so calling build twice gives one shared object
            // and not two copies.
            return this.queryParams;
        }
    }
}
