/*
 * Holds the filter settings for a folder metadata search (active and trash flags, sort order, a
 * modified-date range, a size range, and lists of names, extensions, users and groups) on top of
 * the paging values inherited from QueryParams. Instances are created only through the nested
 * Builder, whose setters write into the object that build() returns. The values are then read back
 * through the getters. With Jackson, null fields are left out of the written JSON and unknown
 * properties are ignored when reading.
 */
package com.hp.sync.metadata.search;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.QueryParams;

import java.util.Date;
import java.util.List;

/**
 * Allows to create the query parameters for an advanced search in folder metadata.
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect
public final class FolderQueryParams extends QueryParams {

  /**
   * The three flags start as order true, active true and trash false, and keep those values unless
   * the builder's setters change them.
   */
  private boolean order = true;         //Ascending meta data order.
  /**
   * The field is boxed but the getter unboxes it; it starts non-null, and the builder only accepts
   * primitive values for it.
   */
  private Boolean active = true;
  private Boolean trash = false;        //Flag to check if we need to filter trashed entities
  /**
   * The date and size bounds and the value lists stay null unless set, and a null one is omitted
   * from the JSON.
   */
  private Date modifiedWhenStart;
  private Date modifiedWhenEnd;
  private List<String> extensionValues;
  private List<String> nameValues;
  private List<Id> userValues;
  private List<Id> groupValues;
  private Long sizeStart;
  private Long sizeEnd;

  /**
   * Private so that the nested Builder, which passes a fresh instance to the QueryParams builder,
   * is the way to obtain one.
   */
  private FolderQueryParams() {
    // hide
  }

  public boolean getActive() {
    return active;
  }

  public boolean getTrash() {
    return trash;
  }

  public boolean getOrder() {
    return order;
  }

  public Date getModifiedWhenStart() {
    return modifiedWhenStart;
  }

  public Date getModifiedWhenEnd() {
    return modifiedWhenEnd;
  }

  public Long getSizeStart() {
    return sizeStart;
  }

  public Long getSizeEnd() {
    return sizeEnd;
  }

  public List<String> getNameValues() {
    return nameValues;
  }

  public List<String> getExtensionValues() {
    return extensionValues;
  }

  public List<Id> getUserValues() {
    return userValues;
  }

  public List<Id> getGroupValues() {
    return groupValues;
  }

  @Override
  public String toString() {
    // Includes limit and skip, inherited from QueryParams, alongside this class's own fields.
    return Objects.toStringHelper(this)
            .add("active", active)
            .add("trash", trash)
            .add("order", order)
            .add("limit", limit)
            .add("skip", skip)
            .add("sizeStart", sizeStart)
            .add("sizeEnd", sizeEnd)
            .add("modifiedWhenStart", modifiedWhenStart)
            .add("modifiedWhenEnd", modifiedWhenEnd)
            .add("extensionValues", extensionValues)
            .add("nameValues", nameValues)
            .add("userValues", userValues)
            .add("groupValues", groupValues)
            .toString();
  }

  /**
   * Each setter assigns a field on the object returned by build() and returns this builder so
   * calls can be chained; a field set twice keeps the last value.
   */
  public static class Builder extends QueryParams.Builder<FolderQueryParams> {
    public Builder() {
      super(new FolderQueryParams());
    }

    public Builder active(boolean active) {
      build().active = active;
      return this;
    }

    public Builder trash(boolean trash) {
      build().trash = trash;
      return this;
    }

    public Builder order(boolean order) {
      build().order = order;
      return this;
    }

    public Builder modifiedWhenStart(Date start) {
      build().modifiedWhenStart = start;
      return this;
    }

    public Builder modifiedWhenEnd(Date end) {
      build().modifiedWhenEnd = end;
      return this;
    }

    public Builder sizeStart(Long start) {
      build().sizeStart = start;
      return this;
    }

    public Builder sizeEnd(Long end) {
      build().sizeEnd = end;
      return this;
    }

    /**
     * ImmutableList.copyOf takes a snapshot, so later changes to the caller's list do not show up
     * in the query; it throws NullPointerException for a null list or a null element.
     */
    public Builder nameValues(List<String> nameValues) {
      build().nameValues = ImmutableList.copyOf(nameValues);
      return this;
    }

    public Builder extensionValues(List<String> extensionValues) {
      build().extensionValues = ImmutableList.copyOf(extensionValues);
      return this;
    }

    public Builder userValues(List<Id> userValues) {
      build().userValues = ImmutableList.copyOf(userValues);
      return this;
    }

    public Builder groupValues(List<Id> groupValues) {
      build().groupValues = ImmutableList.copyOf(groupValues);
      return this;
    }
  }

}
