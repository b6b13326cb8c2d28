package com.hp.cmx.model.validators;

import com.hp.cmx.model.annotations.NonNegativeScopedAssetId;
import com.hp.cmx.model.metadata.ScopedAssetId;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * Class for validating a ScopedAssetId field.
 */
public final class ScopedAssetIdValidator implements ConstraintValidator<NonNegativeScopedAssetId, ScopedAssetId> {
    /**
     * Nothing is configured from the annotation.
     */
    @Override
    public void initialize(NonNegativeScopedAssetId constraintAnnotation) {
    }

    /**
     * Validate a ScopedAssetId.
     * @param object  object to validate
     * @param constraintContext context in which the constraint is evaluated
     * @return true if valid, false otherwise
     */
    @Override
    public boolean isValid(ScopedAssetId object, ConstraintValidatorContext constraintContext) {
        // Null handling and all range rules come from ScopedAssetId.isValid, so this final class
        // only forwards the call.
        return ScopedAssetId.isValid(object);
    }
} // class ScopedAssetIdValidator
