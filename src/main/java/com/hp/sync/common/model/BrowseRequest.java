package com.hp.sync.common.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

import javax.validation.constraints.NotNull;

/**
 * <p>
 * Class holds data related to browse request.
 * </p>
 * 
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = BrowseRequest.Builder.class)

public class BrowseRequest {

    /**
     * Protected so subclasses such as ClientBrowseRequest can read them directly, as its toString
     * does.
     */
    protected Long pageSize;
    protected Long pageNum;
    protected String browsePath;
    protected String requestId;

    public BrowseRequest() {

    }

    /**
     * <p>
     * Constructor to create BrowseRequest Object.
     * </p>
     * 
     * @param builder
     */
    protected BrowseRequest(Builder builder) {
        pageSize = builder.pageSize;
        pageNum = builder.pageNum;
        browsePath = builder.browsePath;
        requestId = builder.requestId;
    }

    /**
     * Numbers of child files/folders to be returned in response.
     * 
     * @return
     */
    @NotNull
    @JsonProperty
    public Long getPageSize() {
        return pageSize;
    }

    /**
     * page number of the browse response. pageNum - 1 *pageSize, is number of elements to skip from the start element.
     * 
     * @return
     */
    @NotNull
    @JsonProperty
    public Long getPageNum() {
        // Example: pageNum 3 with pageSize 50 skips (3 - 1) * 50 = 100 elements.
        return pageNum;
    }

    /**
     * FullyQualifiedPath to the directory which user wants to browse. Each parent level to be separated by forward slash "/".
     * 
     * @return
     */
    @NotNull
    @JsonProperty
    public String getBrowsePath() {
        return browsePath;
    }

    /**
     * An Id which acts as a display string to identify the current request.
     * 
     * @return
     */
    @JsonProperty
    public String getRequestId() {
        return requestId;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        // Exact class match rather than instanceof, so a BrowseRequest never equals a
        // ClientBrowseRequest with the same fields.
        if (getClass() != other.getClass()) {
            return false;
        }
        BrowseRequest otherRequest = (BrowseRequest) other;
        return Objects.equal(this.pageSize, otherRequest.pageSize)
                && Objects.equal(this.pageNum, otherRequest.pageNum)
                && Objects.equal(this.browsePath, otherRequest.browsePath)
                && Objects.equal(this.requestId, otherRequest.requestId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(pageSize, pageNum, browsePath, requestId);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this).add("pageSize", pageSize).add("pageNum", pageNum)
                .add("browsePath", browsePath).add("requestId", requestId).toString();
    }

    /**
     * Self-typed so subclass builders get their own type back from the chained setters below; the
     * unchecked casts hold only when T is the builder's actual class.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder<T extends Builder> {
        private Long pageSize;
        private Long pageNum;
        private String browsePath;
        private String requestId;

        public Builder() {

        }

        public Builder(BrowseRequest browseRequest) {
            pageSize = browseRequest.pageSize;
            pageNum = browseRequest.pageNum;
            browsePath = browseRequest.browsePath;
            requestId = browseRequest.requestId;
        }

        @JsonProperty
        public T pageSize(Long pageSize) {
            this.pageSize = pageSize;
            return (T) this;
        }

        @JsonProperty
        public T pageNum(Long pageNum) {
            this.pageNum = pageNum;
            return (T) this;
        }

        @JsonProperty
        public T browsePath(String browsePath) {
            this.browsePath = browsePath;
            return (T) this;
        }

        @JsonProperty
        public T requestId(String requestId) {
            this.requestId = requestId;
            return (T) this;
        }

        /**
         * Always returns a plain BrowseRequest; a subclass builder must override this to keep its
         * own fields.
         */
        public BrowseRequest build() {
            return new BrowseRequest(this);
        }

    }
}
