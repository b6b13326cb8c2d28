package com.hp.cmx.model.collaboration;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Contains a list of {@link Collaborator} objects.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonAutoDetect
@JsonDeserialize(builder=CollaboratorList.Builder.class)
public final class CollaboratorList
{
      private List<Collaborator> collaborators;

      private CollaboratorList(Builder buidler)
      {
            this.collaborators = buidler.collaborators;
      }

      @JsonProperty
      public List<Collaborator> getCollaborators()
      {
            return collaborators;
      }

      /**
       * Returns count of Collaborator objects
       * @return number of collaborators in a list
       */
      @JsonProperty
      public int getCount()
      {
            return collaborators == null ? 0 : collaborators.size();
      }

      /**
       * Builder creates {@link CollaboratorList} instances. Attributes are set by chaining setter methods.
       * 
       * The setter methods return a reference to the builder in order to implement the fluent 
       * builder pattern.
       */
      public static class Builder
      {
            /**
             * Both fields start null. collaborators() is the only way to set the list.
             */
            private Integer count;
            private List<Collaborator> collaborators;

            @JsonProperty
            public Builder collaborators(Collection<Collaborator> collaborators)
            {
                  // A null input keeps whatever list was set before. Otherwise the collection is
                  // copied, so later changes to it are not seen.
                  if (collaborators != null)
                  {
                        this.collaborators = new ArrayList<Collaborator>(collaborators);
                        this.count = collaborators.size();
                  }

                  return this;
            }

            /**
             * Takes the count field that getCount writes, so serialized output can be read back.
             * build() never uses it.
             */
            @JsonProperty
            public Builder count(Integer count)
            {
                  this.count = count;
                  return this;
            }

            public CollaboratorList build()
            {
                  return new CollaboratorList(this);
            }
      }
}
