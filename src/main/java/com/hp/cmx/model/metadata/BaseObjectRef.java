/*
 * Models an immutable reference to an entity, holding its id, display name and entity type.
 * Instances are made through the nested Builder, which Jackson also uses when reading JSON. When
 * writing, the resolver puts the entity type's name into the "type" property. When reading, that
 * property picks the concrete reference subclass. The fields are set once in a constructor and
 * only read afterwards.
 */
package com.hp.cmx.model.metadata;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.DatabindContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;
import com.fasterxml.jackson.databind.jsontype.TypeIdResolver;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.google.common.base.Objects;

import org.apache.commons.lang.NotImplementedException;

/**
 * Base reference to an entity, exposing only its id and name. The entity type
 * is carried in the "type" property and selects the concrete reference class
 * on deserialization.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = BaseObjectRef.Builder.class)
@JsonTypeInfo(use = JsonTypeInfo.Id.CUSTOM, defaultImpl = GroupObjectRef.class, include = JsonTypeInfo.As.PROPERTY, property = "type", visible = true)
@JsonTypeIdResolver(BaseObjectRef.BaseObjRefTypeIdResolver.class)
public class BaseObjectRef {
   protected final Id id;
   protected final String name;
   protected final EntityType type;

   /**
    * Copies the builder's values at construction, so later calls on the same builder do not change
    * this reference.
    */
   protected BaseObjectRef(Builder builder) {
      this.id = builder.id;
      this.name = builder.name;
      this.type = builder.type;
   }

   protected BaseObjectRef(Id id, String name, EntityType type) {
      this.id = id;
      this.name = name;
      this.type = type;
   }

   /**
    * Returns the Id for the object ref.
    * 
    * @return Id for the object ref.
    */
   @JsonProperty
   public Id getId() {
      return id;
   }

   /**
    * Returns a displayable name for the object ref.
    * 
    * @return the displayable name for the object ref.
    */
   @JsonProperty()
   public String getName() {
      return name;
   }

   /**
    * Returns the entity type for this reference
    * 
    * @return entity type for this reference
    */
   @JsonIgnore
   public EntityType getType() {
      return type;
   }

   @Override
   public boolean equals(Object other) {
      if (other == null) {
         return false;
      }
      // Classes must match exactly, so a base reference and a subclass reference with the same id
      // and type are never equal.
      if (getClass() != other.getClass()) {
         return false;
      }
      final BaseObjectRef otherRef = ((BaseObjectRef) other);
      // The name is left out on purpose of comparison: two references that differ only in name are
      // equal, and hashCode below uses the same two fields to stay consistent.
      return Objects.equal(this.id, otherRef.id) && Objects.equal(this.type, otherRef.type);
   }

   @Override
   public int hashCode() {
      return Objects.hashCode(this.id, this.type);
   }

   @Override
   public String toString() {
      return Objects.toStringHelper(this).add("id", this.id).add("name", this.name).add("type", this.type).toString();
   }

   @JsonIgnoreProperties(ignoreUnknown = true)
   public static class Builder {
      private Id id;
      private String name;
      private EntityType type;
      
      public Builder(){
      }

      /**
       * Seeds a builder from an existing reference so a changed copy can be built without
       * repeating every field.
       */
      public Builder(BaseObjectRef baseObjectRef) {
         this.id = baseObjectRef.getId();
         this.name = baseObjectRef.getName();
         this.type = baseObjectRef.getType();
      }

      @JsonProperty
      public Builder id(final Id id) {
         this.id = id;
         return this;
      }
      
      @JsonProperty
      public Builder name(final String name) {
         this.name = name;
         return this;
      }

      /**
       * Marked ignored so Jackson does not bind the "type" property through this setter; the type
       * is set here only by code.
       */
      @JsonIgnore
      public Builder type(final EntityType type) {
         this.type = type;
         return this;
      }

      /**
       * Always produces the base class, not a subclass, whatever the type value is.
       */
      public BaseObjectRef build() {
         return new BaseObjectRef(this);
      }

   }
   
   public static class BaseObjRefTypeIdResolver implements TypeIdResolver {

      /**
       * Set by init; idFromBaseType reads it, so init must run before that call.
       */
      private JavaType baseType;

      @Override
      public void init(JavaType baseType) {
         this.baseType = baseType;
      }

      @Override
      public JsonTypeInfo.Id getMechanism() {
         return JsonTypeInfo.Id.CUSTOM;
      }

      @Override
      public String idFromValue(Object value) {
         return idFromValueAndType(value, value.getClass());
      }

      @Override
      public String idFromBaseType() {
         return idFromValueAndType(null, baseType.getRawClass());
      }

      @Override
      public String idFromValueAndType(Object value, Class<?> suggestedType) {
         // A null value, which is what idFromBaseType always passes, is written as UNKNOWN.
         if (value == null) {
            return EntityType.UNKNOWN.name();
         }

         if (value instanceof BaseObjectRef) {
            BaseObjectRef baseObjectRef = (BaseObjectRef) value;
            EntityType entityType = baseObjectRef.getType();
            // A reference without a type is also written as UNKNOWN rather than failing.
            if (entityType == null) {
               return EntityType.UNKNOWN.name();
            }
            return entityType.name();
         }

         // Any value that is not a BaseObjectRef is rejected.
         throw new IllegalStateException("Class " + suggestedType + " is not a BaseObjRef type.");
      }

      @Override
      public JavaType typeFromId(String id) {
         // Only the overload that takes a DatabindContext maps ids to classes; this one always
         // throws.
         throw new NotImplementedException();
      }

      @Override
      public JavaType typeFromId(DatabindContext context, String id) {
         // Ids are compared exactly against enum names, so the match is case-sensitive. For
         // example "USER" gives UserObjectRef, while "user", "UNKNOWN" or a null id reach the
         // exception below.
         if (id != null) {
            if (id.equals(EntityType.PARTNER.name())) {
               return TypeFactory.defaultInstance().constructType(PartnerObjectRef.class);
            }
            if (id.equals(EntityType.CUSTOMER.name())) {
               return TypeFactory.defaultInstance().constructType(CustomerObjectRef.class);
            }
            if (id.equals(EntityType.GROUP.name())) {
               return TypeFactory.defaultInstance().constructType(GroupObjectRef.class);
            }
            if (id.equals(EntityType.USER.name())) {
               return TypeFactory.defaultInstance().constructType(UserObjectRef.class);
            }
            if (id.equals(EntityType.DEVICE.name())) {
               return TypeFactory.defaultInstance().constructType(DeviceObjectRef.class);
            }
            if (id.equals(EntityType.ROLE.name())) {
               return TypeFactory.defaultInstance().constructType(RoleObjectRef.class);
            }
            if (id.equals(EntityType.SCHEDULE.name())) {
               return TypeFactory.defaultInstance().constructType(ScheduleObjectRef.class);
            }
            if (id.equals(EntityType.DATA_HOST.name())) {
               return TypeFactory.defaultInstance().constructType(DataHostObjectRef.class);
            }
            if (id.equals(EntityType.POLICY.name())) {
                     return TypeFactory.defaultInstance().constructType(PolicyObjectRef.class);
            }
         }

         throw new IllegalStateException("Supplied type " + id + " is not a valid entity type.");
      }

   }

}
