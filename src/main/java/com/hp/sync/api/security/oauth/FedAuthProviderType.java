/*
 * Lists federated auth providers, each with a fixed integer code.
 */
package com.hp.sync.api.security.oauth;

public enum FedAuthProviderType {
    UNKNOWN(0),
    PING(1),
    OPENAM(2),
    KEYCLOAK(3);

    int type;

    FedAuthProviderType(int typeInt) {
        this.type = typeInt;
    }


}
