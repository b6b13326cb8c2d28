/*
 * Adds a rulesChanged flag to the base browse response, and instances are created only through the
 * nested Builder. Jackson deserializes JSON by filling a Builder through its @JsonProperty setters
 * and then calling build. build passes the builder to the constructor, which lets the base
 * constructor copy the inherited fields and then copies the flag itself. Null fields are left out
 * of the output, and unknown JSON properties are ignored on both the class and the Builder.
 */
package com.hp.sync.common.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

import javax.validation.constraints.NotNull;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = ClientBrowseResponse.Builder.class)
public class ClientBrowseResponse extends BrowseResponse {

    private Boolean rulesChanged;

    public ClientBrowseResponse(Builder builder){
        super(builder);
        this.rulesChanged = builder.rulesChanged;
    }

    @NotNull
    @JsonProperty
    public Boolean getRulesChanged() {
        return rulesChanged;
    }

    @Override
    public boolean equals(Object other){
        if(other == null){
            return false;
        }
        // Comparing exact classes means a subclass instance is never equal to this one, even when
        // its fields match.
        if(getClass() != other.getClass()){
            return false;
        }
        ClientBrowseResponse otherBrowseResponse = (ClientBrowseResponse) other;
        // Both the flag and the base fields must match; Objects.equal treats two nulls as equal.
        return Objects.equal(this.rulesChanged, otherBrowseResponse.rulesChanged) && super.equals(other);
    }

    @Override
    public int hashCode(){
        return java.util.Objects.hash(super.hashCode(), rulesChanged);
    }

    @Override
    public String toString(){
        return Objects.toStringHelper(this)
                .add("statusCode", this.statusCode)
                .add("childNodes", this.childNodes)
                .add("rulesChanged", rulesChanged)
                .toString();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends  BrowseResponse.Builder<Builder>{
        private Boolean rulesChanged;

        public Builder() {
            super();
        }

        public Builder(ClientBrowseResponse browseResponse) {
            super(browseResponse);
            this.rulesChanged = browseResponse.rulesChanged;
        }

        @JsonProperty("rulesChanged")
        public Builder rulesChanged(Boolean rulesChanged) {
            this.rulesChanged = rulesChanged;
            return this;
        }

        @Override
        public ClientBrowseResponse build(){
            return new ClientBrowseResponse(this);
        }
    }
}
