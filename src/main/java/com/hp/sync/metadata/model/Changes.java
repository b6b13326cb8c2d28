/*
 * One batch of change entries, with the id of the last change, a policy tag and the date of the
 * last policy change. Jackson builds it through Builder, whose setters copy the incoming list and
 * date, and writes it through the getters, leaving out nulls. equals, hashCode and toString all
 * use lastChangeId, policyTag and entries.
 */
package com.hp.sync.metadata.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Objects;
import com.hp.sync.common.model.ChangeId;
import com.hp.sync.util.JsonDateDeserializer;
import com.hp.sync.util.JsonDateSerializer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = Changes.Builder.class)
public final class Changes {

  private ChangeId lastChangeId;
  /**
   * Not used by equals, hashCode or toString, so two Changes that differ only in this date are
   * equal.
   */
  private Date lastPolicyChangeDate;
  private String policyTag;
  private List<ChangeEntry> entries;

  private Changes(Changes.Builder builder) {
    this.lastChangeId = builder.lastChangeId;
    this.lastPolicyChangeDate = builder.lastPolicyChangeDate;
    this.policyTag = builder.policyTag;
    this.entries = builder.entries;
  }

  @JsonProperty
  public ChangeId getLastChangeId() {
    return lastChangeId;
  }

  @JsonProperty
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonSerialize(using = JsonDateSerializer.class)
  @JsonDeserialize(using = JsonDateDeserializer.class)
  public Date getLastPolicyChangeDate() {
    return lastPolicyChangeDate;
  }

  @JsonProperty
  public String getPolicyTag() {
    return this.policyTag;
  }

  @JsonProperty
  public List<ChangeEntry> getEntries() {
    // Returns the list copied in the builder, not the caller's original list.
    return this.entries;
  }

  @Override
  public boolean equals(Object other) {
    if (other == null)
      return false;
    if (this.getClass() != other.getClass())
      return false;
    Changes otherChanges = (Changes) other;
    return Objects.equal(this.lastChangeId, otherChanges.lastChangeId)
        && Objects.equal(this.policyTag, otherChanges.policyTag)
        && Objects.equal(this.entries, otherChanges.entries);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(this.lastChangeId, this.policyTag, this.entries);
  }

  @Override
  public String toString() {
    return Objects.toStringHelper(this).add("Last Change Id", this.lastChangeId)
        .add("Policy Tag", this.policyTag).add("Entries", this.entries).toString();
  }

  /**
   * Has only the implicit no-arg constructor, which is what Jackson uses to create it.
   */
  public static class Builder {

    private ChangeId lastChangeId;
    private Date lastPolicyChangeDate;
    private String policyTag;
    private List<ChangeEntry> entries;

    @JsonProperty
    public Builder lastChangeId(ChangeId lastChangeId) {
      this.lastChangeId = lastChangeId;
      return this;
    }

    @JsonProperty
    @JsonSerialize(using = JsonDateSerializer.class)
    @JsonDeserialize(using = JsonDateDeserializer.class)
    public Builder lastPolicyChangeDate(Date lastPolicyChangeDate) {
      // A null date is ignored rather than clearing the field. Calling lastPolicyChangeDate(d)
      // then lastPolicyChangeDate(null) keeps a copy of d, whereas entries(null) does clear the
      // entries.
      if (lastPolicyChangeDate != null) {
        this.lastPolicyChangeDate = new Date(lastPolicyChangeDate.getTime());
      }
      return this;
    }

    @JsonProperty
    public Builder policyTag(String policyTag) {
      this.policyTag = policyTag;
      return this;
    }

    @JsonProperty
    public Builder entries(List<ChangeEntry> entries) {
      if (entries == null) {
        this.entries = null;
      } else {
        // Shallow copy: later changes to the caller's list do not show up here, but the
        // ChangeEntry objects themselves are shared.
        this.entries = new ArrayList<ChangeEntry>(entries);
      }
      return this;
    }

    /**
     * Every Changes built from this builder holds the same entries list and the same Date
     * instance.
     */
    public Changes build() {
      return new Changes(this);
    }
  }

}
