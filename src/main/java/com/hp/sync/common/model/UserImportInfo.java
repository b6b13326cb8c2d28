/*
 * Records the outcome of importing one user: the user id, email address, an error text and a
 * success flag. It is built only through its Builder, which Jackson also uses to read JSON; the
 * getters are annotated for writing, nulls are left out, and unknown properties are ignored.
 * Values are final, and equals, hashCode and toString all cover the same four fields.
 */
package com.hp.sync.common.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = UserImportInfo.Builder.class)
public final class UserImportInfo
{
	private final String userId;
	private final String emailAddress;	
	private final String error;
	private final boolean userImportSuccess;
	
	/**
	 * Has no copy constructor. A fresh builder starts with null strings and userImportSuccess
	 * false, so an unset flag builds as false.
	 */
	public static class Builder
	{
		private String userId;
		private String emailAddress;		
		private String error;
		private boolean userImportSuccess;
		
        @JsonProperty
        public Builder userId(final String userId)
        {
            this.userId = userId;
            return this;
        }
        
        @JsonProperty
        public Builder emailAddress(final String emailAddress)
        {
            this.emailAddress = emailAddress;
            return this;
        }
        
        @JsonProperty
        public Builder error(final String error)
        {
            this.error = error;
            return this;
        }
        
        @JsonProperty
        public Builder userImportSuccess(final boolean userImportSuccess)
        {
        	this.userImportSuccess = userImportSuccess;
        	return this;
        }
        
        public UserImportInfo build()
        {
        	return new UserImportInfo(this);
        }
	}
	
	/**
	 * Private, so instances come only from Builder.build().
	 */
	private UserImportInfo(final Builder builder)
	{
		this.userId = builder.userId;
		this.emailAddress = builder.emailAddress;
		this.error = builder.error;
		this.userImportSuccess = builder.userImportSuccess;
	}
	
	@JsonProperty
	public String getUserId()
	{
		return userId;
	}
	
	@JsonProperty
	public String getemailAddress()
	{
		return emailAddress;
	}
	
	@JsonProperty
	public boolean getuserImportSuccess()
	{
		return userImportSuccess;
	}
		
	@JsonProperty
	public String geterror()
	{
		return error;
	}
	
    @Override
    public boolean equals(Object other)
    {
        // The class is final, so the exact class check only rules out null and other types.
        if ((null == other) || (getClass() != other.getClass()))
        {
            return false;
        }

        UserImportInfo otherUserImport = (UserImportInfo) other;

        // Strings compare by value, with two nulls counting as equal, and the boolean is boxed for
        // Objects.equal.
        return Objects.equal(this.userId, otherUserImport.userId)
        		&& Objects.equal(this.emailAddress, otherUserImport.emailAddress)
        		&& Objects.equal(this.error, otherUserImport.error)
        		&& Objects.equal(this.userImportSuccess, otherUserImport.userImportSuccess);
    }
    
    @Override
    public int hashCode()
    {
        // Hashes the same four fields that equals compares, so equal objects share a hash code.
        return Objects.hashCode(
                this.userId,
                this.emailAddress,
                this.error,
                this.userImportSuccess);
    }
    
    @Override
    public String toString()
    {
        // Prints userImportSuccess before error, unlike the field declaration order.
        return Objects.toStringHelper(this)
                .add("userId", this.userId)
                .add("emailAddress", this.emailAddress)
                .add("userImportSuccess", this.userImportSuccess)
                .add("error", this.error)
                .toString();
    }

}
