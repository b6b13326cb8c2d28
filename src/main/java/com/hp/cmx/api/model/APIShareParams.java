/*
 * Holds a share-creation request (name, message, duration, files, emails) as an immutable value
 * that Jackson builds through the nested Builder and that Bean Validation checks through the
 * constraints on its getters. getShareParams turns an instance into the sharing layer's
 * ShareParams by converting each APIShareFileParams with getShareFileParams. The
 * Builder(ShareParams, LocalityId) constructor goes the other way and rebuilds each file entry
 * with the given locality. The list getters hand out new copies, so callers cannot change the
 * lists an instance holds.
 */
package com.hp.cmx.api.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.sync.sharing.model.ShareFileParams;
import com.hp.sync.sharing.model.ShareParams;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * Wraps all of the parameters we expect to receive in a ShareCreate request.
 *
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonAutoDetect
@JsonDeserialize(builder = APIShareParams.Builder.class)
public final class APIShareParams {
    private final String name;
    private final String message;
    private final Integer duration;
    private final List<APIShareFileParams> files;
    private final List<String> emails;

    /**
     * Takes the builder's values without checking them; a missing name, duration or file list is
     * only caught when the instance is validated against the getter constraints.
     */
    private APIShareParams(final Builder b) {
        this.name = b.name;
        this.message = b.message;
        this.duration = b.duration;
        this.files = b.files;
        this.emails = b.emails;
    }
    
    /**
     * When validated, the name must be non-empty and 1 to 50 characters long, so a 51-character
     * name is rejected.
     */
    @NotEmpty
    @Size(min = 1, max = 50)
    @JsonProperty
    public String getName() {
        return name;
    }
    
    /**
     * The message may be absent or empty, but it may not exceed 255 characters.
     */
    @Size(min = 0, max = 255)
    @JsonProperty
    public String getMessage() {
        return message;
    }
    
    @NotNull
    @JsonProperty
    public Integer getDuration() {
        return duration;
    }
    
    /**
     * Returns null when no files were set and otherwise a new ArrayList, so adding to the result
     * leaves this object unchanged.
     */
    @NotNull
    @JsonProperty
    public List<APIShareFileParams> getFiles() {
        if (files == null) {
            return null;
        } else {
            return new ArrayList<>(files);
        }
    }
    
    @JsonProperty
    public List<String> getEmails() {
        if (emails == null) {
            return null;
        } else {
            return new ArrayList<>(emails);
        }
    }
    
    @Override
    public boolean equals(final Object other) {
        if (other == null) {
            return false;
        }
        
        // Comparing classes with getClass means only another APIShareParams can be equal; all five
        // fields must then match, with null matching null through Objects.equal.
        if (this.getClass() != other.getClass()) {
            return false;
        }
        
        final APIShareParams otherParams = (APIShareParams) other;
        return Objects.equal(name, otherParams.name) &&
               Objects.equal(message, otherParams.message) &&
               Objects.equal(duration, otherParams.duration) &&
               Objects.equal(files, otherParams.files) &&
               Objects.equal(emails, otherParams.emails);
    }
    
    /**
     * Hashes the same five fields that equals compares, so equal instances always hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(name, message, duration,
                                files, emails);
    }
    
    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("name", name)
                .add("message", message)
                .add("duration", duration)
                .add("files", files)
                .add("emails", emails)
                .toString();
    }
    
    @JsonIgnore
    public ShareParams getShareParams() {
        List<ShareFileParams> sharefileparams = new ArrayList<ShareFileParams>();
        // Iterates getFiles directly, so files must be set before this is called; the @NotNull
        // constraint on getFiles covers that when the object is validated first.
        for (APIShareFileParams apishareFileparam : getFiles()) {
            sharefileparams.add(apishareFileparam.getShareFileParams());
        }
        return new ShareParams.Builder()
                .name(getName())
                .message(getMessage())
                .duration(getDuration())
                .emails(getEmails())
                .files(sharefileparams)
                .build();
        
    }
    
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown=true)
    public static class Builder {
        private String name;
        private String message;
        private Integer duration;
        private List<APIShareFileParams> files;
        private List<String> emails;
        
        public Builder() {
        }
        
        /**
         * Copies an existing instance through its getters, so the builder gets its own list copies
         * and can be changed without affecting the source.
         */
        public Builder(APIShareParams apishareParams){
            this.name = apishareParams.getName();
            this.message = apishareParams.getMessage();
            this.duration = apishareParams.getDuration();
            this.files = apishareParams.getFiles();
            this.emails = apishareParams.getEmails();
        }
        
        /**
         * Converts the sharing layer's ShareParams back into the API form; each file is rebuilt by
         * APIShareFileParams.Builder with the same localityId. For example, two ShareFileParams
         * give two APIShareFileParams that share that locality.
         */
        public Builder(ShareParams shareParams, LocalityId localityId) {
            this.name = shareParams.getName();
            this.message = shareParams.getMessage();
            this.duration = shareParams.getDuration();
            this.emails = shareParams.getEmails();
            List<APIShareFileParams> apiShareFileParams = new ArrayList<>();
            for (ShareFileParams sharefileparam : shareParams.getFiles()) {
                apiShareFileParams.add(new APIShareFileParams.Builder(sharefileparam, localityId).build());
            }
            this.files = apiShareFileParams;
        }
        
        @NotEmpty
        @Size(min = 1, max = 50)
        @JsonProperty
        public Builder name(final String name) {
            this.name = name;
            return this;
        }
        
        @Size(min = 0, max = 255)
        @JsonProperty
        public Builder message(final String message) {
            this.message = message;
            return this;
        }
        
        @JsonProperty
        public Builder duration(final Integer duration) {
            this.duration = duration;
            return this;
        }
        
        /**
         * A null collection is ignored and keeps any earlier value, while a non-null one is
         * copied, so later changes to the caller's collection do not reach the builder.
         */
        @JsonProperty
        public Builder files(final Collection<APIShareFileParams> files) {
            if (files != null) {
                this.files = new ArrayList<>(files);
            }
            return this;
        }
        
        @JsonProperty
        public Builder emails(final Collection<String> emails) {
            if (emails != null) {
                this.emails = new ArrayList<>(emails);
            }
            return this;
        }
        
        
        
        public APIShareParams build() {
            return new APIShareParams(this);
        }
    }
}
