/*
 * Keeps fixture state in static fields shared by the tests of the JVM: one customer under the top
 * partner, its one-element realm set, the ids of its Admin and User roles, and an admin user. load
 * fills them once; synchronized keeps two concurrent callers from creating two customers. The
 * order inside load matters. The customer must exist before its role copies can be queried, and
 * the Admin role id is needed before the admin can be created. user builds unsaved User values of
 * that customer for the tests to persist.
 */
package com.hp.sync.user;

import com.hp.cmx.model.metadata.Feature;
import com.hp.sync.common.model.FeatureType;
import com.hp.cmx.model.metadata.GroupObjectRef;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.IdGenerator;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.metadata.ProductType;
import com.hp.cmx.model.metadata.User;
import com.hp.cmx.model.metadata.UserObjectRef;
import com.hp.cmx.model.metadata.UserStatus;
import com.hp.sync.admin.storage.AdminDbContextBuilder;
import com.hp.sync.common.db.DataAccessor;
import com.hp.sync.common.model.v2.Customer;
import com.hp.sync.crypto.CryptoAlgorithm;
import com.hp.sync.crypto.CryptoKey;
import com.hp.sync.crypto.CryptoKeyStack;
import com.hp.sync.crypto.WrappedKey;
import com.hp.sync.customer.v2.storage.CustomerStorage;
import com.hp.test.TestSettings;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;

/**
 * A customer of the top partner made as the service makes one (directory entry, default group,
 * roles from the role templates, BACKUP enabled), with its first user, an "Admin"; shared by the
 * user, group and role tests against the PostgreSQL and slapd that .ci starts.
 */
public final class AdminRealm {
    /**
     * Parent partner id and its directory DN, both passed to CustomerStorage.create and used as
     * creator of the admin.
     */
    public static final Id TOP_PARTNER = new Id(1L);
    public static final String TOP_PARTNER_DN = "dc=vendor,dc=example";

    public static Customer customer;
    public static Set<Id> realms;
    public static Id adminRoleId;
    public static Id userRoleId;
    public static User admin;

    private AdminRealm() {
    }

    public static synchronized void load() {
        // customer doubles as the loaded flag, so later calls return at once.
        if (customer != null) {
            return;
        }
        // Settings are loaded before any storage is used, so database and directory connections
        // are configured.
        TestSettings.load();
        // Unique name, a key stack holding one freshly made REV1KEY key, and the BACKUP feature
        // enabled. The customer id is new, while the default group is given only by name.
        customer = new CustomerStorage().create(new Customer.Builder().customerId(IdGenerator.newId())
                .name(unique("Acme")).parentId(TOP_PARTNER)
                .defaultGroup(new GroupObjectRef.Builder().name("Default").build())
                .customerKey(new CryptoKeyStack().pushKey(new WrappedKey(new CryptoKey(CryptoAlgorithm.REV1KEY))))
                .features(Collections.singleton(new Feature.Builder().featureType(FeatureType.BACKUP)
                        .productType(ProductType.CMX).enabled(true).build()))
                .build(), TOP_PARTNER, TOP_PARTNER_DN);
        // The realm set that the UserStorage calls take: just this customer's id.
        realms = Collections.singleton(customer.getCustomerId());
        adminRoleId = roleId("Admin");
        userRoleId = roleId("User");
        // The admin's creator is the top partner id, since no user of the customer exists yet.
        admin = new UserStorage().create(user(unique("admin"), adminRoleId, TOP_PARTNER), realms);
    }

    /** A new active user of the customer's default group. */
    public static User user(String loginPrefix, Id roleId, Id createdBy) {
        UserObjectRef by = new UserObjectRef.Builder().id(createdBy).build();
        // The login is the prefix plus "@example.com" and the last name is the prefix. Each user
        // gets fresh locality, share locality and workspace ids. Realm and group are read from
        // customer, so load must have run.
        return new User.Builder().userId(IdGenerator.newId()).loginName(loginPrefix + "@example.com").firstName("Ann").lastName(loginPrefix)
                .realmId(customer.getCustomerId()).groupObjectRef(customer.getDefaultGroup()).roleId(roleId)
                .status(UserStatus.ACTIVE).localityId(new LocalityId(UUID.randomUUID()))
                .shareLocalityId(new LocalityId(UUID.randomUUID())).workspaceId(IdGenerator.newId())
                .createdBy(by).modifiedBy(by).build();
    }

    public static String unique(String prefix) {
        // For example "ann" becomes "ann-" followed by the string form of a new id.
        return prefix + "-" + IdGenerator.newId();
    }

    /** The customer's copy of a role template; no user exists yet that could list the roles. */
    private static Id roleId(String name) {
        try {
            // executeAndClose runs the lambda on a connection of the admin database and returns
            // the lambda's result.
            return DataAccessor.executeAndClose(AdminDbContextBuilder.buildDbContext(), (ctx, con) -> {
                try (PreparedStatement ps = con.prepareStatement(
                        "select permanent_id from roles where realm_permanent_id = ? and name = ?")) {
                    ps.setLong(1, customer.getCustomerId().value());
                    ps.setString(2, name);
                    try (ResultSet rs = ps.executeQuery()) {
                        // The query names one realm and one role name, and the first row's id is
                        // taken.
                        rs.next();
                        return new Id(rs.getLong(1));
                    }
                }
            });
        } catch (SQLException e) {
            // Wraps the checked SQLException so load and its callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
