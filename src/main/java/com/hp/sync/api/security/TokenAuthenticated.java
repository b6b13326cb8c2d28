package com.hp.sync.api.security;

import com.hp.cmx.model.metadata.TokenType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation instructing custom AuthenticationFilter to check for valid cookie header
 * e.g.
 *   @TokenAuthenticated(TokenType.OAuth2)
 *      static void doStuff() {..}
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface TokenAuthenticated {
    // There is no default, so every use must name the token type the filter should check.
    TokenType value();
}
