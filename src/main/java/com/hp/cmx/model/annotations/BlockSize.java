package com.hp.cmx.model.annotations;

import com.hp.cmx.model.validators.BlockSizeValidator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * The block size must lie between api.minBlockSize and api.maxBlockSize; null passes.
 */
@Documented
@Constraint(validatedBy = BlockSizeValidator.class)
@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface BlockSize {

    String message() default "is outside the allowed block size range";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
