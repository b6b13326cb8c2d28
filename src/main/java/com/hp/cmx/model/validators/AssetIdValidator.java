package com.hp.cmx.model.validators;

import com.hp.cmx.model.annotations.NonNegativeAssetId;
import com.hp.cmx.model.metadata.AssetId;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * Class for validating an AssetId field.
 */
public class AssetIdValidator implements ConstraintValidator<NonNegativeAssetId, AssetId> {
    /**
     * No annotation attributes are read, so there is nothing to set up.
     */
    @Override
    public void initialize(NonNegativeAssetId constraintAnnotation) {
    }

    /**
     * Validate an AssetId.
     * @param object  object to validate
     * @param constraintContext context in which the constraint is evaluated
     * @return true if valid, false otherwise
     */
    @Override
    public boolean isValid(AssetId object, ConstraintValidatorContext constraintContext) {
        // All checks, including whether null passes, come from AssetId.isValid, so changing that
        // method changes this constraint.
        return AssetId.isValid(object);
    }
} // class AssetIdValidator
