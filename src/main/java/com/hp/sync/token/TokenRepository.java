/*
 * Declares token storage operations: lookup by token string or id, creation, deletion by id, and
 * bulk removal of expired tokens.
 */
package com.hp.sync.token;

import com.google.common.base.Optional;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.Token;

public interface TokenRepository {

    public Optional<Token> getTokenByTokenString(String tokenString);

    public Token getTokenById(Id tokenId);

    public void deleteToken(Id tokenId);

    public Token createToken(Token token);

    public int deleteExpiredTokens();
}
