package com.hp.cmx.model.collaboration;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Contains a list of {@link Collaboration} objects.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonAutoDetect
@JsonDeserialize(builder=CollaborationList.Builder.class)
public final class CollaborationList
{
      private List<Collaboration> collaborations;

      private CollaborationList(Builder buidler)
      {
            this.collaborations = buidler.collaborations;
      }

      @JsonProperty
      public List<Collaboration> getCollaborations()
      {
            return collaborations;
      }

      /**
       * Returns count of Collaboration objects
       * @return number of collaborations in a list
       */
      @JsonProperty
      public int getCount()
      {
            // Always derived from the list, never from the builder's count. The list defaults to
            // empty, so an unset list gives 0.
            return collaborations.size();
      }

      /**
       * Builder creates {@link CollaborationList} instances. Attributes are set by chaining setter methods.
       * 
       * The setter methods return a reference to the builder in order to implement the fluent 
       * builder pattern.
       */
      public static class Builder
      {
            private Integer count = 0;
            /**
             * Starts empty so getCount and getCollaborations work when no collection is supplied.
             */
            private List<Collaboration> collaborations = Lists.newArrayList();

            @JsonProperty
            public Builder collaborations(Collection<Collaboration> collaborations)
            {
                  // A null collection keeps the previous list. Otherwise the input is copied, so
                  // later changes to it are not seen.
                  if (collaborations != null)
                  {
                        this.collaborations = new ArrayList<Collaboration>(collaborations);
                        this.count = collaborations.size();
                  }

                  return this;
            }

            /**
             * Accepts the count field that getCount writes, so output can be read back. build()
             * ignores it.
             */
            @JsonProperty
            public Builder count(Integer count)
            {
                  this.count = count;
                  return this;
            }

            public CollaborationList build()
            {
                  return new CollaborationList(this);
            }
      }
}
