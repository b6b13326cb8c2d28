/*
 * Carries a CryptoKeyStack together with a list of wrapped keys for key management, exposed
 * through getters only. Instances are created only through the nested Builder, which Jackson also
 * uses for deserialization, mapping the JSON names keyStack and wrappedKeys to its two setters.
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.hp.sync.crypto.CryptoKeyStack;
import com.hp.sync.crypto.WrappedKey;

import java.util.ArrayList;

/**
 * Contains objects to assist in key management
 * <p/>
 */
@JsonInclude( JsonInclude.Include.NON_NULL )
@JsonIgnoreProperties( ignoreUnknown = true )
@JsonAutoDetect
@JsonDeserialize( builder = CMKKeyMetadata.Builder.class)

public final class CMKKeyMetadata
{
    private CryptoKeyStack keyStack = null;
    private ArrayList<WrappedKey> wrappedKeys = null;

    @JsonProperty("keyStack")
    public CryptoKeyStack getKeyStack(){
        return keyStack;
    }
    
    @JsonProperty("wrappedKeys")
    public ArrayList<WrappedKey> getWrappedKeys(){
        return wrappedKeys;
    }
    
    private CMKKeyMetadata( final Builder builder )
    {
        keyStack = builder.keyStack;
        wrappedKeys = builder.wrappedKeys;
    }      

    @JsonInclude( JsonInclude.Include.NON_NULL )
    @JsonIgnoreProperties( ignoreUnknown = true )
    public static class Builder
    {
        private CryptoKeyStack keyStack = null;
        private ArrayList<WrappedKey> wrappedKeys = null;

        public Builder()
        {
        }

        /**
         * Seeds the builder from an existing instance; the wrapped key list is the same list
         * object, not a copy, so changes to it show in both.
         */
        public Builder( final CMKKeyMetadata keyMetadata )
        {
            this.keyStack = keyMetadata.getKeyStack();
            this.wrappedKeys = keyMetadata.getWrappedKeys();
        }

        @JsonProperty("keyStack")
        public Builder keys( final CryptoKeyStack keys )
        {
            // A null argument is ignored, so the builder keeps whatever value was set before, for
            // example one copied from an existing instance; once set, a value cannot be cleared
            // back to null through this builder.
            if ( keys != null )
            {
                keyStack = keys;
            }
            return this;
        }

        @JsonProperty("wrappedKeys")
        public Builder wrappedKeys( final ArrayList<WrappedKey> keys )
        {
            if ( keys != null )
            {
                wrappedKeys = keys;
            }
            return this;
        }

        public CMKKeyMetadata build()
        {
            return new CMKKeyMetadata( this );
        }

    }

}
