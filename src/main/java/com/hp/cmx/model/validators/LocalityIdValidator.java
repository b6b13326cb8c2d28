/*
 * Bean Validation constraint validator for the NonNegativeLocalityId annotation; it hands each
 * LocalityId check to LocalityId.isValid and keeps no state from initialize.
 */
package com.hp.cmx.model.validators;

import com.hp.cmx.model.annotations.NonNegativeLocalityId;
import com.hp.cmx.model.metadata.LocalityId;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class LocalityIdValidator implements ConstraintValidator<NonNegativeLocalityId, LocalityId> {

    @Override
    public void initialize(NonNegativeLocalityId constraintAnnotation) {

    }

    @Override
    public boolean isValid(LocalityId object, ConstraintValidatorContext constraintContext) {
        // How null is treated is left wholly to LocalityId.isValid.
        return LocalityId.isValid(object);
    }
}
