/*
 * Bean Validation check for the FormattedDate constraint that accepts null and otherwise requires
 * a timestamp string of one fixed shape.
 */
package com.hp.sync.common.api.validation;

import com.hp.sync.annotations.FormattedDate;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * Validate the date to be in the format: "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
 *
 **/

public class FormattedDateValidator implements ConstraintValidator<FormattedDate, String> {

    @Override
    public void initialize(FormattedDate constraintAnnotation) {
        // Nothing to do
    }

    @Override
    public boolean isValid(String object, ConstraintValidatorContext constraintContext) {
        // Null passes, so this validator never rejects a missing value.
        if (object == null) {
            return true;
        }
        // The year must start with 19 or 2, followed by milliseconds and a literal Z. For example,
        // "2015-03-04T10:20:30.123Z" passes and "2015-03-04T10:20:30.123+0100" fails.
        Pattern pat = Pattern.compile("(2\\d|19)\\d\\d-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d\\d\\dZ");
        Matcher match = pat.matcher(object);

        // matches() requires the entire string to fit the pattern, so any extra leading or
        // trailing text fails.
        return match.matches();
    }
}
