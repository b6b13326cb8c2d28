/*
 * Bean Validation constraint whose check runs in FormattedDateValidator. Validating a bean whose
 * method or field carries it reports the message below when the text fails the format.
 */
package com.hp.sync.annotations;

import com.hp.sync.common.api.validation.FormattedDateValidator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * The text must be a date in the format yyyy-MM-dd'T'HH:mm:ss.SSSZ; null passes.
 */
@Documented
@Constraint(validatedBy = FormattedDateValidator.class)
@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface FormattedDate {

    // Default violation text; a use site can replace it through message.
    String message() default "must be a date in the format yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
