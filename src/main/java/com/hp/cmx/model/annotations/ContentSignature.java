package com.hp.cmx.model.annotations;

import com.hp.cmx.model.validators.ContentSignatureValidator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * The value must be base64 text of a 16, 20 or 32 byte signature; null passes.
 */
@Documented
@Constraint(validatedBy = ContentSignatureValidator.class)
@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ContentSignature {

    String message() default "is not a base64 signature of 16, 20 or 32 bytes";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
