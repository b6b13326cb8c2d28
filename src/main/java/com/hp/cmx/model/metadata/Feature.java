/*
 * Describes one feature of a product: its type, whether it is enabled or optional, its product and
 * its parent feature type. Jackson builds it through the nested Builder, and build() copies all
 * five fields into the immutable instance. equals and hashCode cover the same five fields.
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.sync.common.model.FeatureType;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties( ignoreUnknown = true )
@JsonAutoDetect
@JsonDeserialize( builder = Feature.Builder.class )
public final class Feature
{

  private final FeatureType featureType;
  /**
   * Primitive booleans cannot be null, so NON_NULL inclusion always writes them, as true or false.
   */
  private final boolean enabled;
  private final boolean optional;
  private final ProductType productType;
  private final FeatureType parentFeatureType;
  
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonIgnoreProperties( ignoreUnknown = true )
  public static class Builder
  {
    
    private FeatureType featureType;
    /**
     * A builder whose JSON lacks enabled or optional leaves these at Java's default of false.
     */
    private boolean enabled;
    private boolean optional;
    private ProductType productType;
    private FeatureType parentFeatureType;

    public Builder()
    {
    }

    /**
     * Copies all five fields, so build() on an unchanged copy gives an instance equal to the
     * source.
     */
    public Builder( Feature feature )
    {
      this.featureType = feature.featureType;

      this.enabled = feature.enabled;
      this.optional = feature.optional;
      this.productType = feature.productType;
      this.parentFeatureType = feature.parentFeatureType;
    }

    @JsonProperty
    public Builder featureType( FeatureType featureType )
    {
      this.featureType = featureType;
      return this;
    }

    @JsonProperty
    public Builder enabled( boolean enabled )
    {
      this.enabled = enabled;
      return this;
    }

    @JsonProperty
    public Builder optional( boolean optional )
    {
      this.optional = optional;
      return this;
    }

    @JsonProperty
    public Builder parentFeatureType( FeatureType parentFeature )
    {
      this.parentFeatureType = parentFeature;
      return this;
    }

    @JsonProperty
    public Builder productType( ProductType productType )
    {
      this.productType = productType;
      return this;
    }

    /**
     * Performs no checks, so any field, including featureType, may be null in the result.
     */
    public Feature build()
    {
      return new Feature( this );
    }
  }

  private Feature( Builder builder )
  {
    this.featureType = builder.featureType;
    this.enabled = builder.enabled;
    this.optional = builder.optional;
    this.productType = builder.productType;
    this.parentFeatureType = builder.parentFeatureType;
  }

  @JsonProperty
  public FeatureType getFeatureType()
  {
    return featureType;
  }

  @JsonProperty
  public boolean isEnabled()
  {
    return enabled;
  }

  @JsonProperty
  public boolean isOptional()
  {
    return optional;
  }

  @JsonProperty
  public FeatureType getParentFeatureType()
  {
    return parentFeatureType;
  }

  @JsonProperty
  public ProductType getProductType()
  {
    return productType;
  }

  @Override
  public boolean equals( Object other )
  {
    if ( other == null ) return false;

    if ( getClass() != other.getClass() ) return false;

    final Feature otherFeature = (Feature) other;
    // Guava's Objects.equal treats two nulls as equal; the booleans are boxed and compared by
    // value.
    if ( !Objects.equal( this.featureType, otherFeature.featureType ) ||
    	!Objects.equal( this.enabled, otherFeature.enabled ) ||
    	!Objects.equal( this.optional, otherFeature.optional ) ||
    	!Objects.equal( this.parentFeatureType, otherFeature.parentFeatureType ) ||
    	!Objects.equal( this.productType, otherFeature.productType ) )
    {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode()
  {
    // Uses the same five fields as equals in a different order, which still keeps equal features
    // hashing alike.
    return Objects.hashCode( this.featureType, this.enabled, this.productType, this.optional, this.parentFeatureType );
  }

  @Override
  public String toString()
  {
    // Lists all five fields; unset object fields print as null.
    return Objects.toStringHelper( this )
                  .add( "featureType", this.featureType )
                  .add( "enabled", this.enabled )
                  .add( "optional", optional )
                  .add( "productType", productType)
                  .add( "parentFeatureType", parentFeatureType )
                  .toString();
  }

}
