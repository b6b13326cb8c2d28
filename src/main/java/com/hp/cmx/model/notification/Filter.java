/*
 * Immutable name and value pair made through the nested Builder, which Jackson also uses for input
 * through the @JsonDeserialize builder setting. Output comes from the annotated fields. equals,
 * hashCode and toString all work over the same two fields through Guava Objects, so filters behave
 * consistently in sets and maps.
 */
package com.hp.cmx.model.notification;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;

/**
 * Narrows who receives a NotificationMessage: receivers whose property name has the given value.
 * Equal when name and value match.
 */
@JsonInclude( JsonInclude.Include.NON_NULL )
@JsonIgnoreProperties( ignoreUnknown = true )
@JsonAutoDetect
@JsonDeserialize( builder = Filter.Builder.class )
public final class Filter
{
    @JsonProperty
    private final String name;

    @JsonProperty
    private final String value;

    private Filter( final Builder bb )
    {
        this.name = bb.name;
        this.value = bb.value;
    }

    @Override
    public String toString()
    {
        return Objects.toStringHelper( this ).add( "name", this.name ).add( "value", this.value ).toString();
    }

    @Override
    public boolean equals( final Object other )
    {
        if ( other == null )
        {
            return false;
        }
        if ( this.getClass() != other.getClass() )
        {
            return false;
        }
        final Filter otherFilter = ( Filter ) other;
        // Both parts must match exactly, and nulls count as equal to nulls, so two filters built
        // with nothing set are equal.
        return Objects.equal( this.name, otherFilter.name ) && Objects.equal( this.value, otherFilter.value );
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode( this.name, this.value );
    }

    public static class Builder
    {
        private String name;

        private String value;

        @JsonProperty
        public Builder name( final String name )
        {
            this.name = name;
            return this;
        }

        @JsonProperty
        public Builder value( final String value )
        {
            this.value = value;
            return this;
        }

        /**
         * Nothing is checked, so a filter with only a name or only a value still builds, and the
         * missing part is left out of JSON.
         */
        public Filter build()
        {
            return new Filter( this );
        }
    }
}
