package com.hp.cmx.model.annotations;

import com.hp.cmx.model.validators.ScopedAssetIdValidator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * The scoped asset id must pass ScopedAssetId.isValid; null passes.
 */
@Documented
@Constraint(validatedBy = ScopedAssetIdValidator.class)
@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface NonNegativeScopedAssetId {

    String message() default "is not a valid scoped asset id";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
