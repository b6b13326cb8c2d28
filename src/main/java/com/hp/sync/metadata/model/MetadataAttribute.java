/*
 * Pairs an attribute name with a value of any type, and defines the string constants used as
 * attribute and JSON property names. Equality and hashing depend only on the name, so a hash set
 * keeps at most one attribute for each name, whatever the values.
 */
package com.hp.sync.metadata.model;

import com.google.common.base.Objects;

/**
 * Metadata attribute names
 */
public class MetadataAttribute {

    /**
     * The asset id constant is the JSON name that the move and restore metadata classes use for
     * their scoped asset id.
     */
    public static final String LOCALITY_ID_NAME = "localityId";
    public static final String WORKSPACE_ID_NAME = "workspaceId";
    public static final String ASSET_ID_NAME = "assetId";
    public static final String CONTENT_SIGNATURE_NAME = "contentSignature";
    public static final String CONTENT_TYPE_NAME = "contentType";
    public static final String CREATED_BY_NAME = "createdBy";
    public static final String CREATED_TIME_NAME = "createdTime";
    public static final String CREATED_WHEN_NAME = "createdWhen";
    public static final String DELETED_WHEN_NAME = "deletedWhen";
    public static final String DESCRIPTION_NAME = "description";
    public static final String EXTENSION_NAME = "extension";
    public static final String FILENAME_NAME = "fileName";
    public static final String FILE_SIZE_NAME = "fileSize";
    public static final String KIND_NAME = "kind";
    public static final String MD5_NAME = "md5";
    public static final String MODIFIED_BY_NAME = "modifiedBy";
    public static final String MODIFIED_TIME_NAME = "modifiedTime";
    public static final String MODIFIED_WHEN_NAME = "modifiedWhen";
    public static final String PARENT_ID_NAME = "parentId";
    public static final String REVISION_ID_NAME = "revisionId";
    public static final String STATUS_NAME = "status";
    public static final String TYPE_NAME = "type";
    public static final String METADATA_SIGNATURE_NAME = "metadataSignature";
    public static final String METADATA_TYPE_NAME = "metadataType";
    public static final String MANIFEST_ID_NAME = "manifestId";

    private String name;
    private Object value;

    public MetadataAttribute(final String name, final Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public <T> T getValue() {
        // Unchecked cast: the caller's target type picks T. Because of erasure, a wrong type shows
        // up as a ClassCastException where the caller uses the result, not here.
        return (T) value;
    }

    @Override
    public boolean equals(final Object o) {
        // instanceof also returns false for null and accepts subclasses.
        if (!(o instanceof MetadataAttribute)) {
            return false;
        }
        final MetadataAttribute pair = (MetadataAttribute) o;
        // Values are ignored, so ("kind", 1) equals ("kind", 2). Both names must be non-null, or
        // this throws NullPointerException.
        if (pair.getName().equals(getName())) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the name only, which matches equals.
        return getName().hashCode();
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this).add("Name", name).add("Value", value).toString();
    }
}
