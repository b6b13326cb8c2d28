/*
 * Models a collaboration as an immutable value whose fields are set only through the nested
 * Builder, which Jackson also uses to read JSON, so code and deserialization go through the same
 * setters. The Builder supplies defaults (type COLLABORATION and an empty collaborator list) and
 * copies incoming dates and collaborator lists. build() hands the Builder to the private
 * constructor, which reads each field once. Bean Validation groups decide which fields must be
 * present when adding versus updating, and identity is the collaboration id alone, so equality and
 * hashing ignore every other field.
 */
package com.hp.cmx.model.collaboration;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.hp.cmx.model.metadata.EntityType;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.metadata.ScopedAssetId;
import com.hp.cmx.model.validators.AddEntityGroup;
import com.hp.cmx.model.validators.UpdateEntityGroup;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * Contains collaboration properties.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonAutoDetect
@JsonDeserialize(builder=Collaboration.Builder.class)
public final class Collaboration
{
      private EntityType type;
      private Id collaborationId;

      /**
       * The name is required only when adding; on update it may be left out. Size accepts a null
       * value, so the 1 to 50 length limit applies only when a name is given. For example, a
       * 51-character name fails both groups.
       */
      @NotEmpty(groups = AddEntityGroup.class)
      @Size(min = 1, max = 50, groups = {AddEntityGroup.class, UpdateEntityGroup.class})
      private String name;
      private CollaborationStatus status;
      private ScopedAssetId baseAssetId;
      private ScopedAssetId baseImageId;
      private Date lastActivityDate;
      private List<Collaborator> collaborators;
      private LocalityId localityId;
      /**
       * Only update requests must carry a non-empty version; for adds it may be null.
       */
      @NotEmpty(groups = UpdateEntityGroup.class)
      private String version;

      /**
       * Takes every field straight from the builder. The collaborators list is already either the
       * empty default or an immutable copy, so the instance shares it without copying again.
       */
      private Collaboration(Builder builder)
      {
            this.type = builder.type;
            this.collaborationId = builder.collaborationId;
            this.name = builder.name;
            this.status = builder.status;
            this.baseAssetId = builder.baseAssetId;
            this.baseImageId = builder.baseImageId;
            this.lastActivityDate = builder.lastActivityDate;
            this.collaborators = builder.collaborators;
            this.localityId = builder.localityId;
            this.version = builder.version;
      }

      @JsonProperty
      public LocalityId getLocalityId()
      {
            return localityId;
      }

      @JsonProperty
      public EntityType getType()
      {
            return type;
      }

      @JsonProperty
      public Id getCollaborationId()
      {
            return collaborationId;
      }

      @JsonProperty
      public String getName()
      {
            return name;
      }

      @JsonProperty
      public CollaborationStatus getStatus()
      {
            return status;
      }

      @JsonProperty
      public ScopedAssetId getBaseAssetId()
      {
            return baseAssetId;
      }

      @JsonProperty
      public ScopedAssetId getBaseImageId()
      {
            return baseImageId;
      }

      /**
       * Dates are written and read with the project's own serializer pair rather than Jackson's
       * default Date handling.
       */
      @JsonProperty
      @JsonSerialize(using = JsonDateSerializer.class)
      @JsonDeserialize(using = JsonDateDeserializer.class)
      public Date getLastActivityDate()
      {
            return lastActivityDate;
      }

      /**
       * Not null when built through the Builder: it is either the empty default or an immutable
       * list, so callers can iterate it, but any attempt to modify it throws
       * UnsupportedOperationException.
       */
      @JsonProperty
      public List<Collaborator> getCollaborators()
      {
            return collaborators;
      }

      @JsonProperty
      public String getVersion()
      {
            return version;
      }

      @Override
      public String toString()
      {
            // The empty helper name gives output with no class prefix, such as
            // {type=COLLABORATION, name=Design}, and null fields such as an unset version are
            // dropped.
            return Objects.toStringHelper("").omitNullValues()
                    .add("type", type)
                    .add("collaborationId", collaborationId)
                    .add("name", name)
                    .add("status", status)
                    .add("baseAssetId", baseAssetId)
                    .add("baseImageId", baseImageId)
                    .add("lastActivityDate", lastActivityDate)
                    .add("localityId", localityId)
                    .add("version", version)
                    .add("collaborators", collaborators).toString();
      }

      @Override
      public int hashCode()
      {
            // Hashes only the id to match equals, so two collaborations with the same id but
            // different names land in the same bucket.
            return Objects.hashCode(this.collaborationId);
      }

      @Override
      public boolean equals(Object other)
      {
            if (other == null)
            {
                  return false;
            }

            // Requires the exact same class. Because the class is final, this behaves like
            // instanceof apart from the null case already handled above.
            if (getClass() != other.getClass())
            {
                  return false;
            }

            final Collaboration otherCollaboration = (Collaboration) other;
            // Objects.equal treats two null ids as equal, so two collaborations that have no id
            // yet compare equal regardless of their other fields.
            return Objects.equal(this.collaborationId, otherCollaboration.collaborationId);
      }

      /**
       * Builder creates immutable {@link Collaboration} instances. Attributes are set by chaining setter methods.
       * 
       * The setter methods return a reference to the builder in order to implement the fluent 
       * builder pattern.
       */
      @JsonIgnoreProperties(ignoreUnknown=true)
      public static class Builder
      {
            /**
             * Defaults the type so that JSON without a type field, or code that never calls
             * type(), still yields COLLABORATION.
             */
            private EntityType type = EntityType.COLLABORATION;
            private Id collaborationId;
            private String name;
            private CollaborationStatus status;
            private ScopedAssetId baseAssetId;
            private ScopedAssetId baseImageId;
            private Date lastActivityDate;
            /**
             * Empty by default, so build() never leaves collaborators null when the setter is not
             * called.
             */
            private List<Collaborator> collaborators = Collections.emptyList();
            private LocalityId localityId;
            private String version;

            public Builder()
            {
            }

            /**
             * Seeds a builder from an existing instance so that a modified copy can be made, for
             * example new Builder(c).name("x").build(). The values pass through the setters, so
             * the date and list are copied again.
             */
            public Builder(Collaboration collaboration)
            {
                  collaborationId(collaboration.collaborationId);
                  name(collaboration.name);
                  status(collaboration.status);
                  baseAssetId(collaboration.baseAssetId);
                  baseImageId(collaboration.baseImageId);
                  lastActivityDate(collaboration.lastActivityDate);
                  collaborators(collaboration.collaborators);
                  localityId(collaboration.localityId);
                  version(collaboration.version);
            }

            @JsonProperty
            public Builder collaborationId(Id collaborationId)
            {
                  this.collaborationId = collaborationId;
                  return this;
            }

            @JsonProperty
            public Builder type(EntityType type)
            {
                  this.type = type;
                  return this;
            }

            @JsonProperty
            public Builder name(String name)
            {
                  this.name = name;
                  return this;
            }

            @JsonProperty
            public Builder localityId(LocalityId localityId)
            {
                  this.localityId = localityId;
                  return this;
            }

            @JsonProperty
            public Builder status(CollaborationStatus status)
            {
                  this.status = status;
                  return this;
            }

            @JsonProperty
            public Builder baseAssetId(ScopedAssetId baseAssetId)
            {
                  this.baseAssetId = baseAssetId;
                  return this;
            }

            @JsonProperty
            public Builder baseImageId(ScopedAssetId baseImageId)
            {
                  this.baseImageId = baseImageId;
                  return this;
            }

            @JsonProperty
            public Builder lastActivityDate(Date lastActivityDate)
            {
                  // A null date is ignored rather than clearing a value already set. A non-null
                  // date is copied, so later changes to the caller's Date object do not alter the
                  // built collaboration.
                  if (lastActivityDate != null) {
                        this.lastActivityDate = new Date(lastActivityDate.getTime());
                  }
                  return this;
            }

            @JsonProperty
            public Builder collaborators(List<Collaborator> collaborators)
            {
                  // Guava's copyOf makes an immutable snapshot and throws NullPointerException for
                  // a null list or a null element, so callers that want no collaborators must pass
                  // an empty list.
                  this.collaborators = ImmutableList.copyOf(collaborators);
                  return this;
            }

            @JsonProperty
            public Builder version(String version)
            {
                  this.version = version;
                  return this;
            }

            /**
             * Can be called repeatedly; each call makes a new instance from the current builder
             * state. The constraint annotations are not checked here.
             */
            public Collaboration build()
            {
                  return new Collaboration(this);
            }
      }
}
