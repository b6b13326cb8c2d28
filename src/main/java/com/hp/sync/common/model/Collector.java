/*
 * Holds a node id and a permanent Id, created through the nested Builder either in code or by
 * Jackson. Jackson binds the JSON properties nodeId and permanentId onto the Builder and then
 * calls build. No method changes the fields after construction. Equality, hash and string form all
 * use exactly those two fields, so two collectors with the same pair act as the same map key.
 */
package com.hp.sync.common.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.Id;

import javax.validation.constraints.NotNull;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = Collector.Builder.class)
public class Collector {

    /**
     * Bean validation requires both fields, but the constructor itself accepts nulls, so the check
     * only happens where a validator is run.
     */
    @NotNull
    private String nodeId;
    @NotNull
    private Id permanentId;

    public Collector(Builder builder) {
        this.nodeId = builder.nodeId;
        this.permanentId = builder.permanentId;
    }

    @JsonProperty("nodeId")
    public String getNodeId() {
        return nodeId;
    }

    @JsonProperty("permanentId")
    public Id getPermanentId() {
        return permanentId;
    }

    @Override
    public boolean equals(Object other){
        if(other == null){
            return false;
        }
        // Comparing with getClass keeps subclasses unequal, and Objects.equal lets two nulls
        // match.
        if(getClass() != other.getClass()){
            return false;
        }
        Collector otherCollector = (Collector) other;
        return Objects.equal(this.nodeId, otherCollector.nodeId) && Objects.equal(this.permanentId, otherCollector.permanentId);
    }

    @Override
    public int hashCode(){
        return java.util.Objects.hash(nodeId, permanentId);
    }

    @Override
    public String toString(){
        return Objects.toStringHelper(this)
                .add("nodeId", nodeId)
                .add("permanentId", permanentId)
                .toString();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        private String nodeId;
        private Id permanentId;

        public Builder() {
        }

        /**
         * Starts from an existing collector so one field can be overridden: new
         * Builder(c).nodeId("n2").build() keeps the permanentId of c.
         */
        public Builder(Collector collector) {
            this.nodeId = collector.nodeId;
            this.permanentId = collector.permanentId;
        }

        @JsonProperty
        public Builder nodeId(String nodeId) {
            this.nodeId = nodeId;
            return this;
        }

        @JsonProperty
        public Builder permanentId(Id permanentId){
            this.permanentId = permanentId;
            return this;
        }

        public Collector build() {
            return new Collector(this);
        }
    }
}
