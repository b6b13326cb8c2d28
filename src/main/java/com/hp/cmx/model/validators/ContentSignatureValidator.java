package com.hp.cmx.model.validators;

import com.hp.cmx.model.annotations.ContentSignature;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.xml.bind.DatatypeConverter;

/**
 * Accepts base64 text that decodes to 16, 20 or 32 bytes. Null is accepted.
 */
public class ContentSignatureValidator implements ConstraintValidator<ContentSignature, String> {


    @Override
    public void initialize(ContentSignature constraintAnnotation) {
    }

    /**
     * Tests if a String is a base64 encoded signature of 16, 20 or 32 bytes.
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

        // A decode failure is reported as invalid instead of being thrown to the caller.
        try {

            // Only the decoded length counts. For example, 24 base64 characters ending in "=="
            // decode to 16 bytes.
            byte[] digitalSignature = DatatypeConverter.parseBase64Binary(object);

            // Valid signature lengths are 16 bytes (MD5), 20 bytes (SHA-1) or 32 bytes (SHA-2)
            // Return false if digitalSignature length is none of these values
            if (digitalSignature.length == 32 || digitalSignature.length == 20 || digitalSignature.length == 16) {
                return true;
            }
        } catch (IllegalArgumentException ex) {
            // FAIL TO PARSE
            return false;
        }

        return false;
    } // isValid
}
