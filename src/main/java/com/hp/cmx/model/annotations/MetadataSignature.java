package com.hp.cmx.model.annotations;

import com.hp.cmx.model.validators.MetadataSignatureValidator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * The value must be base64 text of a 20 byte signature; null passes.
 */
@Documented
@Constraint(validatedBy = MetadataSignatureValidator.class)
@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface MetadataSignature {

    String message() default "is not a base64 signature of 20 bytes";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
