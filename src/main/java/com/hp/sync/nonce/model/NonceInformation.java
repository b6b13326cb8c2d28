/*
 * Immutable pair of a nonce string and an Id, built through the nested Builder, which Jackson also
 * uses when reading JSON. Equality, hashing and toString look only at the nonce, so two instances
 * with the same nonce but different ids are equal.
 */
package com.hp.sync.nonce.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.Id;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = NonceInformation.Builder.class)
public final class NonceInformation {

  private final String nonce;
  private final Id id;

  /**
   * Copies the builder's values at build time, so changing the builder afterwards does not affect
   * this instance.
   */
  private NonceInformation(final Builder builder) {
    this.nonce = builder.nonce;
    this.id = builder.id;
  }

  @JsonProperty
  public String getNonce() {
    return nonce;
  }

  @JsonProperty
  public Id getId() {
    return id;
  }

  @Override
  public boolean equals(final Object other) {
    if (other == null) {
      return false;
    } else if (getClass() != other.getClass()) {
      return false;
    }

    final NonceInformation otherNonceInformation = (NonceInformation) other;

    return Objects.equal(this.nonce, otherNonceInformation.nonce);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(this.nonce);
  }

  @Override
  public String toString() {
    return Objects.toStringHelper(this)
            .add("nonce", nonce)
            .toString();
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Builder {
    private String nonce;
    private Id id;

    public Builder() { }

    @JsonProperty
    public Builder nonce(final String nonce) {
      this.nonce = nonce;
      return this;
    }

    @JsonProperty
    public Builder id(final Id id) {
      this.id = id;
      return this;
    }

    public NonceInformation build() {
      return new NonceInformation(this);
    }
  }
}
