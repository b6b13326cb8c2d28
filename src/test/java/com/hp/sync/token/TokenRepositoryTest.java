/*
 * Exercises TokenRepository and UserTokenRepository against the admin database. Each test instance
 * gets both from their factories. Every token comes from the token helper with a new id and a
 * random UUID string, so runs do not collide on stored strings. The tests cover a stored token's
 * round trip with a refused duplicate string, and an expired token that lookups hide and the sweep
 * removes. They also cover a user whose token is replaced by a newer one, and a nonce that yields
 * its identity-provider token until it is deleted.
 */
package com.hp.sync.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.IdGenerator;
import com.hp.cmx.model.metadata.Token;
import com.hp.cmx.model.metadata.TokenType;
import com.hp.sync.exceptions.CoreConflictException;
import com.hp.sync.exceptions.ObjectNotFoundException;
import com.hp.sync.usertoken.UserTokenRepository;
import com.hp.sync.usertoken.UserTokenRepositoryFactory;
import com.hp.test.TestSettings;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tokens, user tokens and nonces in the PostgreSQL admin database that .ci/service-postgres.sh
 * starts.
 */
public class TokenRepositoryTest {
    private final TokenRepository tokens = TokenRepositoryFactory.get();
    private final UserTokenRepository userTokens = UserTokenRepositoryFactory.get();

    @BeforeClass
    public static void settings() {
        TestSettings.load();
    }

    @Test
    public void tokenIsStoredFoundAndDeleted() {
        Token token = tokens.createToken(token(TokenType.SHARE).expireAfter(TimeUnit.HOURS, 1).build());
        // The lookup by string returns an Optional; get fails the test if it is empty.
        assertEquals(token, tokens.getTokenByTokenString(token.getTokenAsString()).get());
        Token read = tokens.getTokenById(token.getTokenId());
        assertEquals(token.getTokenAsString(), read.getTokenAsString());
        assertEquals(TokenType.SHARE, read.getTokenType());
        assertEquals(token.getExpiryDate(), read.getExpiryDate());
        try {
            // Same token string under a new id, so the store must refuse it as a conflict.
            tokens.createToken(new Token.Builder().copyOf(token).tokenId(IdGenerator.newId()).build());
            fail("a token string stored twice");
        } catch (CoreConflictException expected) {
            // The conflict message must not reveal the token string.
            assertFalse(expected.getMessage().contains(token.getTokenAsString()));
        }
        tokens.deleteToken(token.getTokenId());
        assertFalse(tokens.getTokenByTokenString(token.getTokenAsString()).isPresent());
    }

    @Test
    public void expiredTokenIsNotFoundAndIsSweptAway() {
        // The expiry lies one second in the past at creation time.
        Token token = tokens.createToken(token(TokenType.SET_PASSWORD)
                .expiryDate(new Date(System.currentTimeMillis() - 1000)).build());
        try {
            tokens.getTokenById(token.getTokenId());
            fail("expired token found");
        } catch (ObjectNotFoundException expected) {
        }
        assertFalse(tokens.getTokenByTokenString(token.getTokenAsString()).isPresent());
        // At least one, since the sweep also removes any other expired tokens already in the
        // database.
        assertTrue(tokens.deleteExpiredTokens() >= 1);
    }

    @Test
    public void userHoldsOneTokenAndNonceGivesTheIdentityProviderTokenOnce() {
        Id user = IdGenerator.newId();
        Token first = token(TokenType.SHARE).noExpiration().build();
        userTokens.addUserToken(user, first);
        assertEquals(user, userTokens.getUserIdByTokenId(first.getTokenId()).get());
        Token second = token(TokenType.SHARE).noExpiration().build();
        // Adding a second token for the same user replaces the first. The user now maps to the
        // second id, and the first string is no longer found.
        userTokens.addUserToken(user, second);
        assertEquals(second.getTokenId(), userTokens.getTokenIdByUserId(user).get());
        assertFalse(userTokens.getTokenByTokenString(first.getTokenAsString()).isPresent());

        Token nonce = token(TokenType.NONCE).expireAfter(TimeUnit.MINUTES, 5).build();
        // The nonce row gets its own new id, tying the user and the nonce token to the
        // identity-provider token string.
        userTokens.addNonce(IdGenerator.newId(), user, nonce, "idp-token");
        assertEquals("idp-token", userTokens.getUserTokenByNonce(nonce.getTokenId()));
        userTokens.deleteUserTokenByNonce(nonce.getTokenId());
        // After deletion the lookup gives null rather than throwing.
        assertNull(userTokens.getUserTokenByNonce(nonce.getTokenId()));

        userTokens.deleteToken(second.getTokenId());
        assertFalse(userTokens.getTokenIdByUserId(user).isPresent());
    }

    /** A token of the type with a new id and a random string, its expiry still to set. */
    public static Token.Builder token(TokenType type) {
        // A random UUID string per call keeps stored token strings distinct across tests and runs.
        return new Token.Builder().tokenId(IdGenerator.newId()).tokenType(type)
                .tokenString(UUID.randomUUID().toString());
    }
}
