/*
 * One change record: its change id, the change type and the affected asset. It is built either
 * from JSON through Builder or from the current row of a JDBC ResultSet through a dedicated
 * Builder constructor. Equality and hashing rest on the change id alone, while toString shows all
 * three fields.
 */
package com.hp.sync.metadata.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.hp.cmx.model.metadata.AssetChangeInfo;
import com.hp.cmx.model.metadata.ChangeType;
import com.hp.sync.common.model.ChangeId;

import java.sql.ResultSet;
import java.sql.SQLException;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
@JsonDeserialize(builder = ChangeEntry.Builder.class)
public final class ChangeEntry {

  private ChangeId changeId;
  private ChangeType changeType;
  private AssetChangeInfo asset;

  private ChangeEntry(ChangeEntry.Builder builder) {
    this.changeId = builder.changeId;
    this.changeType = builder.changeType;
    this.asset = builder.asset;
  }

  private ChangeEntry() {}

  @JsonProperty
  public ChangeId getChangeId() {
    return changeId;
  }

  @JsonProperty
  public ChangeType getChangeType() {
    return changeType;
  }

  @JsonProperty
  public AssetChangeInfo getAsset() {
    return asset;
  }

  /**
   * Only changeId counts here. Two entries with the same id but different type or asset are equal,
   * and they hash the same, so only one survives in a HashSet.
   */
  @Override
  public boolean equals(Object other) {
    if (other == null)
      return false;
    if (this.getClass() != other.getClass())
      return false;
    ChangeEntry otherChangeEntry = (ChangeEntry) other;
    return Objects.equal(this.changeId, otherChangeEntry.changeId);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(this.changeId);
  }

  @Override
  public String toString() {
    return Objects.toStringHelper(this).add("Change Id", this.changeId)
        .add("Change Type", this.changeType).add("Asset", this.asset).toString();
  }

  public static class Builder {

    private ChangeId changeId;
    private ChangeType changeType;
    private AssetChangeInfo asset;

    public Builder() {}

    /**
     * Reads the row the cursor is on now, so the caller must have moved onto a row first. CHG_ID
     * and CHANGE_TYPE are read as ints, so a SQL NULL comes back as 0 under JDBC getInt. The asset
     * is built from the same row, and any SQLException propagates.
     */
    public Builder(ResultSet rs) throws SQLException {
      this.changeId = new ChangeId(rs.getInt("CHG_ID"));
      this.changeType = ChangeType.fromValue(rs.getInt("CHANGE_TYPE"));
      this.asset = new AssetChangeInfo.Builder(rs).build();
    }

    @JsonProperty
    public Builder changeId(ChangeId changeId) {
      this.changeId = changeId;
      return this;
    }

    @JsonProperty
    public Builder changeType(ChangeType changeType) {
      this.changeType = changeType;
      return this;
    }

    @JsonProperty
    public Builder asset(AssetChangeInfo asset) {
      this.asset = asset;
      return this;
    }

    /**
     * Unset fields stay null in the built entry; there is no check.
     */
    public ChangeEntry build() {
      return new ChangeEntry(this);
    }

  }
}
