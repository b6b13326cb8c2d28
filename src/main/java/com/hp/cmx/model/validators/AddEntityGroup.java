/*
 * Declares an empty interface that carries no methods or fields.
 */
package com.hp.cmx.model.validators;

public interface AddEntityGroup {
} // AddEntityGroup
