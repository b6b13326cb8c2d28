package com.hp.sync.api.security;

import com.hp.cmx.model.metadata.AccessPermissionType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Checks for specified role.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface RequiresPermission {
        // Runtime retention lets a filter read these permissions by reflection from either the
        // class or the method.
        AccessPermissionType[] value();    // annotation takes array or single item
        }
