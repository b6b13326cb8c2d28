package com.hp.cmx.model.validators;

/**
 * Validation group marker used when updating an entity.
 */
public interface UpdateEntityGroup {
} // UpdateEntityGroup
