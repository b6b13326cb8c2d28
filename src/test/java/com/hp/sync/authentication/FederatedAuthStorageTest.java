/*
 * Exercises the admin-database storage for service provider types, service providers, identity
 * providers and OAuth clients, after TestSettings has loaded the connection settings. The first
 * test builds a chain of a type, a service provider that refers to it and an identity provider
 * that refers to the provider. It then removes them in reverse order, checking conflicts and
 * not-found errors along the way. The second test reads the internal identity provider back by
 * several lookup keys, and the third writes an OAuth client row with plain JDBC and reads it
 * through OAuthClientStorage.
 */
package com.hp.sync.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.cmx.model.metadata.Id;
import com.hp.sync.admin.storage.AdminDbContextBuilder;
import com.hp.sync.common.db.DataAccessor;
import com.hp.sync.common.model.AuthenticationProvider;
import com.hp.sync.common.model.IdentityProvider;
import com.hp.sync.common.model.OAuthClient;
import com.hp.sync.common.model.OAuthClientType;
import com.hp.sync.common.model.ServiceProvider;
import com.hp.sync.common.model.ServiceProviderType;
import com.hp.sync.crypto.CryptoMEK;
import com.hp.sync.exceptions.CoreConflictException;
import com.hp.sync.exceptions.ObjectNotFoundException;
import com.hp.test.TestSettings;

import java.sql.PreparedStatement;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Federated-auth settings in the PostgreSQL admin database that .ci/service-postgres.sh starts.
 */
public class FederatedAuthStorageTest {
    /**
     * These are instance fields, and JUnit 4 makes a new test instance for each test method, so
     * each test gets its own storage objects.
     */
    private final ServiceProviderTypeStorage typeStorage = new ServiceProviderTypeStorage();
    private final ServiceProviderStorage serviceProviderStorage = new ServiceProviderStorage();
    private final IdentityProviderStorage identityProviderStorage = new IdentityProviderStorage();

    /**
     * Runs once before any test in the class; every storage call below depends on the settings it
     * loads.
     */
    @BeforeClass
    public static void settings() {
        TestSettings.load();
    }

    @Test
    public void typeServiceProviderAndIdentityProviderRoundTrip() {
        // A random suffix means the duplicate check below can only conflict with the type created
        // here, not with rows left by earlier runs.
        String name = unique("type");
        ServiceProviderType type = typeStorage.create(new ServiceProviderType.Builder().name(name)
                .description("first").build());
        try {
            // A second create with the same name must throw CoreConflictException; fail is reached
            // only if create returns normally.
            typeStorage.create(new ServiceProviderType.Builder().name(name).build());
            fail("duplicate type name");
        } catch (CoreConflictException expected) {
        }
        // The builder starts from the created type, so the update is checked by reading back under
        // the same type id, with the description changed from "first" to "second".
        typeStorage.update(new ServiceProviderType.Builder(type).description("second").build());
        assertEquals("second", typeStorage.retrieveByServiceProviderTypeId(type.getTypeId()).getDescription());

        String internalUrl = "https://127.0.0.1/" + unique("sp");
        ServiceProvider sp = serviceProviderStorage.create(new ServiceProvider.Builder()
                .externalBaseUrl("https://localhost/ext").internalBaseUrl(internalUrl)
                .serviceProviderTypeId(type.getTypeId()).ssoDirectoryServiceId("sso")
                .ssoDirectoryServiceSharedSecret(CryptoMEK.encrypt("s3cret")).build());
        ServiceProvider read = serviceProviderStorage.retrieveByServiceProviderId(sp.getServiceProviderId());
        assertEquals(internalUrl, read.getInternalBaseUrl());
        assertEquals("s3cret", read.getSsoDirectoryServiceSharedSecret());
        serviceProviderStorage.update(new ServiceProvider.Builder(read).internalBaseUrl(internalUrl + "/2").build());
        assertEquals(internalUrl + "/2",
                serviceProviderStorage.retrieveByServiceProviderId(sp.getServiceProviderId()).getInternalBaseUrl());
        try {
            // The service provider above still refers to this type, so deleting the type must be
            // refused with CoreConflictException.
            typeStorage.delete(type.getTypeId());
            fail("a type in use is deleted");
        } catch (CoreConflictException expected) {
        }

        String idpUrl = unique("idp");
        IdentityProvider idp = identityProviderStorage.create(new IdentityProvider.Builder()
                .serviceProviderId(sp.getServiceProviderId()).providerUrl(idpUrl).build());
        assertEquals(idp.getIdentityProviderId(),
                identityProviderStorage.retrieveByIdentityProviderUrl(idpUrl).getIdentityProviderId());
        identityProviderStorage.update(new IdentityProvider.Builder(idp).providerUrl(idpUrl + "2").build());
        assertEquals(idpUrl + "2",
                identityProviderStorage.retrieveByIdentityProviderId(idp.getIdentityProviderId()).getProviderUrl());
        // This lookup combines the identity provider with its service provider: the external base
        // URL and the type id checked below come from the service provider and the type, not from
        // the identity provider.
        AuthenticationProvider auth =
                identityProviderStorage.retrieveByProviderId(Integer.valueOf(idp.getIdentityProviderId()));
        assertEquals("https://localhost/ext", auth.getExternalBaseUrl());
        assertEquals(type.getTypeId(), auth.getServiceProviderTypeId());

        // The delete is given the service provider's id, and the next lookup expects the identity
        // provider to be gone, so this delete is keyed by service provider.
        identityProviderStorage.delete(Integer.valueOf(sp.getServiceProviderId()));
        try {
            identityProviderStorage.retrieveByIdentityProviderId(idp.getIdentityProviderId());
            fail("deleted identity provider found");
        } catch (ObjectNotFoundException expected) {
        }
        // The service provider goes first because a type still in use cannot be deleted, as
        // checked above.
        serviceProviderStorage.delete(sp.getServiceProviderId());
        typeStorage.delete(type.getTypeId());
        try {
            serviceProviderStorage.retrieveByServiceProviderId(sp.getServiceProviderId());
            fail("deleted service provider found");
        } catch (ObjectNotFoundException expected) {
        }
    }

    @Test
    public void realmsSignInThroughTheShippedInternalIdentityProvider() {
        // Relies on provider id 1 being the internal identity provider with URL "DevInternalIDP";
        // realm 1, web suffix "VENDOR" and partner "vendor" are all expected to resolve to that
        // same provider.
        AuthenticationProvider internal = identityProviderStorage.retrieveByProviderId(1);
        assertTrue(internal.isInternalIdentityProvider());
        assertEquals("DevInternalIDP", internal.getProviderUrl());
        assertEquals("DevInternalIDP", identityProviderStorage.retrieveByRealmId(new Id(1)).getProviderUrl());
        assertEquals("DevInternalIDP", identityProviderStorage.retrieveByWebUrlSuffix("VENDOR").getProviderUrl());
        assertEquals("DevInternalIDP", identityProviderStorage.retrieveByPartnerName("vendor").getProviderUrl());
        try {
            // A random suffix matches no realm, so the lookup must throw ObjectNotFoundException
            // rather than return null.
            identityProviderStorage.retrieveByWebUrlSuffix(unique("suffix"));
            fail("unknown suffix found");
        } catch (ObjectNotFoundException expected) {
        }
    }

    @Test
    public void oauthClientsAreFoundByTypeAndId() throws Exception {
        String clientId = unique("client");
        String secret = CryptoMEK.encrypt("client-secret");
        // The row is written with raw SQL: client_secret holds the MEK-encrypted value and type
        // holds the enum's integer value, which the storage must map back to OAuthClientType.
        DataAccessor.executeAndClose(AdminDbContextBuilder.buildDbContext(), (context, connection) -> {
            try (PreparedStatement insert = connection.prepareStatement(
                    "insert into oauth_client (client_id, client_secret, type) values (?, ?, ?)")) {
                insert.setString(1, clientId);
                insert.setString(2, secret);
                insert.setInt(3, OAuthClientType.VALIDATION.getValue());
                return insert.executeUpdate();
            }
        });
        OAuthClientStorage storage = new OAuthClientStorage();
        OAuthClient client = storage.retrieveByClientId(clientId);
        // The storage returns the decrypted secret, not the stored ciphertext.
        assertEquals("client-secret", client.getClientSecret());
        assertEquals(OAuthClientType.VALIDATION, client.getType());
        // Other VALIDATION clients may already exist, so only the type of the returned client is
        // compared, not its id.
        assertEquals(OAuthClientType.VALIDATION, storage.retrieveByType(OAuthClientType.VALIDATION).getType());
        try {
            storage.retrieveByClientId(unique("missing"));
            fail("unknown client found");
        } catch (ObjectNotFoundException expected) {
        }
    }

    /**
     * Builds prefix, a dash and a random UUID, e.g. "type-" followed by 36 characters, so names
     * differ between runs.
     */
    static String unique(String prefix) {
        return prefix + "-" + UUID.randomUUID();
    }
}
