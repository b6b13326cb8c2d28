/*
 * Holds group search criteria (name, description, parent id and an order flag) on top of the
 * shared QueryParams fields. Values are set only through the nested Builder and read back through
 * getters.
 */
package com.hp.sync.group.search;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.QueryParams;

import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * When serialised, null fields are left out, and unknown JSON properties are ignored when the
 * object is read.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
public final class GroupQueryParams extends QueryParams {

    /**
     * These constraints take effect only when a Bean Validation validator runs on the object; the
     * Builder does not check them.
     */
    @NotEmpty
    @Size(min = 1)
    private String name;

    @NotEmpty
    @Size(min = 0)
    private String description;

    private Id parentId;

    /**
     * Being primitive, it defaults to false and is never dropped by the NON_NULL rule.
     */
    private boolean order;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Id getParent() {
        return parentId;
    }

    public boolean getOrder() {
        return order;
    }

    private GroupQueryParams() {
    }

    public static class Builder extends QueryParams.Builder<GroupQueryParams> {
        public Builder() {
            super(new GroupQueryParams());
        }

        public GroupQueryParams.Builder name(String name) {
            build().name = name;
            return this;
        }

        public GroupQueryParams.Builder description(String description) {
            build().description = description;
            return this;
        }

        public GroupQueryParams.Builder parent(Id parent) {
            build().parentId = parent;
            return this;
        }

        public GroupQueryParams.Builder order(boolean order) {
            build().order = order;
            return this;
        }
    }
}
