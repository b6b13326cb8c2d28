package com.hp.cmx.model.annotations;

import com.hp.cmx.model.validators.AssetIdValidator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * The asset id must pass AssetId.isValid; null passes.
 */
@Documented
@Constraint(validatedBy = AssetIdValidator.class)
@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface NonNegativeAssetId {

    String message() default "is not a valid asset id";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
