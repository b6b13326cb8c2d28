package com.hp.cmx.model.validators;

import com.hp.cmx.model.annotations.RevIdAnnotation;
import com.hp.cmx.model.metadata.RevId;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * Class for validating an RevId field.
 */
public class RevIdValidator implements ConstraintValidator<RevIdAnnotation, RevId> {
    /**
     * The annotation attributes are unused.
     */
    @Override
    public void initialize(RevIdAnnotation constraintAnnotation) {
    }

    /**
     * Validate a RevId.
     * @param object  object to validate
     * @param constraintContext context in which the constraint is evaluated
     * @return true if valid, false otherwise
     */
    @Override
    public boolean isValid(RevId object, ConstraintValidatorContext constraintContext) {
        // Every rule, null included, is delegated to RevId.isValid. This class adds no checks.
        return RevId.isValid(object);
    }
} // class RevIdValidator
