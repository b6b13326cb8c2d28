/*
 * Holds an immutable set of three values: an application URL, a URL suffix and an internal flag,
 * created only through the nested Builder. Jackson reads JSON by calling the Builder's annotated
 * setters and then build, writes it through the annotated getters, leaves out null strings and
 * skips unknown fields. equals, hashCode and toString all cover the same three fields.
 */
package com.hp.sync.access.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = AccessInformation.Builder.class)
public final class AccessInformation {

    private final String applicationUrl;
    private final String urlSuffix;
    /**
     * Defaults to false when the JSON lacks this field, because the Builder's boolean starts
     * false.
     */
    private final boolean internal;

    private AccessInformation(Builder builder) {
        applicationUrl = builder.applicationUrl;
        urlSuffix = builder.urlSuffix;
        internal = builder.internal;
    }

    @JsonProperty
    public String getUrlSuffix() {
        return urlSuffix;
    }

    @JsonProperty
    public String getApplicationUrl() {
        return applicationUrl;
    }

    @JsonProperty
    public boolean isInternal() {
        return internal;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        // Requires an exact class match; because the class is final, this works like an instanceof
        // test.
        if (this.getClass() != other.getClass()) {
            return false;
        }
        AccessInformation otherAccessInformation = (AccessInformation) other;
        // Objects.equal treats two null strings as equal, so instances built without a URL or
        // suffix can still compare equal; internal is boxed for the call.
        return Objects.equal(applicationUrl, otherAccessInformation.applicationUrl) &&
                Objects.equal(urlSuffix, otherAccessInformation.urlSuffix) &&
                Objects.equal(internal, otherAccessInformation.internal);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(applicationUrl, urlSuffix, internal);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("applicationUrl", applicationUrl)
                .add("urlSuffix", urlSuffix)
                .add("internal", internal)
                .toString();
    }

    /**
     * Mutable and reusable: build copies the current values into a new instance, so later setter
     * calls do not change objects already built.
     */
    public static class Builder {
        private String applicationUrl;
        private String urlSuffix;
        private boolean internal;

        public Builder() {
        }

        @JsonProperty
        public Builder applicationUrl(String applicationUrl) {
            this.applicationUrl = applicationUrl;
            return this;
        }

        @JsonProperty
        public Builder urlSuffix(String urlSuffix) {
            this.urlSuffix = urlSuffix;
            return this;
        }

        @JsonProperty
        public Builder internal(boolean internal) {
            this.internal = internal;
            return this;
        }

        /**
         * No field is checked, so an untouched Builder yields null strings and internal set to
         * false.
         */
        public AccessInformation build() {
            return new AccessInformation(this);
        }
    }
}
