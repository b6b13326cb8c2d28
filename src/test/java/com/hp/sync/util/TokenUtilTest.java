package com.hp.sync.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.cmx.model.metadata.TokenType;

import org.junit.Test;

/**
 * Checks that a generated SHARE token validates for SHARE only, and that changing its second or
 * first character, or cutting it to two characters, makes validation fail.
 */
public class TokenUtilTest {

    @Test
    public void generatedTokenValidatesAndAChangedOneDoesNot() {
        String token = TokenUtil.generateTokenString(64, TokenType.SHARE);
        assertTrue(token, TokenUtil.validateTokenString(TokenType.SHARE, token));
        assertFalse(TokenUtil.validateTokenString(TokenType.NONCE, token));

        // Takes the next base-36 digit and wraps around, so 'a' (10) gives 'b' and 'z' (35) gives
        // '0', and the new character differs from the old one.
        char changed = Character.forDigit((Character.digit(token.charAt(1), 36) + 1) % 36, 36);
        assertFalse(TokenUtil.validateTokenString(TokenType.SHARE, token.substring(0, 1) + changed + token.substring(2)));
        assertFalse(TokenUtil.validateTokenString(TokenType.SHARE, "x" + token.substring(1)));
        assertFalse(TokenUtil.validateTokenString(TokenType.SHARE, token.substring(0, 2)));
    }
}
