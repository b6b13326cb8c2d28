package com.hp.cmx.model.validators;

import com.hp.cmx.model.annotations.MetadataSignature;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.xml.bind.DatatypeConverter;

/**
 * Stricter than ContentSignatureValidator: only a value that decodes to exactly 20 bytes passes.
 * Null is accepted.
 */
public class MetadataSignatureValidator implements ConstraintValidator<MetadataSignature, String> {


    @Override
    public void initialize(MetadataSignature constraintAnnotation) {
    }

    /**
     * Tests if a String is a base64 encoded signature of 20 bytes.
     *
     * @param object  object to validate
     * @param constraintContext context in which the constraint is evaluated
     *
     * @return true if valid, false otherwise
     */
    @Override
    public boolean isValid(String object, ConstraintValidatorContext constraintContext) {
        // NULL LENGTH IS VALID
        if (object == null) {
            return true;
        }

        try {
            // For example, 28 base64 characters ending in one "=" decode to the required 20 bytes.
            byte[] digitalSignature = DatatypeConverter.parseBase64Binary(object);

            // Metadata signatures are always 20 bytes (SHA-1)
            // Return false if signature length is anything other than 20 bytes
            if (digitalSignature.length != 20) {
                return false;
            }
        } catch (IllegalArgumentException ex) {
            // FAIL TO PARSE
            return false;
        }

        // Reached only when decoding succeeded and gave exactly 20 bytes.
        return true;
    } // isValid
}
