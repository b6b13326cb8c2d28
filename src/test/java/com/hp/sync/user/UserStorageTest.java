/*
 * Tests UserStorage, UserLocalityStorage and UserWorkspaceStorage against the shared AdminRealm
 * customer, loaded once per class. Every user created here gets a unique login name, so reruns and
 * other tests in the same realm do not collide. The first test takes one user through its life:
 * create, every kind of lookup, update, suspend and activate, pending delete, delete. The second
 * checks refusals. The third adds and removes a locality and a workspace of the admin, with key
 * stacks built on the customer key.
 */
package com.hp.sync.user;

import static com.hp.sync.user.AdminRealm.admin;
import static com.hp.sync.user.AdminRealm.customer;
import static com.hp.sync.user.AdminRealm.realms;
import static com.hp.sync.user.AdminRealm.unique;
import static com.hp.sync.user.AdminRealm.user;
import static com.hp.sync.user.AdminRealm.userRoleId;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.cmx.model.metadata.EntityType;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.IdGenerator;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.metadata.User;
import com.hp.cmx.model.metadata.UserObjectRef;
import com.hp.cmx.model.metadata.UserStatus;
import com.hp.sync.common.model.UserWorkspace;
import com.hp.sync.common.model.v3.UserSuspend;
import com.hp.sync.crypto.CryptoAlgorithm;
import com.hp.sync.crypto.CryptoKeyStack;
import com.hp.sync.crypto.WrappedKey;
import com.hp.sync.exceptions.AccessForbiddenException;
import com.hp.sync.exceptions.CoreConflictException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.exceptions.ObjectNotFoundException;
import com.hp.sync.user.search.UserQueryParams;
import com.hp.sync.userlocality.UserLocalityStorage;
import com.hp.sync.userworkspace.UserWorkspaceStorage;
import com.hp.test.TestSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Users of a customer in the PostgreSQL admin database (and slapd) that .ci starts.
 */
public class UserStorageTest {
    /**
     * One suspension payload reused by every suspend call; only its reason is set.
     */
    private static final UserSuspend SUSPEND = new UserSuspend.Builder().suspensionReason("left").build();
    private final UserStorage storage = new UserStorage();

    @BeforeClass
    public static void realm() {
        AdminRealm.load();
    }

    @Test
    public void userIsCreatedFoundChangedSuspendedActivatedAndDeleted() {
        // set returns the old value. The zero grace period is in force only while this local
        // UserStorage is constructed and is restored right after, so the field storage and later
        // tests keep the old setting. The pending-delete listing further down goes through this
        // local instance.
        String previous = TestSettings.set("retention.user.deletion.gracePeriod", "0");
        UserStorage storage = new UserStorage();
        TestSettings.set("retention.user.deletion.gracePeriod", previous);
        Id by = admin.getUserId();
        String name = unique("ann");
        // Created by the admin with the User role, into the customer's realm.
        User created = storage.create(user(name, userRoleId, by), realms);
        Id id = created.getUserId();
        assertEquals(UserStatus.ACTIVE, created.getStatus());

        User read = storage.retrieveByUserId(id, by);
        assertEquals(name + "@example.com", read.getLoginName());
        assertEquals("Default", read.getGroupObjectRef().getName());
        // Realm type and path come from the customer, not from the user record given to create.
        assertEquals(EntityType.CUSTOMER, read.getRealmType());
        assertEquals(customer.getNodePath(), read.getRealmPath());
        // The email lookup ignores case: an upper-cased query finds the lower-case stored login.
        assertEquals(id, storage.retrieveByEmailId(name.toUpperCase() + "@EXAMPLE.COM").getUserId());
        // The federated unique id is read back from the created user, which carries the value the
        // storage assigned.
        assertEquals(id, storage.retrieveByFederatedUniqueId(created.getFederatedUniqueId(), true).getUserId());
        assertEquals(id, storage.retrieveByLocalityId(created.getLocalityId(), by, UserStatus.ACTIVE).getUserId());
        // query() matches any value with "%" in the other fields, so only the unique last name
        // narrows the search to exactly one hit.
        assertEquals(Collections.singletonList(id), ids(storage.search(query().lastname(name).build(), by)));
        // The same user is found through a single free search term.
        assertEquals(Collections.singletonList(id), ids(storage.searchByOneParameter(query().search(name).build(), by)));

        // Built from the read user so all other fields stay as stored; modifiedBy names the admin.
        storage.update(realms, new User.Builder(read).lastName("Smith")
                .modifiedBy(new UserObjectRef.Builder().id(by).build()).build());
        User changed = storage.retrieveByUserIdRealms(realms, id, by);
        assertEquals("Smith", changed.getLastName());
        // The role name is resolved from userRoleId, the customer's copy of the User template.
        assertEquals("User", changed.getRoleName());

        storage.suspend(realms, id, by, SUSPEND);
        assertEquals(UserStatus.SUSPENDED, storage.retrieveByUserId(id, by, UserStatus.SUSPENDED).getStatus());
        // Without a status argument only active users are found, so the suspended user gives
        // NoSuchUser here. The three-argument lookup with SUSPENDED does find it.
        assertNoSuchUser(() -> storage.retrieveByUserId(id, by));
        storage.activate(realms, id, by);
        assertEquals(UserStatus.ACTIVE, storage.retrieveByUserId(id, by).getStatus());

        storage.pendingDeleteAdminUser(realms, id, by);
        assertEquals(UserStatus.PENDING_DELETE, storage.retrieveByUserIdRealms(realms, id, by).getStatus());
        // Listed only because the local storage was built under a zero grace period.
        assertTrue(ids(storage.retrievePendingDeleteUsersByGracePeriod()).contains(id));
        storage.delete(realms, id, by);
        assertNoSuchUser(() -> storage.retrieveByUserIdRealms(realms, id, by));
        // After delete, the user is gone from both the realm lookup and the pending-delete list.
        assertTrue(!ids(storage.retrievePendingDeleteUsersByGracePeriod()).contains(id));
    }

    @Test
    public void duplicateLoginNameUnknownUserAndForeignRealmAreRefused() {
        Id by = admin.getUserId();
        String name = unique("dup");
        User first = storage.create(user(name, userRoleId, by), realms);
        try {
            // Same login name while the first user is active.
            storage.create(user(name, userRoleId, by), realms);
            fail("active login name taken twice");
        } catch (CoreConflictException expected) {
            assertEquals(CoreMessageCode.UserLoginNameConflict, expected.getMessageCode());
        }
        // a suspended user passes the check for active users; the database still refuses the name
        storage.suspend(realms, first.getUserId(), by, SUSPEND);
        try {
            // Upper-casing the name shows the database comparison of login names ignores case.
            storage.create(user(name.toUpperCase(), userRoleId, by), realms);
            fail("suspended user's login name taken");
        } catch (CoreConflictException expected) {
            assertEquals(CoreMessageCode.UserLoginNameConflict, expected.getMessageCode());
        }

        Id unknown = IdGenerator.newId();
        // An unknown id gives NoSuchUser for a read and for a change alike.
        assertNoSuchUser(() -> storage.retrieveByUserId(unknown, by));
        assertNoSuchUser(() -> storage.suspend(realms, unknown, by, SUSPEND));
        try {
            // The user exists, but the realm set holds only the top partner. The storage answers
            // AccessForbidden, not NoSuchUser.
            storage.activate(Collections.singleton(AdminRealm.TOP_PARTNER), first.getUserId(), by);
            fail("user changed outside the given realms");
        } catch (AccessForbiddenException expected) {
        }
    }

    @Test
    public void localitiesWorkspacesAndKeysOfAUser() {
        Id id = admin.getUserId();
        UserLocalityStorage localities = new UserLocalityStorage();
        // The admin got one locality when it was created; it is the first and only entry here.
        assertEquals(admin.getLocalityId(), localities.retrieveByUserId(id).get(0).getLocalityId());
        LocalityId extra = new LocalityId(UUID.randomUUID());
        CryptoKeyStack customerKey = storage.retrieveCustomerKeyByUserGroupId(customer.getDefaultGroup().getId(), id);
        // The user's stack is a copy of the customer stack with the user's wrapped key pushed on
        // top. It wraps the new locality's key, so the count goes from one to two and back to one.
        CryptoKeyStack userKey = new CryptoKeyStack(customerKey).pushWrapped(storage.retrieveUserKeyByUserId(id));
        localities.create(admin, extra, userKey);
        assertEquals(2, localities.retrieveByUserId(id).size());
        assertTrue(localities.retrieveKeyByUserIdLocalityId(id, extra).getKeyData().length > 0);
        localities.delete(id, extra);
        assertEquals(1, localities.retrieveByUserId(id).size());

        UserWorkspaceStorage workspaces = new UserWorkspaceStorage();
        Id wsId = IdGenerator.newId();
        // The workspace key is a new REV1KEY pushed onto the user stack.
        CryptoKeyStack wsKey = new CryptoKeyStack(userKey).pushKey(new WrappedKey(CryptoAlgorithm.REV1KEY));
        workspaces.create(admin, wsId, wsKey);
        // Only the customer stack is given, yet the top key read back must equal the stored
        // workspace key.
        CryptoKeyStack read = workspaces.retrieveKeyByUserIdWorkspaceId(id, wsId, new CryptoKeyStack(customerKey));
        assertArrayEquals(wsKey.topKey().getKeyData(), read.topKey().getKeyData());
        // the key is the given user's, not that of whoever else has the workspace
        assertNoSuchUser(() -> workspaces.retrieveKeyByUserIdWorkspaceId(IdGenerator.newId(), wsId,
                new CryptoKeyStack(customerKey)));
        // The user's workspace lists the group it belongs to, here the default group.
        UserWorkspace byUser = workspaces.retrieveByUserIds(customer.getCustomerId(), Arrays.asList(id)).get(0);
        assertEquals("Default", byUser.getGroupName());
        // The default group's first workspace is expected to be the one just created.
        assertEquals(wsId, workspaces.retrieveByGroupIds(customer.getCustomerId(),
                Arrays.asList(customer.getDefaultGroup().getId())).get(0).getWorkspaceId());
        workspaces.delete(id, wsId);
        assertTrue(workspaces.retrieveByUserId(id).isEmpty());
    }

    private static UserQueryParams.Builder query() {
        // "%" matches any first name, last name, group and login; the status list allows only
        // ACTIVE.
        UserQueryParams.Builder query = new UserQueryParams.Builder().firstname("%").lastname("%").groupid("%")
                .loginname("%").statusTypeIds(new ArrayList<>(Arrays.asList(UserStatus.ACTIVE.getValue())));
        // Results are limited to the fixture customer's realm and ordered by login name.
        query.realms(realms).sort("loginname");
        return query;
    }

    private static List<Id> ids(List<User> users) {
        // Keeps the order of the storage's result.
        List<Id> ids = new ArrayList<>();
        for (User user : users) {
            ids.add(user.getUserId());
        }
        return ids;
    }

    /**
     * Passes only if the call throws ObjectNotFoundException with code NoSuchUser. Any other
     * exception escapes and fails the test.
     */
    private static void assertNoSuchUser(Runnable call) {
        try {
            call.run();
            fail("user found");
        } catch (ObjectNotFoundException expected) {
            assertEquals(CoreMessageCode.NoSuchUser, expected.getMessageCode());
        }
    }
}
