package com.hp.sync.api.security;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to require authentication.  By default, JAX-RS is not secure and
 * it has a mechanism to filter requests only to provide authentication data.  This annotation
 * is required on all resources/methods that require user authentication to access.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface Authenticated {
    // intentionally empty 
}
