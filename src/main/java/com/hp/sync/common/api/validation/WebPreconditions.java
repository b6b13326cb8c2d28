package com.hp.sync.common.api.validation;

import com.hp.sync.common.api.exceptions.APIMessageCode;
import com.hp.sync.exceptions.APIException;
import com.hp.sync.exceptions.BadRequestException;
import com.hp.sync.util.DateTimeSupport;

import java.text.ParseException;
import java.util.UUID;

import javax.ws.rs.core.Response;

/**
 * Simple static methods to be called at the start of your own methods to verify correct arguments and state.
 *
 */

public final class WebPreconditions {
	/**
	 * Both limits are counted in characters, not bytes.
	 */
	public static final int MAX_FILENAME_LENGTH = 255;
	public static final int MAX_CLIENTCONTEXT_LENGTH = 255;

    /**
     * This class holds only static checks and cannot be instantiated.
     */
    private WebPreconditions() {
    }

    /**
     * Ensures the truth of an expression, returning the given reference if it holds.
     *
     * @param reference     variable
     * @param expression    a boolean expression
     * @param errorMessage  the exception detail message
     */
    public static <T> T checkArgument(T reference, boolean expression, String errorMessage) {
        // The reference is returned unchanged, so the call can be written inline in an assignment.
        if (!expression){
            throw new BadRequestException(APIMessageCode.CheckArgumentError, new String[]{ errorMessage });
        }
        return reference;
    }
    
    public static <T> void checkHeaderExists(T reference, String headerName){
    	// Only null fails this check. A header that is present but empty passes.
    	if (null == reference) {
    		throw new APIException(APIMessageCode.MissingHeader, new String[]{headerName}, Response.Status.BAD_REQUEST);
    	}
    }

    /**
     * Ensures that an object reference passed as a parameter to the calling method is not null.
     *
     * @param reference        an object reference
     *
     * @return the non-null reference that was validated
     *
     * @throws APIException with HTTP 400 (Bad Request)
     */
    public static Object checkNotNull(Object reference, Object errorMessage) {
        if (reference == null) {
            // String.valueOf turns a null errorMessage into the text "null" instead of throwing.
            throw new APIException(APIMessageCode.CheckNotNullOrEmptyError, new String[]{ String.valueOf(errorMessage) }, Response.Status.BAD_REQUEST);
        }
        return reference;
    }

    /**
     * Checks if the string is not null and not empty string.
     *
     * @param reference  an object reference
     *
     * @throws APIException if the string is null or empty
     */
    public static String checkNotNullOrEmpty(String reference, Object errorMessage) {
        // The null check runs first so that trim() below cannot fail with a NullPointerException.
        checkNotNull(reference, errorMessage);
        // A string of only whitespace counts as empty, but when it passes, the untrimmed original
        // is returned.
        if(reference.trim().isEmpty()) {
            throw new APIException(APIMessageCode.CheckNotNullOrEmptyError, new String[]{ String.valueOf(errorMessage) }, Response.Status.BAD_REQUEST);
        }
        return reference;
    }


    /**
     * Checks that the string representation of the number is a number.
     *
     * @param reference     an object reference
     *
     * @return true if number, otherwise an exception is thrown
     */
    public static Boolean checkIsNumber(String reference, String errorMessage) {
        try {
            // A null value, a value outside the long range, or a decimal point all throw
            // NumberFormatException here, and each becomes a 400. A leading sign such as "-5" is
            // accepted.
            Long.parseLong(reference);
        } catch (NumberFormatException e) {
            throw new BadRequestException(APIMessageCode.CheckArgumentError, new String[]{ errorMessage });
        }        
        return true;
    }
    
    /**
     * Ensures the truth that the string representation of the number is a positive number.
     *
     * @param reference     an object reference
     *
     * @return returns the valid string representation of the number, otherwise will throw an exception
     *
     * @exception BadRequestException if not a positive number (0 or greater)
     */
    public static String checkIsPositiveNumber(String reference, String errorMessage) {
        long number;
        try {
        	number = Long.parseLong(reference);
        } catch (NumberFormatException e) {
        	throw new BadRequestException(APIMessageCode.CheckArgumentError, new String[]{ errorMessage });
        }
        // Zero passes this check, so "positive" here means zero or greater.
        if (number < 0) {
        	throw new BadRequestException(APIMessageCode.CheckArgumentError, new String[]{ errorMessage });
        }
        return reference;
    }

    /**
     * Ensures the truth that the string representation of the number is a positive number and it is within an integer range
     */
    public static String checkIsPositiveIntGreaterThanZero(String reference, String errorMessage) {
        long number;
        try {
            number = Long.parseLong(reference);
        } catch (NumberFormatException e) {
            throw new BadRequestException(APIMessageCode.CheckArgumentError, new String[]{errorMessage});
        }
        // Rejects 0, negative values and anything above Integer.MAX_VALUE. For example,
        // "2147483648" parses as a long but fails here, so the result can then be parsed as an
        // int.
        if (number <= 0 || (number > Integer.MAX_VALUE)) {
            throw new BadRequestException(APIMessageCode.CheckArgumentError, new String[]{errorMessage});
        }
        return reference;
    }

    /**
     * Checks if the arguments match
     *
     * @return true if match, otherwise an exception is thrown
     * @exception BadRequestException if the values don't match
     */
    public static Boolean checkIfArgumentsMatch(long refValue1, long refValue2, String errorMessage) {
        if(refValue1 != refValue2) {
            throw new BadRequestException(APIMessageCode.CheckArgumentError, new String[]{ errorMessage });
        }
        return true;
    }

    /**
     * Checks if the arguments are same.
     *
     * @param refValue1 first argument
     * @param refValue2 second argument
     * @return true if match, otherwise an exception is thrown
     * @exception BadRequestException if the values don't match
     */
    public static Boolean checkIfArgumentsMatch(String refValue1, String refValue2, String errorMessage) {
        // refValue1 must not be null. A null refValue2 simply fails to match.
        if(!refValue1.equals(refValue2)) {
            throw new BadRequestException(APIMessageCode.CheckArgumentError, new String[]{ errorMessage });
        }
        return true;
    }

    /**
     * Password requirements:
     *  Between 8-20 chars long
     *  Must not contain any white spaces or tabs
     *  Must contain at least one uppercase character
     *  Must contain at least one number
     *  Must contain at least one special character out of the set of ! @ # $ % ^ & * ) ( + = . _ -
     *
     * @param reference the password to be validated
     * @return true if password satisfies the requirements, otherwise an exception is thrown
     * @exception BadRequestException if it violates the password rules
     */
    public static Boolean checkIfValidPasswordValue(String reference, String errorMessage) {
        // Each lookahead requires one class somewhere in the string: a digit, an uppercase letter,
        // and a special character. The \S+$ lookahead forbids whitespace anywhere. ".{8,20}"
        // together with matches() bounds the length, so "Abcdef1!" passes with 8 characters.
        String regex = "((?=.*[0-9])" +
                "(?=.*[A-Z])" +
                "(?=.*[!@#$%^&*)(+=._-])" +
                "(?=[\\S]+$)" +
                ".{8,20})";
        // The value must not be null here, because matches() is called on it directly.
        if (!reference.matches(regex)) {
        	throw new BadRequestException(APIMessageCode.CheckArgumentError, new String[]{ errorMessage });
        }
        return true;
    }

    /**
     * The string should only contains following characters: inclusive of upper/lower case letters, numbers 0-9 and underscore
     *
     * @param reference suffix that should be valid
     * @return true if valid, otherwise an exception is thrown
     * @exception BadRequestException if web url extension violates the rules
     */
    public static Boolean checkIfValidWebUrlSuffix(String reference, String errorMessage) {
        // The * quantifier lets an empty string pass.
        String regex = "[a-zA-Z_0-9]*";
        if (!reference.matches(regex)) {
        	throw new BadRequestException(APIMessageCode.CheckArgumentError, new String[]{ errorMessage });
        }
        return true;
    }

    /**
     * The string should only follow the folllowing rules:
     *    -should have only one  '@' symbol
     *    -There shold be at least one dot after the '@' and there should be minimum and maximum string length after the last dot
     *
     * @param reference email address that should be valid
     * @return true if valid, otherwise an exception is thrown
     * @exception BadRequestException if the email address violates the rules
     */
    public static Boolean checkIfValidEmailAddress(String reference, String errorMessage) {
        // The local part may use letters, digits, underscore, '.', '-' and '+'. Each domain label
        // must start with a letter or digit, and the last label must be 2 to 15 letters.
        String regex =  "^([-\\.\\w+]+@([0-9a-zA-Z][-\\w]*\\.)+[a-zA-Z]{2,15})$";
        if (!reference.matches(regex)) {
        	throw new BadRequestException(APIMessageCode.CheckArgumentError, new String[]{ errorMessage });
        }
        return true;
    }
    
    /**Returns the given string, throwing an exception if it is null/empty or exceeding maxLength
     */
    public static String checkParameterLength(String reference, String parameterName, int maxLength) {
    	// Null and empty values both report CheckArgumentError. Only an over-length value reports
    	// CheckParameterLength, with the parameter name and the limit as arguments.
    	if (null == reference) {
    		throw new BadRequestException(APIMessageCode.CheckArgumentError, new String[]{parameterName});
    	}
    	// A value of only spaces is not empty here, so it passes.
    	if (reference.isEmpty()) {
    		throw new BadRequestException(APIMessageCode.CheckArgumentError, new String[]{parameterName});
    	}
    	if (reference.length() > maxLength){
    		throw new BadRequestException(APIMessageCode.CheckParameterLength, new String[]{parameterName, String.valueOf(maxLength)});
    	}
        return reference;
    }
    
    
    /**In this method we check the message text and throw an exception if it contains any of these < or >
     */
    public static Boolean checkIfValidMessageText(String reference, String errorMessage) {
        // Only '<' and '>' are rejected, so empty text and all other characters pass.
        String regex = "[^<>]*";
        if (!reference.matches(regex)) {
            throw new BadRequestException(APIMessageCode.CheckArgumentError, new String[]{errorMessage});
        }
        return true;
    }

    /**Verifies that the date/time obeys the ISO format.  Throws an exception if it doesn't.
     * 
     */
    public static Boolean checkIfValidIsoDateTimeFormat(String dateString, String errorMessage){
    	try {
			// Whether a value is accepted depends entirely on DateTimeSupport.parseIso. Only
			// ParseException becomes a 400, and any other exception propagates unchanged.
			DateTimeSupport.parseIso(dateString);
		} catch (ParseException e) {
			throw new BadRequestException(APIMessageCode.CheckArgumentError, new String[]{errorMessage});
		}
        return true;
    }

    /**Verifies that the string is a valid UUID.  Throws an exception if it doesn't.
     * 
     */
    public static Boolean checkIfValidUUID(String value, String errorMessage) {
        try{
        	// Only IllegalArgumentException becomes a 400, and any other exception propagates.
        	UUID.fromString(value);
        } catch (IllegalArgumentException e){
        	throw new BadRequestException(APIMessageCode.CheckArgumentError, new String[]{errorMessage});
        }
        return true;
    }

	public static Boolean checkIsBoolean(String reference, String errorMessage) {
		String trueString = "true";
		String falseString = "false";
		// The comparison ignores case, so "TRUE" and "False" both pass. Unlike most checks here,
		// null is rejected explicitly.
		if (null == reference || (!reference.equalsIgnoreCase(trueString) && !reference.equalsIgnoreCase(falseString))) {
			throw new BadRequestException(APIMessageCode.CheckArgumentError, new String[] { errorMessage });
		}
		return true;
	}

	public static Boolean checkIfValidUrl(String reference, String errorMessage){
	    // Accepts http or https, and the host part may be empty. Path segments may contain spaces,
	    // '?', '#' and brackets. Any failure is reported as InvalidRedirectUri.
	    String validUrlRegex = "^https?:\\/\\/[a-zA-Z0-9.:-]*(\\/[\\w\\s!*'();@=+.$?\\[\\]%#~,:-]*)*$";
	    if(!reference.matches(validUrlRegex)){
	    	throw new BadRequestException(APIMessageCode.InvalidRedirectUri, new String[]{errorMessage});
	    }
	    return true;
	}

	public static Boolean checkIfValidKmsUrl(String reference, String errorMessage){
	    // Only https is accepted here. Path segments exclude whitespace, '?', '#' and brackets,
	    // which the general URL check allows.
	    String validUrlRegex = "^https:\\/\\/[a-zA-Z0-9.:-]*(\\/[\\w!*'();@=+.$%~,:-]*)*$";
	    if(!reference.matches(validUrlRegex)){
	    	throw new BadRequestException(APIMessageCode.InvalidKMSUrl, new String[]{errorMessage});
	    }
	    return true;
	}
}
