package com.hp.cmx.model.validators;

import com.hp.cmx.model.annotations.BlockSize;
import com.hp.sync.configuration.Configuration;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * The BlockSizeValidator validator validates blockSize.
 */
public class BlockSizeValidator implements ConstraintValidator<BlockSize, Integer> {
    /**
     * The annotation has no attributes that are used here.
     */
    @Override
    public void initialize(BlockSize constraintAnnotation) {
    }

    /**
     * Validates a BlockSize against the configured minimum and maximum block sizes.
     *
     * @param value block, could be null
     * @param context context in which the constraint is evaluated
     *
     * @return true if BlockSize is null or between MinBlocks and MaxBlocks.
     *         Otherwise return false.
     */
    @Override
    public boolean isValid(Integer value, ConstraintValidatorContext context) {
        //null length is valid
        if (value == null) {
            // Null passes, so this constraint alone does not make the field required.
            return true;
        }

        // Both bounds are inclusive and are read from Configuration on every call. With a minimum
        // of 1 and a maximum of 100, both 1 and 100 pass.
        if (value >= Configuration.getIntProperty("api.minBlockSize")
            && value <= Configuration.getIntProperty("api.maxBlockSize")) {
            return true;
        }
        
        return false;
    }
} // class BlockSizeValidator
