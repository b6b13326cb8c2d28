/*
 * Holds the filters for a profile search on top of the shared QueryParams fields: parent node,
 * allowed node type IDs, a name, a sort order flag, a recursion flag and an ID to exclude.
 * Instances are filled only through the nested Builder, whose setters write straight into the
 * object being built. When serialized to JSON, null fields are omitted, and unknown properties are
 * ignored on reading.
 */
package com.hp.sync.admin.storage.search;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.QueryParams;

import java.util.ArrayList;

import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * Class to filter Profiles search
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
public final class ProfileQueryParams extends QueryParams {
    private Id parentId;
    /**
     * Validation requires at least one node type ID. The other filters are optional, and the two
     * booleans default to false when not set.
     */
    @NotEmpty @Size(min=1) private ArrayList<Integer> nodeTypeIds;
    private String name;
    private boolean sortOrder;
    private boolean recursive;
    private Id exclude;

    private ProfileQueryParams(){}

    public Id getParentId() {
        return parentId;
    }

    public ArrayList<Integer> getNodeTypeIds() {
        return nodeTypeIds;
    }

    public String getName() {
        return name;
    }

    public boolean getSortOrder() {
        return sortOrder;
    }

    public boolean getRecursive() {
        return this.recursive;
    }

    public Id getExclude() { return exclude; }

    public static class Builder extends QueryParams.Builder<ProfileQueryParams>
    {
        public Builder() {
            super(new ProfileQueryParams());
        }

        public Builder parentId(Id parentId) {
            // Each setter writes its field on the object returned by build() and returns this, so
            // calls can be chained in any order.
            build().parentId = parentId;
            return this;
        }

        public Builder nodeTypeIds(ArrayList<Integer> nodeTypeIds) {
            build().nodeTypeIds = nodeTypeIds;
            return this;
        }

        public Builder name(String name) {
            build().name = name;
            return this;
        }

        public Builder recursive(boolean recursive) {
            build().recursive = recursive;
            return this;
        }

        public Builder sortOrder(boolean sortOrder) {
            build().sortOrder = sortOrder;
            return this;
        }

        public Builder exclude(Id exclude) {
            build().exclude = exclude;
            return this;
        }
    }
}
