/*
 * Immutable JSON model holding two string keys, named key1 and key2. Jackson builds it through the
 * nested Builder, which can also start from an existing instance so that one key can be replaced
 * while the other is kept. Equality, hashing and toString all use both keys, and a key that is
 * null is left out of the JSON.
 */
package com.hp.cmx.model.metadata;

import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

@JsonInclude(NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = KeyStack.Builder.class)
public final class KeyStack {

    /**
     * Not final, but assigned only in the constructor and never changed afterwards.
     */
    private String key1;
    private String key2;

    private KeyStack(final Builder builder) {
        this.key1 = builder.key1;
        this.key2 = builder.key2;
    }

    @JsonProperty("key1")
    public String getKey1() {
        return this.key1;
    }

    @JsonProperty("key2")
    public String getKey2() {
        return this.key2;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // Because the class is final, the instanceof check accepts only KeyStack instances.
        if (!(other instanceof KeyStack)) {
            return false;
        }

        KeyStack otherKeyStack = (KeyStack) other;
        // Objects.equal is null-safe, so two instances that both lack key2 still compare equal.
        return Objects.equal(otherKeyStack.key1, this.key1) && Objects.equal(otherKeyStack.key2, this.key2);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(key1, key2);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
            .add("key1", this.key1)
            .add("key2", this.key2)
            .toString();
    }

    /**
     * NON_NULL on the builder affects only the builder's own serialization; absent keys simply
     * stay null.
     */
    @JsonInclude(NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {

        private String key1;
        private String key2;

        public Builder() {
        }

        /**
         * Copies both keys from an existing instance so that one can be overridden before build; a
         * null argument throws NullPointerException.
         */
        public Builder(final KeyStack oldKeys) {
            this.key1 = oldKeys.key1;
            this.key2 = oldKeys.key2;
        }

        @JsonProperty("key1")
        public Builder key1(final String key) {
            this.key1 = key;
            return this;
        }

        @JsonProperty("key2")
        public Builder key2(final String key) {
            this.key2 = key;
            return this;
        }

        public KeyStack build() {
            return new KeyStack(this);
        }
    }
}
