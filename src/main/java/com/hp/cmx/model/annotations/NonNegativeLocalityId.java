package com.hp.cmx.model.annotations;

import com.hp.cmx.model.validators.LocalityIdValidator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * The locality id must pass LocalityId.isValid; null passes.
 */
@Documented
@Constraint(validatedBy = LocalityIdValidator.class)
@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface NonNegativeLocalityId {

    String message() default "is not a valid locality id";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
