package com.hp.cmx.model.annotations;

import com.hp.cmx.model.validators.RevIdValidator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * The revision id must not be negative; null passes.
 */
@Documented
@Constraint(validatedBy = RevIdValidator.class)
@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface RevIdAnnotation {

    String message() default "is not a valid revision id";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
