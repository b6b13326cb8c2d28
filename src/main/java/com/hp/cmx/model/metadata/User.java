/*
 * Models a user account as a JSON document: login and personal names, postal and phone details,
 * role and realm membership, a group reference, audit stamps and status. Jackson builds instances
 * through Builder, whose annotated methods map the incoming properties, while output comes from
 * the public getters with nulls left out. Bean validation groups choose which constraints apply
 * when a user is added, updated or bulk imported, so one class serves all three operations. User
 * has no setters, so to change a user, copy it with Builder(User), adjust fields and call build().
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.hp.cmx.model.validators.AddEntityGroup;
import com.hp.cmx.model.validators.BulkImport;
import com.hp.cmx.model.validators.UpdateEntityGroup;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;

import java.util.Date;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.hibernate.validator.constraints.Email;
import org.hibernate.validator.constraints.NotEmpty;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = User.Builder.class)
public final class User {

  /**
   * Checked only in the update group, so add and bulk import accept a missing or empty version
   * while an update must carry one.
   */
  @NotEmpty(groups = { UpdateEntityGroup.class })
  private final String version;

  /**
   * Required on add and bulk import; an update may leave it out.
   */
  @NotNull(groups = { AddEntityGroup.class, BulkImport.class })
  private final Id roleId;

  private final String roleName;

  private final Id realmId;

  private final String realmPath;

  // realm type
  private final EntityType realmType;

  /**
   * Kept out of JSON on the field, the getter and the builder method alike, so it can only be set
   * from Java through Builder.nodePath or Builder(User).
   */
  @JsonIgnore
  private final String nodePath;

  /**
   * Its JSON name is group, taken from the getter and the builder method. The reference itself is
   * required on add and bulk import.
   */
  @JsonIgnore
  @NotNull(groups = { AddEntityGroup.class, BulkImport.class })
  private GroupObjectRef groupObjectRef;

  private UserObjectRef modifiedBy;

  private UserObjectRef createdBy;

  /**
   * Stored as given; getUserId wraps it in a new Id on every call rather than returning this
   * instance.
   */
  private Id userId;

  /**
   * Both locality ids are marked ignored on their getters and builder methods, so they are neither
   * read from nor written to JSON and must be set in code.
   */
  private LocalityId localityId;

  private LocalityId shareLocalityId;

  /**
   * Can be read from JSON through Builder.workspaceId but is left out of the output, because its
   * getter is ignored.
   */
  private Id workspaceId;

  @NotNull(groups = { AddEntityGroup.class, BulkImport.class })
  @Size(min = 1, max = 254, groups = { AddEntityGroup.class, UpdateEntityGroup.class, BulkImport.class })
  @Email(groups = { AddEntityGroup.class, UpdateEntityGroup.class, BulkImport.class })
  private String loginName;

  @NotNull(groups = { AddEntityGroup.class, BulkImport.class })
  @Size(min = 1, max = 50, groups = { AddEntityGroup.class, UpdateEntityGroup.class, BulkImport.class })
  private String firstName;

  /**
   * The middle name length is limited on add and update only, so bulk import does not check it;
   * zero length is allowed.
   */
  @Size(min = 0, max = 50, groups = { AddEntityGroup.class, UpdateEntityGroup.class })
  private String middleName;

  @NotNull(groups = { AddEntityGroup.class, BulkImport.class })
  @Size(min = 1, max = 50, groups = { AddEntityGroup.class, UpdateEntityGroup.class, BulkImport.class })
  private String lastName;

  @Size(min = 0, max = 255, groups = { AddEntityGroup.class, UpdateEntityGroup.class, BulkImport.class })
  private String street;

  @Size(min = 0, max = 255, groups = { AddEntityGroup.class, UpdateEntityGroup.class, BulkImport.class })
  private String locality;

  @Size(min = 0, max = 64, groups = { AddEntityGroup.class, UpdateEntityGroup.class, BulkImport.class })
  private String state;

  @Size(min = 0, max = 32, groups = { AddEntityGroup.class, UpdateEntityGroup.class, BulkImport.class })
  private String postalCode;

  @Size(min = 0, max = 255, groups = { AddEntityGroup.class, UpdateEntityGroup.class, BulkImport.class })
  private String country;

  @Size(min = 0, max = 64, groups = { AddEntityGroup.class, UpdateEntityGroup.class, BulkImport.class })
  private String phoneNumber;

  /**
   * The federated id length is checked on add and bulk import, but not on update.
   */
  @Size(min = 0, max = 255, groups = { AddEntityGroup.class, BulkImport.class })
  private String federatedUniqueId;

  /**
   * Both timestamps are written and read through the custom date serializer classes instead of
   * Jackson's default Date handling.
   */
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonSerialize(using = JsonDateSerializer.class)
  @JsonDeserialize(using = JsonDateDeserializer.class)
  private Date sysCreatedWhen;

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  @JsonSerialize(using = JsonDateSerializer.class)
  @JsonDeserialize(using = JsonDateDeserializer.class)
  private Date sysModifiedWhen;

  /**
   * This initializer and the one for status are overwritten by the constructor with the builder's
   * values, so the builder's defaults decide what a new user holds.
   */
  private EntityType type = EntityType.USER;

  @JsonProperty("status")
  private UserStatus status = UserStatus.ACTIVE;

  private final Boolean collabOptOut;

  /**
   * Copies each builder field without checks. Names were already trimmed by the builder setters,
   * and the Date fields take the builder's instances directly.
   */
  private User(Builder builder) {
    this.groupObjectRef = builder.groupObjectRef;
    this.createdBy = builder.createdBy;
    this.modifiedBy = builder.modifiedBy;
    this.userId = builder.userId;
    this.firstName = builder.firstName;
    this.middleName = builder.middleName;
    this.lastName = builder.lastName;
    this.loginName = builder.loginName;
    this.locality = builder.locality;
    this.street = builder.street;
    this.country = builder.country;
    this.phoneNumber = builder.phoneNumber;
    this.state = builder.state;
    this.postalCode = builder.postalCode;
    this.sysCreatedWhen = builder.sysCreatedWhen;
    this.sysModifiedWhen = builder.sysModifiedWhen;
    this.type = builder.type;
    this.status = builder.status;
    this.version = builder.version;
    this.localityId = builder.localityId;
    this.shareLocalityId = builder.shareLocalityId;
    this.workspaceId = builder.workspaceId;
    this.roleId = builder.roleId;
    this.roleName = builder.roleName;
    this.realmId = builder.realmId;
    this.realmPath = builder.realmPath;
    this.federatedUniqueId = builder.federatedUniqueId;
    this.realmType = builder.realmType;
    this.nodePath = builder.nodePath;
    this.collabOptOut = builder.collabOptOut;
  }

  @JsonProperty("group")
  public GroupObjectRef getGroupObjectRef() {
    return groupObjectRef;
  }

  public UserObjectRef getCreatedBy() {
    return createdBy;
  }

  public UserObjectRef getModifiedBy() {
    return modifiedBy;
  }

  /**
   * Each call constructs a fresh Id from the stored one, so every caller receives its own
   * instance.
   */
  public Id getUserId() {
    return new Id(userId);
  }

  // Get Locality Id for the User
  @JsonIgnore
  public LocalityId getLocalityId() {
    return localityId;
  }

  // Get share Locality Id for the User
  @JsonIgnore
  public LocalityId getShareLocalityId() {
    return shareLocalityId;
  }

  // Get Workspace Id for the User
  @JsonIgnore
  public Id getWorkspaceId() {
    return new Id(workspaceId);
  }

  public String getLoginName() {
    return loginName;
  }

  public String getFirstName() {
    return firstName;
  }

  public String getMiddleName() {
    return middleName;
  }

  public String getLastName() {
    return lastName;
  }

  public String getStreet() {
    return street;
  }

  public String getLocality() {
    return locality;
  }

  public String getState() {
    return state;
  }

  public String getPostalCode() {
    return postalCode;
  }

  public String getCountry() {
    return country;
  }

  public String getPhoneNumber() {
    return phoneNumber;
  }

  /**
   * Returns a clone so that a caller changing the Date cannot alter this user; null is passed
   * through. getSysModifiedWhen works the same way.
   */
  public Date getSysCreatedWhen() {
    if (sysCreatedWhen == null) {
      return null;
    } else {
      return (Date) sysCreatedWhen.clone();
    }
  }

  public Date getSysModifiedWhen() {
    if (sysModifiedWhen == null) {
      return null;
    } else {
      return (Date) sysModifiedWhen.clone();
    }
  }

  /**
   * Always EntityType.USER, because the Builder field starts as USER and every path that writes it
   * (type() and Builder(User)) sets USER again.
   */
  public EntityType getType() {
    return type;
  }

  public UserStatus getStatus() {
    return status;
  }

  public String getFederatedUniqueId() {
    return federatedUniqueId;
  }

  public String getVersion() {
    return version;
  }

  public Id getRoleId() {
    return roleId;
  }

  public String getRoleName() {
    return roleName;
  }

  public Id getRealmId() {
    return realmId;
  }

  public String getRealmPath() {
    return realmPath;
  }

  public EntityType getRealmType() {
    return realmType;
  }

  @JsonIgnore
  public String getNodePath() {
    return nodePath;
  }


  public Boolean getcollabOptOut() {
    return collabOptOut;
  }

  /**
   * Reflection lists every field, including login name, address and phone data. User does not
   * override equals or hashCode, so two users with the same data are distinct unless they are the
   * same object.
   */
  @Override
  public String toString() {
    return ToStringBuilder.reflectionToString(this);
  }

  /**
   * Collects user fields for Jackson and for code, with status ACTIVE and type USER as defaults.
   * build() may be called more than once, and each call makes a new User from the current values.
   */
  public static class Builder {

    private GroupObjectRef groupObjectRef;

    private UserObjectRef createdBy;

    private UserObjectRef modifiedBy;

    private Id userId;

    private String firstName;

    private String middleName;

    private String lastName;

    private String loginName;

    private String locality;

    private String street;

    private String country;

    private String phoneNumber;

    private String state;

    private String postalCode;

    private Date sysCreatedWhen;

    private Date sysModifiedWhen;

    private UserStatus status = UserStatus.ACTIVE;

    private EntityType type = EntityType.USER;

    private String version;

    private LocalityId localityId;

    private LocalityId shareLocalityId;

    private Id workspaceId;

    private Id roleId;

    private String roleName;

    private Id realmId;

    private String realmPath;

    private String federatedUniqueId;

    private EntityType realmType;

    private String nodePath;

    private Boolean collabOptOut;

    public Builder() {
      // uninitialized Builder initiated via Jackson
    }

    /**
     * Copies every field of an existing user, so a caller can change a few and build a new one.
     * Type is reset to USER instead of copied, and userId is read from the field rather than from
     * getUserId, so no extra Id wrapper is created.
     */
    public Builder(User user) {
      this.groupObjectRef = user.groupObjectRef;
      this.createdBy = user.getCreatedBy();
      this.modifiedBy = user.getModifiedBy();
      this.userId = user.userId;
      this.firstName = user.firstName;
      this.middleName = user.middleName;
      this.lastName = user.lastName;
      this.loginName = user.loginName;
      this.locality = user.locality;
      this.street = user.street;
      this.country = user.country;
      this.phoneNumber = user.phoneNumber;
      this.state = user.state;
      this.postalCode = user.postalCode;
      this.sysCreatedWhen = user.sysCreatedWhen;
      this.sysModifiedWhen = user.sysModifiedWhen;
      this.type = EntityType.USER;
      this.status = user.getStatus();
      this.version = user.getVersion();
      this.localityId = user.localityId;
      this.shareLocalityId = user.shareLocalityId;
      this.workspaceId = user.workspaceId;
      this.roleId = user.roleId;
      this.roleName = user.roleName;
      this.realmId = user.realmId;
      this.realmPath = user.realmPath;
      this.federatedUniqueId = user.federatedUniqueId;
      this.realmType = user.realmType;
      this.nodePath = user.nodePath;
      this.collabOptOut = user.collabOptOut;
    }

    @JsonProperty
    public Builder status(UserStatus status) {
      this.status = status;
      return this;
    }

    @JsonProperty("group")
    public Builder groupObjectRef(GroupObjectRef groupObjectRef) {
      this.groupObjectRef = groupObjectRef;
      return this;
    }

    @JsonProperty
    public Builder createdBy(UserObjectRef createdBy) {
      this.createdBy = createdBy;
      return this;
    }

    @JsonProperty
    public Builder modifiedBy(UserObjectRef modifiedBy) {
      this.modifiedBy = modifiedBy;
      return this;
    }

    @JsonProperty
    public Builder userId(Id userId) {
      this.userId = userId;
      return this;
    }

    @JsonIgnore
    public Builder localityId(LocalityId localityId) {
      this.localityId = localityId;
      return this;
    }

    @JsonIgnore
    public Builder shareLocalityId(LocalityId shareLocalityId) {
      this.shareLocalityId = shareLocalityId;
      return this;
    }

    @JsonProperty
    public Builder workspaceId(Id workspaceId) {
      this.workspaceId = workspaceId;
      return this;
    }

    /**
     * Surrounding whitespace is stripped before validation. For example, " Ann " is stored as
     * "Ann", and a first or last name made only of spaces becomes empty and then fails the minimum
     * length of 1. Middle and last name are trimmed the same way, while login and address fields
     * are kept as given.
     */
    @JsonProperty
    public Builder firstName(String firstName) {
      this.firstName = (firstName != null) ? firstName.trim() : null;
      return this;
    }

    @JsonProperty
    public Builder middleName(String middleName) {
      this.middleName = (middleName != null) ? middleName.trim() : null;
      return this;
    }

    @JsonProperty
    public Builder lastName(String lastName) {
      this.lastName = (lastName != null) ? lastName.trim() : null;
      return this;
    }

    @JsonProperty
    public Builder loginName(String loginName) {
      this.loginName = loginName;
      return this;
    }

    @JsonProperty
    public Builder locality(String locality) {
      this.locality = locality;
      return this;
    }

    @JsonProperty
    public Builder street(String street) {
      this.street = street;
      return this;
    }

    @JsonProperty
    public Builder country(String country) {
      this.country = country;
      return this;
    }

    @JsonProperty
    public Builder phoneNumber(String phoneNumber) {
      this.phoneNumber = phoneNumber;
      return this;
    }

    @JsonProperty
    public Builder state(String state) {
      this.state = state;
      return this;
    }

    @JsonProperty
    public Builder postalCode(String postalCode) {
      this.postalCode = postalCode;
      return this;
    }

    /**
     * A null argument is ignored rather than clearing the value, so after
     * Builder(user).sysCreatedWhen(null) the copied date remains. A non-null date is cloned so the
     * caller's Date stays separate. sysModifiedWhen behaves the same way.
     */
    @JsonProperty
    public Builder sysCreatedWhen(Date sysCreatedWhen) {
      if (sysCreatedWhen != null) {
        this.sysCreatedWhen = (Date) sysCreatedWhen.clone();
      }
      return this;
    }

    @JsonProperty
    public Builder sysModifiedWhen(Date sysModifiedWhen) {
      if (sysModifiedWhen != null) {
        this.sysModifiedWhen = (Date) sysModifiedWhen.clone();
      }
      return this;
    }

    /**
     * Takes no argument and only sets USER again, so no caller can set another type through the
     * builder.
     */
    @JsonProperty
    public Builder type() {
      this.type = EntityType.USER;
      return this;
    }

    @JsonProperty
    public Builder realmType(EntityType realmType) {
      this.realmType = realmType;
      return this;
    }

    @JsonProperty
    public Builder version(String version) {
      this.version = version;
      return this;
    }

    @JsonProperty
    public Builder roleId(Id roleId) {
      this.roleId = roleId;
      return this;
    }

    @JsonProperty
    public Builder roleName(String roleName) {
      this.roleName = roleName;
      return this;
    }

    @JsonProperty
    public Builder realmId(Id realmId) {
      this.realmId = realmId;
      return this;
    }

    @JsonProperty
    public Builder realmPath(String realmPath) {
      this.realmPath = realmPath;
      return this;
    }

    @JsonProperty
    public Builder federatedUniqueId(String federatedUniqueId) {
      this.federatedUniqueId = federatedUniqueId;
      return this;
    }

    @JsonIgnore
    public Builder nodePath(String nodePath) {
      this.nodePath = nodePath;
      return this;
    }

    @JsonProperty
    public Builder collabOptOut(Boolean collabOptOut) {
      this.collabOptOut = collabOptOut;
      return this;
    }

    public User build() {
      return new User(this);
    }

    /**
     * Through reflection, builders with equal values in every field compare equal and hash alike,
     * unlike User, which keeps identity equality.
     */
    @Override
    public int hashCode() {
      return HashCodeBuilder.reflectionHashCode(this);
    }

    @Override
    public boolean equals(Object other) {
      return EqualsBuilder.reflectionEquals(this, other);
    }

    @Override
    public String toString() {
      return ToStringBuilder.reflectionToString(this);
    }

  }

}
