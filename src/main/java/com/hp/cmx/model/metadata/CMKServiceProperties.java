/*
 * Holds a service URL, a client certificate as raw bytes, two passwords and a "set" flag for each
 * password, as an immutable JSON model. Jackson reads it through the nested Builder and writes it
 * from the getters, leaving out any null property. The certificate array is cloned when it enters
 * the Builder and again in its getter, so no caller holds the array an instance keeps. The
 * certificate bytes never reach JSON; only getIsCmxBackendClientCertSet reports whether they
 * exist. toString hides both passwords.
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

import java.util.Arrays;

/**
 * Server's CMK Service declaration.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect()
@JsonDeserialize(builder=CMKServiceProperties.Builder.class)
public final class CMKServiceProperties
{
    private final String            serviceUrl;
    private final byte[]            cmxBackendClientCert;
    private final String            deviceCertPassword;
    /**
     * The Boolean flags are nullable and come only from the Builder; when null, NON_NULL leaves
     * them out of the JSON.
     */
    private final Boolean           isDeviceCertPasswordSet;
    private final String            cmxCertPassword;
    private final Boolean           isCmxCertPasswordSet;
    
    
    public String getServiceUrl()
    {
        return serviceUrl;
    }
    
    @JsonIgnore
    public byte[] getCmxBackendClientCert()
    {
        // Returns a fresh clone on each call, so changing the result can't alter this instance; an
        // absent certificate gives null.
        if (cmxBackendClientCert!=null) {
            return cmxBackendClientCert.clone();
        }
        return null;
    }
    
    /**
     * Derived from the certificate, not stored. It returns null rather than false, so with
     * NON_NULL the property is written as true when bytes exist and left out entirely when they
     * don't.
     */
    public Boolean getIsCmxBackendClientCertSet()
    {
        if (cmxBackendClientCert!=null) {
            return true;
        } else {
            return null;
        }
    }
    
    public String getDeviceCertPassword()
    {
        return deviceCertPassword;
    }
    
    public Boolean getIsDeviceCertPasswordSet()
    {
        return this.isDeviceCertPasswordSet;
    }
    
    public String getCmxCertPassword()
    {
        return cmxCertPassword;
    }
    
    public Boolean getIsCmxCertPasswordSet()
    {
        return this.isCmxCertPasswordSet;
    }
    
    @Override
    public boolean equals(Object other)
    {
        if (other==null) {
            return false;
        }
        if (getClass()!=other.getClass()) {
            return false;
        }
        
        CMKServiceProperties otherProps = (CMKServiceProperties)other;
        // Arrays.equals compares the certificate bytes by content; Objects.equal on the arrays
        // would only match the same array object.
        return Objects.equal(this.serviceUrl, otherProps.serviceUrl)&&  
               Arrays.equals(this.cmxBackendClientCert, otherProps.cmxBackendClientCert)&&
               Objects.equal(this.cmxCertPassword, otherProps.cmxCertPassword)&&
               Objects.equal(this.isCmxCertPasswordSet, otherProps.isCmxCertPasswordSet)&&
               Objects.equal(this.deviceCertPassword, otherProps.deviceCertPassword)&&
               Objects.equal(this.isDeviceCertPasswordSet, otherProps.isDeviceCertPasswordSet);
    }
    
    @Override
    public int hashCode()
    {
        // Hashes the certificate with Arrays.hashCode, so two instances holding equal bytes hash
        // alike, in step with equals.
        return Objects.hashCode(this.serviceUrl, Arrays.hashCode(this.cmxBackendClientCert),
            this.cmxCertPassword, this.isCmxCertPasswordSet, this.deviceCertPassword, this.isDeviceCertPasswordSet);
    }
    
    @Override
    public String toString()
    {
        // Each non-null password prints as "****" and a null one stays null, so the output shows
        // whether a password exists but not its value.
        return Objects.toStringHelper(this)
                      .add("serviceUrl", serviceUrl)
                      .add("cmxBackendClientCert", cmxBackendClientCert)
                      .add("cmxCertPassword", cmxCertPassword!=null ? "****" : null)
                      .add("isCmxCertPasswordSet", isCmxCertPasswordSet)
                      .add("deviceCertPassword", deviceCertPassword!=null ? "****" : null)
                      .add("isDeviceCertPasswordSet", isDeviceCertPasswordSet)
                      .toString();
    }
    
    /**
     * Builder for CMKServiceProperties
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder
    {
        private String          serviceUrl;
        private byte[]          cmxBackendClientCert;
        private String          deviceCertPassword;
        private Boolean         isDeviceCertPasswordSet;
        private String          cmxCertPassword;
        private Boolean         isCmxCertPasswordSet;
        
        public Builder() {}
        
        /**
         * Copies the fields, including the certificate array, without cloning; the array is then
         * shared but never exposed, because the outer getter clones it.
         */
        public Builder(CMKServiceProperties props)
        {
            this.serviceUrl           = props.serviceUrl;
            this.cmxBackendClientCert = props.cmxBackendClientCert;
            this.cmxCertPassword      = props.cmxCertPassword;
            this.isCmxCertPasswordSet = props.isCmxCertPasswordSet;
            this.deviceCertPassword   = props.deviceCertPassword;
            this.isDeviceCertPasswordSet = props.isDeviceCertPasswordSet;
        }

        @JsonProperty
        public Builder serviceUrl(String url)
        {
            this.serviceUrl = url;
            return this;
        }
        
        public Builder cmxBackendClientCert(byte[] cmxBackendClientCert)
        {
            // A null argument keeps whatever array the Builder already holds, so new
            // Builder(props).cmxBackendClientCert(null) still carries props' certificate.
            if (cmxBackendClientCert!=null) {
                this.cmxBackendClientCert = cmxBackendClientCert.clone();
            }
            return this;
        }
        
        @JsonProperty
        public Builder cmxCertPassword(String cmxCertPassword)
        {
            this.cmxCertPassword = cmxCertPassword;
            return this;
        }
        
        public Builder isCmxCertPasswordSet(Boolean isCmxCertPasswordSet)
        {
            this.isCmxCertPasswordSet = isCmxCertPasswordSet;
            return this;
        }
        
        @JsonProperty
        public Builder deviceCertPassword(String deviceCertPassword)
        {
            this.deviceCertPassword = deviceCertPassword;
            return this;
        }
        
        public Builder isDeviceCertPasswordSet(Boolean isDeviceCertPasswordSet)
        {
            this.isDeviceCertPasswordSet = isDeviceCertPasswordSet;
            return this;
        }
        
        public CMKServiceProperties build()
        {
            return new CMKServiceProperties(this);
        }
    }

    /**
     * Takes the Builder's array directly; the Builder already made its own copy.
     */
    private CMKServiceProperties(Builder builder)
    {
        this.serviceUrl           = builder.serviceUrl;
        this.cmxBackendClientCert = builder.cmxBackendClientCert;
        this.cmxCertPassword      = builder.cmxCertPassword;
        this.isCmxCertPasswordSet = builder.isCmxCertPasswordSet;
        this.deviceCertPassword   = builder.deviceCertPassword;
        this.isDeviceCertPasswordSet = builder.isDeviceCertPasswordSet;
    }
    
}
