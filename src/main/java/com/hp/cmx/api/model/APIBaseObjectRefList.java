/*
 * Immutable count-plus-list of profile references, mapped to JSON and deserialized through its
 * Builder. The list is held as a Guava ImmutableList, so the getter can return it without callers
 * being able to change it. NO_PROFILES is a shared empty instance with a count of 0.
 */
package com.hp.cmx.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.hp.cmx.model.metadata.BaseObjectRef;

import java.util.Collections;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = APIBaseObjectRefList.Builder.class)
public class APIBaseObjectRefList {
    public static final APIBaseObjectRefList NO_PROFILES = new Builder().count(0).profiles(Collections.<BaseObjectRef>emptyList()).build();
    private final Integer count;
    private final ImmutableList<BaseObjectRef> profiles;

    protected APIBaseObjectRefList(Builder builder)
    {
      this.count = builder.count;
      this.profiles = builder.profiles;
    }

    protected APIBaseObjectRefList(ImmutableList<BaseObjectRef> profiles, Integer count)
    {
      this.profiles = profiles;
      this.count = count;
    }

    @JsonProperty
    public Integer getCount()
    {
      return this.count;
    }

    @JsonProperty
    public List<BaseObjectRef> getProfiles()
    {
      return this.profiles;
    }

    @Override
    public boolean equals(Object other)
    {
      if (other == null) {
        return false;
      }

      if (getClass() != other.getClass()) {
        return false;
      }

      APIBaseObjectRefList otherBaseObjectRefs = (APIBaseObjectRefList)other;

      // Both count and profiles must match, so a list built with an explicit count that differs
      // from its size is not equal to one whose count came from profiles().
      return (Objects.equal(this.count, otherBaseObjectRefs.count)) &&
        (Objects.equal(this.profiles, otherBaseObjectRefs.profiles));
    }

    @Override
    public int hashCode()
    {
      return Objects.hashCode(new Object[] { this.count, this.profiles });
    }

    @Override
    public String toString()
    {
      return Objects.toStringHelper(this).add("Count", this.count).add("Profiles", this.profiles).toString();
    }

    @JsonIgnoreProperties(ignoreUnknown=true)
    public static class Builder
    {
      private Integer count;
      private ImmutableList<BaseObjectRef> profiles;

    @JsonProperty
    public Builder count(Integer count)
    {
      this.count = count;
      return this;
    }

    /**
     * Also sets count to the list size, so the order of calls matters: count(5) then a profiles
     * list of 2 items gives 2, while profiles then count(5) gives 5. ImmutableList.copyOf throws
     * on a null list or a null element.
     */
    @JsonProperty
    public Builder profiles(List<BaseObjectRef> profiles)
    {
      this.profiles = ImmutableList.copyOf(profiles);
      this.count = Integer.valueOf(profiles.size());

      return this;
    }

    /**
     * If profiles was never set, the built object returns null from getProfiles.
     */
    public APIBaseObjectRefList build() {
      return new APIBaseObjectRefList(this);
    }
  }
}
