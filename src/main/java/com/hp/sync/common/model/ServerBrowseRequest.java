/*
 * Describes a browse request sent to the server. BrowseRequest supplies the page size, page
 * number, browse path and request id, and this subclass adds the data source type, collector, data
 * host, requester and the resume point given by lastModifiedTime and lastReturnedChild. Jackson
 * reads it through the nested Builder, whose self-typed parent lets inherited setter calls keep
 * returning this Builder during a chain. Setters for three fields let an instance change after it
 * is built, and equals, hashCode and toString all cover the same ten fields.
 */
package com.hp.sync.common.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.Id;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;

import java.util.Date;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = ServerBrowseRequest.Builder.class)
public class ServerBrowseRequest extends BrowseRequest {

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder extends BrowseRequest.Builder<ServerBrowseRequest.Builder> {

        private String dataSourceType;
        private Collector collector;
        private Id dataHostId;
        private String requesterUserId;
        private Date lastModifiedTime;
        private String lastReturnedChild;

        public Builder() {
        }

        /**
         * Calls the parent copy constructor first for the inherited fields, then copies this
         * class's own fields by reference, including lastModifiedTime.
         */
        public Builder(ServerBrowseRequest serverBrowseRequest) {
            super(serverBrowseRequest);
            this.dataSourceType = serverBrowseRequest.dataSourceType;
            this.collector = serverBrowseRequest.collector;
            this.dataHostId = serverBrowseRequest.dataHostId;
            this.requesterUserId = serverBrowseRequest.requesterUserId;
            this.lastModifiedTime = serverBrowseRequest.lastModifiedTime;
            this.lastReturnedChild = serverBrowseRequest.lastReturnedChild;
        }

        @JsonProperty("dataSourceType")
        public Builder dataSourceType(String dataSourceType) {
            this.dataSourceType = dataSourceType;
            return this;
        }

        @JsonProperty
        public Builder collector(Collector collector) {
            // Null is skipped, so a JSON null or an explicit null can't clear a collector already
            // set; setCollector(null) is the way to clear it on a built request.
            if (collector != null) {
                this.collector = collector;
            }
            return this;
        }

        @JsonProperty("dataHostId")
        public Builder dataHostId(Id dataHostId) {
            this.dataHostId = dataHostId;
            return this;
        }

        @JsonProperty("requesterUserId")
        public Builder requesterUserId(String requesterUserId) {
            this.requesterUserId = requesterUserId;
            return this;
        }

        @JsonProperty("lastModifiedTime")
        public Builder lastModifiedTime(Date lastModifiedTime) {
            // Stores a copy and, like collector, skips null, so the last non-null time wins.
            // Example: lastModifiedTime(t1) followed by lastModifiedTime(null) keeps a copy of t1.
            if (lastModifiedTime != null) {
                this.lastModifiedTime = new Date(lastModifiedTime.getTime());
            }
            return this;
        }

        @JsonProperty("lastReturnedChild")
        public Builder lastReturnedChild(String lastReturnedChild) {
            this.lastReturnedChild = lastReturnedChild;
            return this;
        }

        @Override
        public ServerBrowseRequest build() {
            return new ServerBrowseRequest(this);
        }
    }

    private String dataSourceType;
    private Collector collector;
    private Id dataHostId;
    private String requesterUserId;
    /**
     * Protected, so subclasses and classes in this package can read it directly.
     */
    protected String lastReturnedChild;

    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    protected Date lastModifiedTime;

    /**
     * Leaves every field declared in this class null.
     */
    public ServerBrowseRequest() {
        super();
    }

    /**
     * Public, so it can be called directly with a Builder as well as through build.
     */
    public ServerBrowseRequest(ServerBrowseRequest.Builder builder) {
        super(builder);
        this.dataSourceType = builder.dataSourceType;
        this.collector = builder.collector;
        this.dataHostId = builder.dataHostId;
        this.requesterUserId = builder.requesterUserId;
        this.lastModifiedTime = builder.lastModifiedTime;
        this.lastReturnedChild = builder.lastReturnedChild;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        // Comparing classes rather than using instanceof means a subclass instance never equals a
        // plain ServerBrowseRequest with the same field values, which keeps equals symmetric.
        if (getClass() != other.getClass()) {
            return false;
        }
        ServerBrowseRequest otherRequest = (ServerBrowseRequest) other;

        // Compares the inherited pageSize, pageNum, browsePath and requestId together with the six
        // fields declared here.
        return Objects.equal(this.dataSourceType, otherRequest.dataSourceType)
                && Objects.equal(this.pageSize, otherRequest.pageSize)
                && Objects.equal(this.pageNum, otherRequest.pageNum)
                && Objects.equal(this.browsePath, otherRequest.browsePath)
                && Objects.equal(this.lastModifiedTime, otherRequest.lastModifiedTime)
                && Objects.equal(this.lastReturnedChild, otherRequest.lastReturnedChild)
                && Objects.equal(this.collector, otherRequest.collector)
                && Objects.equal(this.requestId, otherRequest.requestId)
                && Objects.equal(this.requesterUserId, otherRequest.requesterUserId)
                && Objects.equal(this.dataHostId, otherRequest.dataHostId);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal requests always get equal hash
        // codes. Because setDataSourceType, setCollector and setDataHostId change hashed fields, a
        // request used in a hash set or as a map key must not be changed through them.
        return Objects.hashCode(
                this.dataSourceType,
                this.pageSize,
                this.pageNum,
                this.browsePath,
                this.lastModifiedTime,
                this.lastReturnedChild,
                this.collector,
                this.requestId,
                this.requesterUserId,
                this.dataHostId);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("dataSourceType", this.dataSourceType)
                .add("pageSize", this.pageSize).add("pageNum", this.pageNum).add("browsePath", this.browsePath)
                .add("lastModifiedTime", this.lastModifiedTime)
                .add("lastReturnedChild", this.lastReturnedChild)
                .add("collector", this.collector)
                .add("requestId", this.requestId)
                .add("requesterUserId", this.requesterUserId)
                .add("dataHostId", this.dataHostId)
                .toString();
    }

    @JsonProperty("dataSourceType")
    public String getDataSourceType() {
        return dataSourceType;
    }

    /**
     * Changes a hashed field after construction; see hashCode about hashed collections.
     */
    public void setDataSourceType(String dataSourceType) {
        this.dataSourceType = dataSourceType;
    }
    @JsonProperty
    public Collector getCollector() {
        return this.collector;
    }

    public void setCollector(Collector collector) {
        this.collector = collector;
    }

    @JsonProperty("dataHostId")
    public Id getDataHostId() {
        return dataHostId;
    }

    public void setDataHostId(Id hostId) {
        this.dataHostId = hostId;
    }

    @JsonProperty("requesterUserId")
    public String getRequesterUserId() {
        return requesterUserId;
    }

    @JsonProperty("lastModifiedTime")
    public Date getLastModifiedTime() {
        if (this.lastModifiedTime == null) {
            return null;
        }
        // Returns a clone so the stored time can't be changed through the result; when no time was
        // set, null is returned.
        return (Date) this.lastModifiedTime.clone();
    }

    @JsonProperty("lastReturnedChild")
    public String getLastReturnedChild() {
        return this.lastReturnedChild;
    }
}
