/*
 * Defines how tokens are mapped to users and how nonce records holding an identity-provider token
 * are stored, with Guava Optional for lookups that may find nothing.
 */
package com.hp.sync.usertoken;

import com.google.common.base.Optional;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.Token;

public interface UserTokenRepository {

    Optional<Id> getUserIdByTokenId(Id tokenId);

    Optional<Id> getTokenIdByUserId(Id userId);

    void addUserToken(Id userId, Token token);

    void deleteToken(Id tokenId);

    void addNonce(Id userNonceId, Id authenticatedUserId, Token nonceToken, String identityProviderToken);

    String getUserTokenByNonce(Id nonceTokenId);

    void deleteUserTokenByNonce(Id tokenId);

    Optional<Token> getTokenByTokenString(String authHeaderString);
}
