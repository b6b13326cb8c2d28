package com.hp.cmx.model.validators;

import com.hp.sync.exceptions.BadRequestException;
import com.hp.sync.exceptions.ValidationException;
import com.hp.sync.exceptions.ValidationMessageCode;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Valid;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;
import javax.ws.rs.core.Response;

/**
 * This class implements a validator for objects.
 */
public class ObjectValidator {
    /**
     * One factory is shared by all instances, and each instance gets its own Validator from it.
     */
    private static final ValidatorFactory VALIDATORFACTORY = Validation.buildDefaultValidatorFactory();

    private Validator validator;

    public ObjectValidator() {
        this.validator = VALIDATORFACTORY.getValidator();
    }

    /**
     * Looks for a @Valid or @Validate annotation; the first one found decides.
     * 
     * @param annotations annotations to inspect
     * @param groupList - if success it will return the list of groups.
     * @return true if validation is required
     */
    private static boolean hasValidAnnotation(Annotation[] annotations, List<Class<?>> groupList) {
        // Order matters: the first @Valid or @Validate found decides, and later annotations are
        // ignored.
        for (Annotation annotation : annotations) {
            // @Valid adds no groups, so the default group is checked.
            if (Valid.class.equals(annotation.annotationType())) {
                return true;
            } else if (Validate.class.equals(annotation.annotationType())) {
                Validate v = (Validate) annotation;
                // Groups are appended to the caller's list. An empty groups() leaves the list
                // empty, which also falls back to the default group.
                for (Class<?> c : v.groups()) {
                    groupList.add(c);
                }
                return true;
            }
        }

        return false;
    } // hasValidAnnotation
    /**
     * check for @Valid or @Validate annotation and validate the value accordingly
     * 
     * @throws ValidationException if validation fails
     */
    public void validate(Annotation[] annotations, Object value) {

        List<Class<?>> groupList = new ArrayList<Class<?>>();

        // Without either annotation the value is not checked at all, even when it is null.
        if (!hasValidAnnotation(annotations, groupList)) {
            return;
        }

        // make sure value is not null i.e., there was a request body
        if (value == null) {
            throw new BadRequestException(ValidationMessageCode.CheckNotNullOrEmptyError, new String[]{"No JSON input"});
        }

        if (groupList.isEmpty()) {
            validate(value);
        } else {
            // Only the listed groups are checked. The default group is included only if @Validate
            // names it.
            validate(value, groupList.toArray(new Class<?>[groupList.size()]));
        }
    } // validate

    /**
     * Validate a value against the given groups.
     * 
     * @throws ValidationException if validation fails
     */
    public void validate(Object value, Class<?>... groups) {
        // All violations are gathered first and then reported together in one exception.
        Set<ConstraintViolation<Object>> violations = validator.validate(value, groups);

        if (violations.isEmpty()) {
            return;
        }

        throwValidationException(violations);
    } // validate

    /**
     * Validate a value against the default group.
     * 
     * @throws ValidationException if validation fails
     */
    public void validate(Object value) {
        Set<ConstraintViolation<Object>> violations = validator.validate(value);

        if (violations.isEmpty()) {
            return;
        }

        throwValidationException(violations);
    } // validate

    /**
     * Actually throw a ValidationException.
     * @param violations top level constraint violations
     */
    private void throwValidationException(Set<ConstraintViolation<Object>> violations) {

        // craft one exception to include all errors
        StringBuilder msg = new StringBuilder();

        // Callers pass only non-empty sets, so the trailing ";" removed below always exists. Set
        // order is not fixed, so the message order can vary.
        for (ConstraintViolation<Object> v : violations) {
            // Each violation adds "path message;", for example "name may not be null;".
            msg.append(String.format("%s %s;", v.getPropertyPath(), v.getMessage()));
        }

        // remove last separator
        msg.deleteCharAt(msg.length() - 1);

        // Always throws, so validate returns normally only when there are no violations.
        throw new ValidationException(ValidationMessageCode.ValidationError,
                                          new String[]{msg.toString()},
                                          Response.Status.BAD_REQUEST);
    } // throwValidationException
} // class ObjectValidator
