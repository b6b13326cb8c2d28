/*
 * Immutable carrier for a token's userDN and email, deserialized by Jackson through the nested
 * Builder using the "userDN" and "email" property names. Unknown properties are ignored, and null
 * fields are skipped when written out.
 */
package com.hp.sync.api.security.oauth;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * JavaBean serializable to json holding the user DN and email attributes of a token.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = TokenAttributes.Builder.class)
public final class TokenAttributes {

    private String userDN;
    private String email;
    private TokenAttributes(Builder builder) {
        this.userDN = builder.userDN;
        this.email = builder.email;
    }

    @JsonProperty("email")
    public String getEmail(){
        return this.email;
    }

    @JsonProperty("userDN")
    public String getUserDN(){
        return this.userDN;
    }

    /**
     * Jackson fills this builder through the annotated setters and then calls build(); the copy
     * constructor starts from an existing instance so single fields can be replaced.
     */
    public static class Builder{
        private String userDN;
        private String email;

        public Builder(){
         // default constructor
        }

        public Builder(TokenAttributes stk){
            this.userDN = stk.getUserDN();
            this.email = stk.getEmail();
        }

        @JsonProperty("userDN")
        public  Builder userDN(String userdn){
            this.userDN = userdn;
            return this;
        }

        @JsonProperty("email")
        public Builder email(String email){
            this.email = email;
            return this;
        }

        /**
         * Each call yields a new instance holding the current values, so one builder can produce
         * several.
         */
        public TokenAttributes build(){
           return new TokenAttributes(this);
        }
    }

}
