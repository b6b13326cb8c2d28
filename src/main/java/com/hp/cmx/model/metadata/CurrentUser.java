/*
 * Represents the authenticated user in a session, holding ids, realm details, names, sub-realm ids
 * and a wrapped key, and acts as a java.security.Principal whose name is the login name. Jackson
 * reads it through the Builder and writes it from the getters, leaving out nulls. The JSON names
 * line up in both directions: getName writes "name", which the Builder's loginName reads, and
 * getUserWorkspaceId and getUserGroupId pair with the Builder's userWorkspaceId and userGroupId.
 * The sub-realm set and the key pass through by reference, without copies.
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.hp.sync.crypto.WrappedKey;

import java.security.Principal;
import java.util.Set;

/**
 * CurrentUser is a POJO representing the currently authenticated user in a 
 * CMx session.  It also serves as the authenticated principal.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect()
@JsonDeserialize(builder=CurrentUser.Builder.class)
public final class CurrentUser implements Principal
{
    private final Id              userId;
    private final Id              roleId;
    private final Id              workspaceId;
    private final Id              groupId;
    private final Id              realmId;
    private final String          realmPath;
    private final EntityType      realmType;
    private final String          firstName;
    private final String          middleName;
    private final String          lastName;
    private final String          loginName;
    /**
     * Holds the same Set object passed to the Builder, and getSubRealmIds returns that object too,
     * so a change made by the caller shows up here.
     */
    private final Set<Id>         subRealmIds;
    private final WrappedKey      userKey;
    
    /**
     * Copies references only; nothing is checked, so any field not set stays null.
     */
    private CurrentUser(Builder builder)
    {
        this.userId      = builder.userId;
        this.roleId      = builder.roleId;
        this.workspaceId = builder.workspaceId;
        this.groupId     = builder.groupId;
        this.realmId     = builder.realmId;
        this.realmPath   = builder.realmPath;
        this.realmType   = builder.realmType;
        this.firstName   = builder.firstName;
        this.middleName  = builder.middleName;
        this.lastName    = builder.lastName;
        this.loginName   = builder.loginName;
        this.subRealmIds = builder.subRealmIds;
        this.userKey     = builder.userKey;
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

    /** The user's login name */
    @Override 
    public String getName() { 
        return loginName;
    }
    
    public Id getUserId() {
        return userId;
    }
    
    public Id getRoleId() {
        return roleId;
    }
    
    /**
     * The getter name differs from the field, so the JSON key is "userWorkspaceId"; the Builder
     * method of the same name reads it back. getUserGroupId works the same way.
     */
    public Id getUserWorkspaceId() {
        return workspaceId;
    }
    
    public Id getUserGroupId() {
        return groupId;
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
    
    public Set<Id> getSubRealmIds()
    {
        return this.subRealmIds;
    }
    
    public WrappedKey getUserKey()
    {
        return this.userKey;
    }
    
    @Override
    public String toString()
    {
        // Prints only the login name, the same value as getName; names, ids and the user key don't
        // appear, and an unset login name gives null.
        return this.loginName;
    }
    
    /**
     * Builder for CurrentUser
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder
    {
        private Id              userId;
        private Id              roleId;
        private String          firstName;
        private String          middleName;
        private String          lastName;
        private String          loginName;
        private Id              workspaceId;
        private Id              groupId;
        private Id              realmId;
        private String          realmPath;
        private EntityType      realmType;
        private Set<Id>         subRealmIds;
        private WrappedKey      userKey;
        
        @JsonProperty
        public Builder userId(Id userId)
        {
            this.userId = userId;
            return this;
        }
        
        @JsonProperty
        public Builder roleId(Id roleId)
        {
            this.roleId = roleId;
            return this;
        }
        
        @JsonProperty
        public Builder firstName(String firstName)
        {
            this.firstName = firstName;
            return this;
        }
        
        @JsonProperty
        public Builder middleName(String middleName)
        {
            this.middleName = middleName;
            return this;
        }
        
        @JsonProperty
        public Builder lastName(String lastName)
        {
            this.lastName = lastName;
            return this;
        }
        
        /**
         * Binds the JSON key "name", written by getName, to the login name, so a value written out
         * and read back keeps it.
         */
        @JsonProperty("name")
        public Builder loginName(String loginName)
        {
            this.loginName = loginName;
            return this;
        }
        
        /**
         * The parameter and field are called workspaceId, but the JSON key is the method name,
         * userWorkspaceId, which matches the getter.
         */
        @JsonProperty
        public Builder userWorkspaceId(Id workspaceId)
        {
            this.workspaceId = workspaceId;
            return this;
        }
        
        @JsonProperty
        public Builder userGroupId(Id groupId)
        {
            this.groupId = groupId;
            return this;
        }

        @JsonProperty
        public Builder realmId(Id realmId)
        {
            this.realmId = realmId;
            return this;
        }
        
        @JsonProperty
        public Builder realmPath(String realmPath)
        {
            this.realmPath = realmPath;
            return this;
        }
        
       @JsonProperty
        public Builder realmType(EntityType realmType)
        {
            this.realmType = realmType;
            return this;
        }
        
        /**
         * Keeps the caller's set as it is, with no copy; the same set reaches the built user and
         * its getter.
         */
        @JsonProperty
        public Builder subRealmIds(Set<Id> subRealmIds)
        {
            this.subRealmIds = subRealmIds;
            return this;
        }
        
        @JsonProperty
        public Builder userKey(WrappedKey userKey)
        {
            this.userKey = userKey;
            return this;
        }
        
        /**
         * Builds without checks; for example, a user with no login name gets null from both
         * getName and toString.
         */
        public CurrentUser build()
        {
            return new CurrentUser(this);
        }
    }
}
