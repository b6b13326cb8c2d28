package com.hp.sync.util;

import com.hp.cmx.model.metadata.TokenType;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Utility class for working with token strings.
 */
public final class TokenUtil {
    private static SecureRandom randomizer = new SecureRandom();

    private TokenUtil() {
    }

    /**
     * Method generates a token string: the token type value, followed by a {@link SecureRandom} number of the given
     * bit length in base 36, followed by a single check character computed over the random part
     *
     * @param bits bit length of the random number used to create the token value; the bigger the number,
     *             the better the distribution
     * @return String representation of the token code
     */
    public static String generateTokenString(int bits, TokenType tokenType) {
        // Uniform in 0..2^bits - 1, and the base-36 text has no leading zeros, so its length
        // varies. For example, 64 bits gives at most 13 characters.
        BigInteger randomBigInteger = new BigInteger(bits, randomizer);
        String mainPart = randomBigInteger.toString(36);

        // Validation reads the type from the first character alone, so only a type value of 0-9
        // round-trips.
        return String.format("%s%s%s", tokenType.getValue(), randomBigInteger.toString(36), generateCheckCharacter(mainPart));
    }

    public static boolean validateTokenString(TokenType tokenType, String tokenString) {
        // At least three characters are needed: the type digit, one random character and the check
        // character.
        if (tokenString == null || tokenString.length() < 3) {
            return false;
        }
        int lastCharacterPosition = tokenString.length() - 1;
        // split the token string into components
        char verify = tokenString.charAt(lastCharacterPosition);
        try {
            // A non-numeric type prefix throws a number format exception - in that case, invalid
            char checkCharacter = generateCheckCharacter(tokenString.substring(1, lastCharacterPosition));
            return ((Integer.parseInt(tokenString.substring(0, 1)) == tokenType.getValue()) && (verify == checkCharacter));
        }
        catch (NumberFormatException ignored) {
            return false;
        }
    }

    // Luhn Modulus N algorithm for 36-character alphabet
    private static char generateCheckCharacter(String input) {
        int factor = 2;
        int sum = 0;
        int n = 36;

        // Starting from the right and working leftwards is easier since
        // the initial "factor" will always be "2"
        for (int i = input.length() - 1; i >= 0; i--) {
            int codePoint = Character.digit(input.charAt(i), n);
            int addend = factor * codePoint;

            // Alternate the "factor" that each character is multiplied by
            factor = (factor == 2) ? 1 : 2;

            // Sum the digits of the "addend" as expressed in base "n"
            addend = (addend / n) + (addend % n);
            sum += addend;
        }

        int remainder = sum % n;
        // The outer % n maps remainder 0 to check digit 0 rather than 36.
        int checkCodePoint = (n - remainder) % n;

        return Character.forDigit(checkCodePoint, n);
    }
}
