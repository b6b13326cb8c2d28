/*
 * Models one participant of a collaboration as an immutable value built only through the nested
 * Builder, which Jackson also uses to read JSON. The Builder has no defaults, so type, id, name
 * and role stay null unless set, and null fields are left out of JSON output. Equality and hashing
 * use the id alone.
 */
package com.hp.cmx.model.collaboration;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.EntityType;
import com.hp.cmx.model.metadata.Id;

/**
 * Properties of a collaborator within a collaboration.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonAutoDetect
@JsonDeserialize(builder=Collaborator.Builder.class)
public final class Collaborator
{
      private EntityType type;
      private Id id;
      private String name;
      private CollaboratorRole role;

      /**
       * Copies the four builder fields once. The instance has no setters, so later builder changes
       * do not reach it.
       */
      private Collaborator(Builder builder)
      {
            this.type = builder.type;
            this.id = builder.id;
            this.name = builder.name;
            this.role = builder.role;
      }

      @JsonProperty
      public EntityType getType()
      {
            return type;
      }

      @JsonProperty
      public Id getId()
      {
            return id;
      }

      @JsonProperty
      public String getName()
      {
            return name;
      }

      @JsonProperty
      public CollaboratorRole getRole()
      {
            return role;
      }

      @Override
      public String toString()
      {
            // Output has no class prefix and skips nulls, for example {role=VIEWER} when id, type
            // and name are unset.
            return Objects.toStringHelper("").omitNullValues()
                    .add("id", id).add("type", type).add("name", name).add("role", role).toString();
      }

      @Override
      public int hashCode()
      {
            // Hashes only the id to stay consistent with equals.
            return Objects.hashCode(this.id);
      }

      @Override
      public boolean equals(Object other)
      {
            if (other == null)
            {
                  return false;
            }

            if (getClass() != other.getClass())
            {
                  return false;
            }

            final Collaborator otherCollaborator = (Collaborator) other;
            // Compares ids only, so a collaborator with the same id but a different role or name
            // is still equal. Two collaborators with null ids are also equal.
            return Objects.equal(this.id, otherCollaborator.id);
      }

      /**
       * Builder creates immutable {@link Collaborator} instances. Attributes are set by chaining setter methods.
       * 
       * The setter methods return a reference to the builder in order to implement the fluent 
       * builder pattern.
       */
      public static class Builder
      {
            private EntityType type;
            private Id id;
            private String name;
            private CollaboratorRole role;

            public Builder()
            {
            }

            /**
             * Starts from an existing collaborator so that one field can be changed, for example
             * new Builder(c).role(CollaboratorRole.VIEWER).build(). All four fields are carried
             * over.
             */
            public Builder(Collaborator collaborator)
            {
                  type(collaborator.type);
                  id(collaborator.id);
                  name(collaborator.name);
                  role(collaborator.role);
            }

            @JsonProperty
            public Builder id(Id id)
            {
                  this.id = id;
                  return this;
            }

            @JsonProperty
            public Builder name(String name)
            {
                  this.name = name;
                  return this;
            }

            @JsonProperty
            public Builder type(EntityType type)
            {
                  this.type = type;
                  return this;
            }

            @JsonProperty
            public Builder role(CollaboratorRole role)
            {
                  this.role = role;
                  return this;
            }

            /**
             * Performs no checks, so a collaborator with every field null can be built.
             */
            public Collaborator build()
            {
                  return new Collaborator(this);
            }
      }
}
