/*
 * Holds the result of a browse: a status code and the child file/folder entries. Objects are made
 * through Builder, which Jackson also uses for reading JSON. childNodes(...) stores its own copy
 * of the given collection, while getChildNodes() hands back the stored list or, when none was set,
 * a fresh empty list.
 */
package com.hp.sync.common.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

/**
 * <p>
 * Class , The data transfer object for browse response.
 * </p>
 * 
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = BrowseResponse.Builder.class)
public class BrowseResponse {

    protected BrowseStatusCode statusCode;
    protected List<ChildNodes> childNodes;

    /**
     * Takes the builder's list reference without copying; whether that list is a fresh copy
     * depends on how the builder got it.
     */
    public BrowseResponse(Builder builder) {
        this.statusCode = builder.statusCode;
        this.childNodes = builder.childNodes;
    }

    /**
     * This will give you the status code from the response.
     * 
     * @return statusCode
     */
    @NotNull
    @JsonProperty
    public BrowseStatusCode getStatusCode() {
        return statusCode;
    }

    /**
     * Array of ChildNodes each representing a file/folder.
     * 
     * @return list of ChildNodes, empty if none are set.
     */
    @Valid
    @JsonProperty
    public List<ChildNodes> getChildNodes() {
        // A new empty list is returned each time the field is null, so adding to it does not
        // change this response.
        if (childNodes == null) {
            return new ArrayList<ChildNodes>();
        }
        return childNodes;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (getClass() != other.getClass()) {
            return false;
        }
        BrowseResponse otherResponse = (BrowseResponse) other;
        // Compares the raw list field, so a response built with an empty list is not equal to one
        // with no list, although both getters return an empty list.
        return Objects.equal(this.statusCode, otherResponse.statusCode)
                && Objects.equal(this.childNodes, otherResponse.childNodes);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(statusCode, childNodes);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this).add("statusCode", statusCode).add("childNodes", childNodes)
                .toString();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder<T extends Builder> {
        private BrowseStatusCode statusCode;
        private List<ChildNodes> childNodes;

        public Builder() {

        }

        /**
         * Shares the source's list reference rather than copying it.
         */
        public Builder(BrowseResponse browseResponse) {
            this.statusCode = browseResponse.statusCode;
            this.childNodes = browseResponse.childNodes;
        }

        @JsonProperty
        public T statusCode(BrowseStatusCode statusCode) {
            this.statusCode = statusCode;
            return (T) this;
        }

        /**
         * A null argument is ignored and keeps any list already set; otherwise the elements are
         * copied into a new ArrayList, so later changes to the caller's collection do not show up.
         */
        @JsonProperty
        public T childNodes(final Collection<ChildNodes> childNodes) {
            if (childNodes != null) {
                this.childNodes = new ArrayList<ChildNodes>(childNodes);
            }
            return (T) this;
        }

        public BrowseResponse build() {
            return new BrowseResponse(this);
        }
    }

}
