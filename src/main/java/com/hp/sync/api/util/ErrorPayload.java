/*
 * Immutable error body for API responses, written by Jackson with null fields left out. It is read
 * back through Builder, whose @JsonProperty setters Jackson calls before build(). The direct
 * constructors store a status as its enum name and leave requestName null, so only the builder
 * path can set it.
 */
package com.hp.sync.api.util;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

import javax.ws.rs.core.Response;

/**
 * ErrorPayload DTO
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = ErrorPayload.Builder.class)
public class ErrorPayload {
    private final String errorMsg;

    private final String messageCode;

    /**
     * Holds a status name such as "NOT_FOUND", not the numeric code.
     */
    private final String httpStatus;

    private final String requestName;

    public ErrorPayload(String errorMsg, String messageCode) {
        // With no status given, the payload reports INTERNAL_SERVER_ERROR.
        this.httpStatus = Response.Status.INTERNAL_SERVER_ERROR.name();
        this.errorMsg = errorMsg;
        this.messageCode = messageCode;
        this.requestName = null;
    }

    public ErrorPayload(String errorMsg, Response.Status httpStatus, String messageCode) {
        this.httpStatus = httpStatus.name();
        this.errorMsg = errorMsg;
        this.messageCode = messageCode;
        this.requestName = null;
    }

    public ErrorPayload(String errorMsg, int httpStatusCode, String messageCode) {
        // A code with a matching ClientResponse.Status gives its name, e.g. 404 gives "NOT_FOUND";
        // any other code is stored as its digits.
        this.httpStatus = HttpStatusHelper.getHttpStatusName(httpStatusCode);
        this.errorMsg = errorMsg;
        this.messageCode = messageCode;
        this.requestName = null;
    }

    /**
     * Copies the builder's values as they stand; fields never set stay null and are then left out
     * of the JSON.
     */
    public ErrorPayload(ErrorPayload.Builder errorPayload) {
        this.httpStatus = errorPayload.httpStatus;
        this.errorMsg = errorPayload.errorMsg;
        this.messageCode = errorPayload.messageCode;
        this.requestName = errorPayload.requestName;
    }
/*
* GETTERS
*/
    @JsonProperty
    public String getErrorMsg() {
        return errorMsg;
    }

    @JsonProperty
    public String getHttpStatus() {
        return httpStatus;
    }

    @JsonProperty
    public String getMessageCode() {
        return messageCode;
    }

    @JsonProperty
    public String getRequestName() {
        return requestName;
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("errorMsg", errorMsg)
                .add("httpStatus", httpStatus)
                .add("messageCode", messageCode)
                .add("requestName", requestName)
                .toString();
    }

    public static class Builder {
        private String errorMsg;
        private String messageCode;
        private String httpStatus;
        private String requestName;

        public Builder() {
        }

        /**
         * Seeds a builder from an existing payload so a copy can differ in one field, e.g. an
         * added requestName.
         */
        public Builder(ErrorPayload errorPayload) {
            this.errorMsg = errorPayload.errorMsg;
            this.messageCode = errorPayload.messageCode;
            this.httpStatus = errorPayload.httpStatus;
            this.requestName = errorPayload.requestName;
        }

        @JsonProperty
        public Builder errorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
            return this;
        }

        @JsonProperty
        public Builder messageCode(String messageCode) {
            this.messageCode = messageCode;
            return this;
        }

        @JsonProperty
        public Builder httpStatus(String httpStatus) {
            this.httpStatus = httpStatus;
            return this;
        }

        @JsonProperty
        public Builder requestName(String requestName) {
            this.requestName = requestName;
            return this;
        }

        public ErrorPayload build() {
            return new ErrorPayload(this);
        }
    }
}
