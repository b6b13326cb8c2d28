/*
 * Holds one customer record as an immutable value. Jackson writes it out through the getters and
 * reads it back through the nested Builder, which the class-level deserialize annotation names.
 * Every field is assigned once in the private constructor from a Builder, so callers create or
 * change a customer by filling a Builder, optionally seeded from an existing Customer, and calling
 * build(). The builder truncates version and DN strings and copies non-null dates and collections
 * on the way in, and the getters copy dates and sets on the way out. Bean-validation groups for
 * add and update put different required-field rules on the same model.
 */
package com.hp.sync.common.model.v2;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.hp.cmx.model.metadata.CMKServiceProperties;
import com.hp.cmx.model.metadata.EntityType;
import com.hp.cmx.model.metadata.Feature;
import com.hp.cmx.model.metadata.GroupObjectRef;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.ProductType;
import com.hp.cmx.model.validators.AddEntityGroup;
import com.hp.cmx.model.validators.UpdateEntityGroup;
import com.hp.sync.common.model.CustomerStatus;
import com.hp.sync.crypto.CryptoKeyStack;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * Null-valued properties are left out of output and unknown incoming keys are skipped, so JSON
 * carrying extra fields still deserializes.
 */
@JsonInclude(Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = Customer.Builder.class)
public final class Customer {
    /**
     * Maximum length kept by Builder.version(); longer values are cut, e.g. a 40-character version
     * keeps its first 32 characters.
     */
    public static final int VERSION_LEN = 32;

    /**
     * Maximum length kept by Builder.customerDn(); longer values are cut to their first 1024
     * characters.
     */
    public static final int CUSTOMER_DN_LEN = 1024;

    private final Id customerId;
    private final Integer identityProviderId;

    /**
     * Required when validated with the add group, and limited to 1 to 50 characters under both add
     * and update; under update alone it may be null, since a null string passes a size check.
     */
    @NotEmpty(groups = { AddEntityGroup.class })
    @Size(min = 1, max = 50, groups = {AddEntityGroup.class, UpdateEntityGroup.class})
    private final String name;

    /**
     * Same rules as name: required on add, 1 to 50 characters whenever present under add or
     * update.
     */
    @NotEmpty(groups = { AddEntityGroup.class })
    @Size(min = 1, max = 50, groups = {AddEntityGroup.class, UpdateEntityGroup.class})
    private final String webUrlSuffix;

    /**
     * The constructor always overwrites this initializer with the builder's status, whose default
     * is ACTIVE, so a customer built without calling status() is ACTIVE rather than UNKNOWN.
     */
    private CustomerStatus status = CustomerStatus.UNKNOWN;

    /**
     * Read and written through the project's own date serializer pair; the getter hands out a
     * clone, so callers cannot change the stored instant.
     */
    @JsonInclude(Include.NON_NULL)
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    private final Date sysCreatedWhen;

    @JsonInclude(Include.NON_NULL)
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    private final Date sysModifiedWhen;

    /**
     * Always CUSTOMER in practice: the builder starts with CUSTOMER, and its type() method and
     * copy constructor only ever set that value.
     */
    private EntityType type = EntityType.CUSTOMER;

    /**
     * Required only for the update validation group; the builder stores at most VERSION_LEN
     * characters.
     */
    @NotEmpty(groups = UpdateEntityGroup.class)
    private final String version;

    private final Id parentId;

    /**
     * Kept out of direct field serialization, while the getter and builder method carry explicit
     * property annotations; it must be non-null when validated with the add group.
     */
    @JsonIgnore
    @NotNull(groups = AddEntityGroup.class)
    private final GroupObjectRef defaultGroup;

    private final String identityProvider;
    private final String customerDn;

    private final Set<ProductType> products;
    private final Set<Feature> features;

    /**
     * Never written to or read from JSON: field, getter and builder setter are all ignored, so it
     * only travels through code that builds a Customer directly.
     */
    @JsonIgnore
    private final String nodePath;

    private final String modifiedBy;

    /**
     * Set only through the builder and not derived from customerKey, which never appears in
     * output; this flag is what JSON shows instead.
     */
    private final boolean hasCustomerKey;

    private final CMKServiceProperties cmkServiceProperties;

    private final Long userLimit;
    private final Id partnerId;

	/**
	 * Nullable, so an absent value stays distinct from false and is omitted from output.
	 */
	private final Boolean userLimitWarningEnable;
	
    public String getModifiedBy() {
        return modifiedBy;
    }

    @JsonIgnore
    public String getNodePath() {
        return nodePath;
    }

    /**
     * Returns a new Id built from the stored one rather than the stored reference itself.
     */
    public Id getCustomerId() {
        return new Id(customerId);
    }

    public Integer getIdentityProviderId() {
        return identityProviderId;
    }

    public String getName() {
        return name;
    }

    public String getWebUrlSuffix() {
        return webUrlSuffix;
    }

    public CustomerStatus getStatus() {
        return status;
    }

    /**
     * Hands out a clone so callers cannot change the stored instant; null stays null.
     */
    public Date getSysCreatedWhen() {
        if (sysCreatedWhen == null) {
            return null;
        }

        return (Date)sysCreatedWhen.clone();
    }

    public Date getSysModifiedWhen() {
        if (sysModifiedWhen == null) {
            return null;
        }

        return (Date)sysModifiedWhen.clone();
    }

    public EntityType getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    public Id getParentId() {
        return parentId;
    }

    /**
     * Excluded from output, so a serialized customer reveals only hasCustomerKey; the builder
     * still accepts a customerKey property on input.
     */
    @JsonIgnore
    public CryptoKeyStack getCustomerKey() {
        return customerKey;
    }
    
    @JsonProperty
    public boolean getHasCustomerKey() {
        return hasCustomerKey;
    }

    @JsonProperty("defaultGroup")
    public GroupObjectRef getDefaultGroup() {
        return defaultGroup;
    }

    @JsonProperty("identityProvider")
    public String getIdentityProvider() {
        return identityProvider;
    }

    public String getCustomerDn() {
        return customerDn;
    }

    @JsonProperty("cmkServiceProperties")
    public CMKServiceProperties getCMKServiceProperties() {
        return cmkServiceProperties;
    }

    @JsonProperty
    public Long getUserLimit() {
        return userLimit;
    }

    @JsonProperty
    public Boolean getUserLimitWarningEnable() {
		return userLimitWarningEnable;
	}

	/**
	 * Never returns null: a missing set becomes a new empty set and an existing one is copied, so
	 * changes by the caller do not reach this object.
	 */
	public Set<ProductType> getProducts() {
        if (products == null) {
            return new HashSet<ProductType>();
        }

        return new HashSet<ProductType>(products);
    }

    /**
     * Same copy-on-read behaviour as getProducts, including an empty set for null.
     */
    public Set<Feature> getFeatures() {
        if (features == null) {
            return new HashSet<Feature>();
        }

        return new HashSet<Feature>(features);
    }

    public Id getPartnerId() {
        return partnerId;
    }

    /**
     * Defaults to null in the builder and is in-memory only, since its getter is ignored for
     * output.
     */
    private final CryptoKeyStack customerKey;

    /**
     * Copies builder fields by reference with no checks of its own; the validation annotations
     * take effect only when a validator is run against the built object.
     */
    private Customer(Builder builder) {
        this.defaultGroup = builder.defaultGroup;
        this.customerId = builder.customerId;
        this.customerKey = builder.customerKey;
        this.name = builder.name;
        this.status = builder.status;
        this.sysCreatedWhen = builder.sysCreatedWhen;
        this.sysModifiedWhen = builder.sysModifiedWhen;
        this.type = builder.type;
        this.version = builder.version;
        this.identityProviderId = builder.identityProviderId;
        this.parentId = builder.parentId;
        this.identityProvider = builder.identityProvider;
        this.customerDn = builder.customerDn;
        this.webUrlSuffix = builder.webUrlSuffix;
        this.products = builder.products;
        this.features = builder.features;
        this.nodePath = builder.nodePath;
        this.modifiedBy = builder.modifiedBy;
        this.cmkServiceProperties = builder.cmkServiceProperties;
        this.hasCustomerKey=builder.hasCustomerKey;
        this.userLimit = builder.userLimit;
        this.partnerId = builder.partnerId;
        this.userLimitWarningEnable= builder.userLimitWarningEnable;
    }

    /**
     * Mutable staging object that Jackson fills through the annotated setter methods before
     * calling build(); each setter returns this for chaining.
     */
    public static class Builder {
        private Id customerId;
        private CryptoKeyStack customerKey = null;
        private boolean hasCustomerKey;
        private String name;
        /**
         * Default applied to new customers and to JSON that omits status.
         */
        private CustomerStatus status = CustomerStatus.ACTIVE;
        private Date sysCreatedWhen;
        private Date sysModifiedWhen;
        private EntityType type = EntityType.CUSTOMER;
        private String version;
        private Integer identityProviderId;
        private Id parentId;
        private GroupObjectRef defaultGroup;
        private String identityProvider;
        private String customerDn;
        private String webUrlSuffix;
        private Set<ProductType> products;
        private Set<Feature> features;
        private String nodePath;
        private String modifiedBy;
        private CMKServiceProperties cmkServiceProperties;
        private Long userLimit;
        private Boolean userLimitWarningEnable;
        private Id partnerId;

        /**
         * Used by Jackson and by code creating a customer from scratch.
         */
        public Builder() {}

        /**
         * Seeds a builder from an existing customer so a few fields can be changed and a new
         * Customer built. Dates and customerId come through getters and so are copies. products is
         * taken as the same set instance, while features goes through getFeatures, so a missing
         * feature set becomes an empty one.
         */
        public Builder(Customer customer) {
            customerId = customer.getCustomerId();
            customerKey = customer.getCustomerKey();
            name = customer.getName();
            status = customer.getStatus();
            sysCreatedWhen = customer.getSysCreatedWhen();
            sysModifiedWhen = customer.getSysModifiedWhen();
            // Reset to CUSTOMER rather than copied from the source.
            type = EntityType.CUSTOMER;
            version = customer.getVersion();
            identityProviderId = customer.getIdentityProviderId();
            parentId = customer.parentId;
            defaultGroup = customer.defaultGroup;
            identityProvider = customer.identityProvider;
            customerDn = customer.customerDn;
            webUrlSuffix = customer.webUrlSuffix;
            products = customer.products;
            features = customer.getFeatures();
            nodePath = customer.getNodePath();
            modifiedBy = customer.getModifiedBy();
            cmkServiceProperties = customer.cmkServiceProperties;
            hasCustomerKey = customer.getHasCustomerKey();
            userLimit = customer.getUserLimit();
            partnerId = customer.getPartnerId();
            userLimitWarningEnable= customer.getUserLimitWarningEnable();
        }

        @JsonProperty
        public Builder customerId(Id customerId) {
            this.customerId = customerId;
            return this;
        }

        @JsonProperty
        public Builder customerKey(CryptoKeyStack customerKey) {
            this.customerKey = customerKey;
            return this;
        }

        @JsonProperty
        public Builder hasCustomerKey(boolean hasCustomerKey) {
            this.hasCustomerKey = hasCustomerKey;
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
        public Builder status(CustomerStatus status) {
            this.status = status;
            return this;
        }

        /**
         * A null argument is ignored and leaves any earlier value in place rather than clearing
         * it; otherwise a copy is stored, so the caller's Date stays independent.
         */
        @JsonProperty
        public Builder sysCreatedWhen(Date sysCreatedWhen) {
            if (sysCreatedWhen != null) {
                this.sysCreatedWhen = new Date(sysCreatedWhen.getTime());
            }

            return this;
        }

        @JsonProperty
        public Builder sysModifiedWhen(Date sysModifiedWhen) {
            if (sysModifiedWhen != null) {
                this.sysModifiedWhen = new Date(sysModifiedWhen.getTime());
            }

            return this;
        }

        /**
         * Takes no value and always sets CUSTOMER, so type cannot be changed through the builder.
         */
        @JsonProperty
        public Builder type() {
            this.type = EntityType.CUSTOMER;
            return this;
        }

        @JsonProperty
        public Builder identityProviderId(Integer identityProviderId) {
            this.identityProviderId = identityProviderId;
            return this;
        }

        /**
         * Null and empty pass through unchanged; otherwise at most VERSION_LEN characters are
         * kept, e.g. "abc" stays "abc" and a 50-character string keeps characters 0 to 31.
         */
        @JsonProperty
        public Builder version(String version) {
            this.version = version == null || version.isEmpty() ? version :
                version.substring(0, version.length() >= VERSION_LEN ? VERSION_LEN : version.length());

            return this;
        }

        @JsonProperty
        public Builder parentId(Id parentId) {
            this.parentId = parentId;
            return this;
        }

        @JsonProperty("defaultGroup")
        public Builder defaultGroup(GroupObjectRef defaultGroup) {
            this.defaultGroup = defaultGroup;
            return this;
        }

        @JsonProperty
        public Builder identityProvider(String identityProvider) {
            this.identityProvider = identityProvider;
            return this;
        }

        /**
         * Truncates the value to at most <code>CUSTOMER_DN_LEN</code> characters.
         */
        @JsonProperty
        public Builder customerDn(String customerDn) {
            // Example: a 2000-character DN keeps its first 1024 characters; null and empty values
            // are stored as given.
            this.customerDn = customerDn == null || customerDn.isEmpty() ? customerDn :
                customerDn.substring(0, customerDn.length() >= CUSTOMER_DN_LEN ? CUSTOMER_DN_LEN : customerDn.length());

                return this;
        }

        /**
         * Stores a private copy, so later changes to the caller's collection have no effect; null
         * is ignored and keeps the earlier value, and duplicate entries collapse in the set.
         */
        @JsonProperty
        public Builder features(Collection<Feature> features) {
            if (features != null) {
                this.features = new HashSet<>(features);
            }

            return this;
        }

        /**
         * Same copy and null handling as features().
         */
        @JsonProperty
        public Builder products(Collection<ProductType> products) {
            if (products != null) {
                this.products = new HashSet<>(products);
            }

            return this;
        }

        /**
         * Not settable from JSON, matching the ignored field and getter.
         */
        @JsonIgnore
        public Builder nodePath(String nodePath) {
            this.nodePath = nodePath;
            return this;
        }

        @JsonProperty
        public Builder modifiedBy(String modifiedBy) {
            this.modifiedBy = modifiedBy;
            return this;
        }

        @JsonProperty("cmkServiceProperties")
        public Builder cmkServiceProperties(CMKServiceProperties props) {
            this.cmkServiceProperties = props;
            return this;
        }

        @JsonProperty
        public Builder userLimit(Long userLimit){
        	this.userLimit = userLimit;
        	return this;
        }

        @JsonProperty
        public Builder partnerId(Id partnerId) {
            this.partnerId = partnerId;
            return this;
        }

        @JsonProperty
        public Builder userLimitWarningEnable(Boolean userLimitWarningEnable) {
            this.userLimitWarningEnable = userLimitWarningEnable;
            return this;
        }
        /**
         * No checks run here; required fields may still be null until a validator is applied.
         */
        public Customer build() {
            return new Customer(this);
        }
    }
}
