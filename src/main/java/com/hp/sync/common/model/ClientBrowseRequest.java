/*
 * Extends the browse request with the device id of the client to browse. Builder extends the base
 * builder with itself as the type parameter, so inherited setters such as pageSize return this
 * Builder and deviceId can follow in one chain. build() then passes the builder up to the base
 * constructor, which fills the four shared fields.
 */
package com.hp.sync.common.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.Id;

/**
 * <p>
 * Class holds data related to browse request.
 * </p>
 * 
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = ClientBrowseRequest.Builder.class)
public class ClientBrowseRequest extends BrowseRequest {

    private Id deviceId;

    /**
     * Leaves every field null, including the inherited ones.
     */
    public ClientBrowseRequest() {
        super();
    }

    public ClientBrowseRequest(Builder builder) {
        super(builder);
        this.deviceId = builder.deviceId;
    }

    /**
     * DeviceId of the client on which User wants to browse.
     * 
     * @return deviceId
     */
    @JsonProperty(value = "deviceId")
    public Id getDeviceId() {
        return deviceId;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (getClass() != other.getClass()) {
            return false;
        }
        ClientBrowseRequest otherRequest = (ClientBrowseRequest) other;
        // Checks deviceId first and then defers to the base equals, which repeats the class check
        // and compares the four shared fields.
        return Objects.equal(this.deviceId, otherRequest.deviceId) && super.equals(other);
    }

    @Override
    public int hashCode() {
        // Folds the base hash and deviceId into one value, matching the fields that equals
        // compares.
        return Objects.hashCode(super.hashCode(), deviceId);
    }

    @Override
    public String toString() {
        // Lists the inherited fields itself instead of calling the base toString, so a field added
        // to the base class must also be added here.
        return Objects.toStringHelper(this).add("pageSize", pageSize).add("pageNum", pageNum)
                .add("browsePath", browsePath).add("requestId", requestId).add("deviceId", deviceId).toString();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends BrowseRequest.Builder<Builder> {

        private Id deviceId;

        public Builder() {}

        public Builder(ClientBrowseRequest clientBrowseRequest) {
            super(clientBrowseRequest);
            this.deviceId = clientBrowseRequest.deviceId;
        }

        @JsonProperty(value = "deviceId")
        public Builder deviceId(Id deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        @Override
        public ClientBrowseRequest build() {
            return new ClientBrowseRequest(this);
        }
    }
}
