/*
 * Holds one partner record as an immutable value that Jackson reads through the nested Builder and
 * writes through the getters, leaving out null fields and ignoring unknown JSON properties.
 * Callers fill a Builder with chained setters and call build, which copies each builder field into
 * the final fields of a new Partner. The Builder(Partner) constructor goes the other way, so a
 * changed copy can be made from an existing partner. Dates are copied on the way in and on the way
 * out, and Bean Validation groups let the same class be checked differently for add and update
 * requests.
 */
package com.hp.sync.common.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.hp.cmx.model.metadata.EntityType;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.validators.AddEntityGroup;
import com.hp.cmx.model.validators.UpdateEntityGroup;
import com.hp.sync.crypto.CryptoKeyStack;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;

import java.util.Date;

import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * An immutable POJO that represents a partner
 *
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = Partner.Builder.class)
public final class Partner {
  
    /**
     * {@link Partner.Builder} is a helper class for building {@link Partner} instances.
     * 
     */
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        private Id partnerId;
        private CryptoKeyStack partnerKey = null;
        private String name;
        /**
         * A Partner built without a status call gets ACTIVE from here, because the Partner
         * constructor always assigns the builder's status over its own UNKNOWN initializer.
         */
        private PartnerStatus status = PartnerStatus.ACTIVE;
        private Date sysCreatedWhen;
        private Date sysModifiedWhen;
        private EntityType type = EntityType.PARTNER;
        private String version;
        private Integer identityProviderId;
        private Id parentId;
        private String identityProvider;
        private String partnerDn;
        private String webUrlSuffix;

        public Builder() {
        }

        /**
         * Copies an existing partner so one or two fields can be changed before build. Dates and
         * partnerId come through the getters and so arrive as fresh copies, while parentId,
         * identityProvider, partnerDn and webUrlSuffix are read straight from the fields. Type is
         * set to PARTNER rather than copied, which is the only value any Partner can hold.
         */
        public Builder(Partner partner) {
          this.partnerId = partner.getPartnerId();
          this.partnerKey = partner.getPartnerKey();
          this.name = partner.getName();
          this.status = partner.getStatus();
          this.sysCreatedWhen = partner.getSysCreatedWhen();
          this.sysModifiedWhen = partner.getSysModifiedWhen();
          this.type = EntityType.PARTNER;
          this.version = partner.getVersion();
          this.identityProviderId = partner.getIdentityProviderId();
          this.parentId = partner.parentId;
          this.identityProvider = partner.identityProvider;
          this.partnerDn = partner.partnerDn;
          this.webUrlSuffix = partner.webUrlSuffix;
        }

        @JsonProperty
        public Builder partnerId(Id partnerId) {
            this.partnerId = partnerId;
            return this;
        }

        @JsonProperty
        public Builder partnerKey(CryptoKeyStack partnerKey) {
            this.partnerKey = partnerKey;
            return this;
        }

        @JsonProperty
        public Builder name(String name) {
            this.name = name;
            return this;
        }

        @JsonProperty
        public Builder webUrlSuffix(String webUrlSuffix) {
            this.webUrlSuffix = webUrlSuffix;
            return this;
        }

        @JsonProperty
        public Builder status(PartnerStatus status) {
            this.status = status;
            return this;
        }

        @JsonProperty
        public Builder sysCreatedWhen(Date sysCreatedWhen) {
            // Null is skipped rather than stored, so passing null keeps any earlier value instead
            // of clearing it. A non-null date is copied, so later changes to the caller's Date
            // don't reach the builder. Example: sysCreatedWhen(d) followed by sysCreatedWhen(null)
            // still builds with a copy of d.
            if (sysCreatedWhen != null) {
                this.sysCreatedWhen = new Date(sysCreatedWhen.getTime());
            }
            return this;
        }

        @JsonProperty
        public Builder sysModifiedWhen(Date sysModifiedWhen) {
            // Same null-skipping copy as sysCreatedWhen.
            if (sysModifiedWhen != null) {
                this.sysModifiedWhen = new Date(sysModifiedWhen.getTime());
            }
            return this;
        }

        /**
         * Takes no argument and always sets PARTNER, so no builder call can give a Partner any
         * other type.
         */
        @JsonProperty
        public Builder type() {
            this.type = EntityType.PARTNER;
            return this;
        }

        @JsonProperty
        public Builder identityProviderId(Integer identityProviderId) {
            this.identityProviderId = identityProviderId;
            return this;
        }

        @JsonProperty
        public Builder version(String version) {
            this.version = version;
            return this;
        }

        @JsonProperty
        public Builder parentId(Id parentId) {
            this.parentId = parentId;
            return this;
        }

        @JsonProperty
        public Builder identityProvider(String identityProvider) {
            this.identityProvider = identityProvider;
            return this;
        }

        @JsonProperty
        public Builder partnerDn(String partnerDn) {
            this.partnerDn = partnerDn;
            return this;
        }

        /**
         * Each call makes a new Partner from the builder's current fields. Later setter calls
         * replace builder fields rather than changing the objects they held, so Partners already
         * built are not affected.
         */
        public Partner build() {
            return new Partner(this);
        }
    }
    
    /**
     * On add, the name must be present and non-empty. On update it may be left null, since Size
     * accepts null, but any name given must be 1 to 50 characters long.
     */
    @NotEmpty(groups = AddEntityGroup.class)
    @Size(min = 1, max = 50, groups = {AddEntityGroup.class, UpdateEntityGroup.class})
    private final String name;
    
    private final String identityProvider;
    private final Integer identityProviderId;
    
    /**
     * Optional in both groups, but when present it must be 1 to 50 characters, so an empty string
     * fails.
     */
    @Size(min = 1, max = 50, groups = {AddEntityGroup.class, UpdateEntityGroup.class})
    private final String webUrlSuffix;
    
    /**
     * Written and read through JsonDateSerializer and JsonDateDeserializer, and left out of the
     * JSON when null.
     */
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    private final Date sysCreatedWhen;
    
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    private final Date sysModifiedWhen;
    
    /**
     * Required only in the update group, where it must be non-null and non-empty; add requests may
     * omit it.
     */
    @NotEmpty(groups = UpdateEntityGroup.class)
    private final String version;
    
    private final Id partnerId;
    private final Id parentId;
    private final String partnerDn;
    private final CryptoKeyStack partnerKey;
    /**
     * Both initializers are overwritten by the constructor, which always assigns the builder's
     * status and type.
     */
    private PartnerStatus status = PartnerStatus.UNKNOWN;
    private EntityType type = EntityType.PARTNER;

    /**
     * Instantiates a new {@link Partner} instance from the {@link Builder}
     *
     * @param builder the {@link Builder}
     */

    private Partner(Builder builder) {
        // Stores the builder's references as they are. The Date fields were already copied by the
        // builder setters or by the getters in the copy constructor, so a Partner never shares a
        // Date object with outside code.
        this.partnerId = builder.partnerId;
        this.partnerKey = builder.partnerKey;
        this.name = builder.name;
        this.status = builder.status;
        this.sysCreatedWhen = builder.sysCreatedWhen;
        this.sysModifiedWhen = builder.sysModifiedWhen;
        this.type = builder.type;
        this.version = builder.version;
        this.identityProviderId = builder.identityProviderId;
        this.parentId = builder.parentId;
        this.identityProvider = builder.identityProvider;
        this.partnerDn = builder.partnerDn;
        this.webUrlSuffix = builder.webUrlSuffix;
    }

    /**
     * Returns the partner Id for the {@link Partner} instance.
     *
     * @return The partner Id
     */
    public Id getPartnerId() {
        // Returns a new Id built from the stored one, so callers can't reach the stored instance;
        // when no partner id was set, null is returned.
        Id id = null;
        if (this.partnerId != null) {
            id = new Id(this.partnerId);
        }
        return id;
    }

    /**
     * Returns the identity provider Id for the {@link Partner} instance.
     *
     * @return The identity provider Id
     */
    public Integer getIdentityProviderId() {
        return this.identityProviderId;
    }

    /**
     * Returns the name for the {@link Partner} instance.
     *
     * @return The partner name
     */
    public String getName() {
        return this.name;
    }
    
    /**
     * Returns the web URL suffix for the {@link Partner} instance.
     *
     * @return The partner web URL suffix
     */
    public String getWebUrlSuffix() {
        return this.webUrlSuffix;
    }
    
    /**
     * Returns the status for the {@link Partner} instance.
     *
     * @return The {@link PartnerStatus}
     */
    public PartnerStatus getStatus() {
        return this.status;
    }

    /**
     * Returns the {@link Date} instance for the creation time
     *
     * @return The creation time
     */
    public Date getSysCreatedWhen() {
        if (this.sysCreatedWhen == null) {
            return null;
        }
        // Cloning on the way out keeps the stored timestamp from being changed through the
        // returned Date.
        return (Date) this.sysCreatedWhen.clone();
    }

    /**
     * Returns the {@link Date} instance for the modification time
     *
     * @return The modification time
     */
    public Date getSysModifiedWhen() {
        if (this.sysModifiedWhen == null) {
            return null;
        }
        return (Date) this.sysModifiedWhen.clone();
    }

    /**
     * Returns the type of the {@link Partner} instance
     *
     * @return The partner type
     */
    public EntityType getType() {
        return this.type;
    }

    /**
     * Returns the version of the {@link Partner} instance
     *
     * @return The version
     */
    public String getVersion() {
        return version;
    }

    /**
     * Returns the parent Id of the {@link Partner} instance
     * 
     * @return The parent Id
     */
    public Id getParentId() {
        // Unlike getPartnerId, this returns the stored Id itself without making a copy.
        return parentId;
    }
    
    /**
     * JsonIgnore keeps the partner key out of serialized JSON.
     */
    @JsonIgnore
    public CryptoKeyStack getPartnerKey() {
        return partnerKey;
    }
    
    @JsonProperty("identityProvider")
    public String getIdentityProvider() {
        return identityProvider;
    }
    
    public String getPartnerDn() {
        return partnerDn;
    }
}
