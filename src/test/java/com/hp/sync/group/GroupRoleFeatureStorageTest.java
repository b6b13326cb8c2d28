/*
 * Tests group, role, permission, feature and authenticated-user storage against the admin
 * database. All four tests use the fixtures that AdminRealm.load sets up once for the class: an
 * admin user, their customer and realm set, the role ids and the top partner. Each test names what
 * it creates with unique(). The checks go through storage classes and, for the partner operator,
 * through the DAOs inside one DataAccessor.transaction call. Refusals are checked by their
 * CoreMessageCode as well as by exception type.
 */
package com.hp.sync.group;

import static com.hp.sync.user.AdminRealm.TOP_PARTNER;
import static com.hp.sync.user.AdminRealm.admin;
import static com.hp.sync.user.AdminRealm.adminRoleId;
import static com.hp.sync.user.AdminRealm.customer;
import static com.hp.sync.user.AdminRealm.realms;
import static com.hp.sync.user.AdminRealm.unique;
import static com.hp.sync.user.AdminRealm.userRoleId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.cmx.model.metadata.AccessPermission;
import com.hp.cmx.model.metadata.AccessPermissionType;
import com.hp.cmx.model.metadata.AccessScopeType;
import com.hp.cmx.model.metadata.EntityType;
import com.hp.cmx.model.metadata.FeatureTree;
import com.hp.sync.common.model.FeatureType;
import com.hp.cmx.model.metadata.GroupObjectRef;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.IdGenerator;
import com.hp.cmx.model.metadata.PartnerObjectRef;
import com.hp.cmx.model.metadata.ProductFeature;
import com.hp.cmx.model.metadata.ProductType;
import com.hp.cmx.model.metadata.RoleIncludeType;
import com.hp.cmx.model.metadata.User;
import com.hp.cmx.model.metadata.UserObjectRef;
import com.hp.cmx.model.policy.PolicyType;
import com.hp.cmx.model.policy.compiled.OperationType;
import com.hp.sync.admin.storage.AdminDbContextBuilder;
import com.hp.sync.common.db.DataAccessor;
import com.hp.sync.common.model.Group;
import com.hp.sync.common.model.Role;
import com.hp.sync.common.model.v3.UserSuspend;
import com.hp.sync.exceptions.AccessForbiddenException;
import com.hp.sync.exceptions.BadRequestException;
import com.hp.sync.exceptions.CoreConflictException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.exceptions.ObjectNotFoundException;
import com.hp.sync.exceptions.StaleObjectStateException;
import com.hp.sync.feature.FeatureStorage;
import com.hp.sync.permission.PermissionStorage;
import com.hp.sync.permission.dataaccess.PermissionDao;
import com.hp.sync.role.RoleStorage;
import com.hp.sync.role.dataaccess.RoleDao;
import com.hp.sync.security.AuthenticatedUser;
import com.hp.sync.security.storage.AuthenticatedUserStorage;
import com.hp.sync.user.AdminRealm;
import com.hp.sync.user.UserStorage;
import com.hp.sync.user.dataaccess.UserDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Groups, roles, permissions and features in the PostgreSQL admin database that .ci starts, and
 * the authenticated users built from them.
 */
public class GroupRoleFeatureStorageTest {
    private final GroupStorage groups = new GroupStorage();
    private final PermissionStorage permissions = new PermissionStorage();

    /**
     * Runs once, before any test reads the shared fixtures.
     */
    @BeforeClass
    public static void realm() {
        AdminRealm.load();
    }

    @Test
    public void groupTreeWithPathsMovesAndRefusals() {
        Id by = admin.getUserId();
        // The customer's default group is the root of the group tree built in this test.
        Id top = customer.getDefaultGroup().getId();
        Group sales = groups.create(group(unique("Sales"), customer.getCustomerId(), ref(top)));
        Group east = groups.create(group(unique("East"), customer.getCustomerId(), ref(sales.getGroupId())));
        Group read = groups.retrieveByGroupId(east.getGroupId(), realms, by);
        // Paths start with the customer name and "Default" and add each group name after a slash.
        // For example, a customer C with Sales-a under the default group and East-b under it gives
        // "C/Default/Sales-a/East-b".
        String defaultPath = customer.getName() + "/Default";
        assertEquals(defaultPath + "/" + sales.getName() + "/" + east.getName(), read.getPath());
        assertEquals(sales.getName(), read.getParent().getName());
        // The subgroup lookup returns every descendant, with Sales before East, while the
        // direct-children lookup returns only Sales.
        assertEquals(Arrays.asList(sales.getGroupId(), east.getGroupId()), groups.retrieveSubGroupsByGroupId(top, by));
        assertEquals(Arrays.asList(sales.getGroupId()), groups.retrieveGroupDirectChildrenGroupsByGroupId(top, by));
        try {
            // Only the case of the name differs, and it is still a GroupNameConflict, so group
            // names are compared without case.
            groups.create(group(sales.getName().toUpperCase(), customer.getCustomerId(), ref(top)));
            fail("duplicate group name");
        } catch (CoreConflictException expected) {
            assertEquals(CoreMessageCode.GroupNameConflict, expected.getMessageCode());
        }
        try {
            // East is a child of Sales, so moving Sales under East is refused with
            // MovingGroupToChildNotAllowed.
            groups.update(new Group.Builder(sales).parent(ref(east.getGroupId())).build(), realms);
            fail("group moved below its own child");
        } catch (BadRequestException expected) {
            assertEquals(CoreMessageCode.MovingGroupToChildNotAllowed, expected.getMessageCode());
        }

        // Moves East up to the default group; its path loses the Sales level.
        Group moved = groups.update(new Group.Builder(read).parent(ref(top)).build(), realms);
        assertEquals(defaultPath + "/" + east.getName(), groups.retrieveByGroupId(moved.getGroupId(), realms, by).getPath());
        try {
            // read holds East's version from before the move, so updating from it must fail as
            // stale.
            groups.update(new Group.Builder(read).description("stale").build(), realms);
            fail("update with an old version");
        } catch (StaleObjectStateException expected) {
        }
        try {
            // The customer's default group cannot be deleted, and the code GroupCustomersDefault
            // says why.
            groups.delete(top, realms, by);
            fail("customer's default group deleted");
        } catch (CoreConflictException expected) {
            assertEquals(CoreMessageCode.GroupCustomersDefault, expected.getMessageCode());
        }
        // Sales has no children left after East moved, and the delete is checked by a failed
        // lookup.
        groups.delete(sales.getGroupId(), realms, by);
        try {
            groups.retrieveByGroupId(sales.getGroupId(), realms, by);
            fail("deleted group found");
        } catch (ObjectNotFoundException expected) {
        }
    }

    @Test
    public void rolesFromTemplatesWithTheirPermissions() {
        RoleStorage roles = new RoleStorage();
        Id by = admin.getUserId();
        // The ALL listing of the customer's roles is expected to give Admin then User, in that
        // order.
        assertEquals(Arrays.asList("Admin", "User"),
                names(roles.getRolesByRealmId(customer.getCustomerId(), by, RoleIncludeType.ALL)));
        assertEquals(10, roles.getRoleByRoleId(adminRoleId).getRank());
        assertEquals("User", roles.getRoleName(userRoleId));

        Set<AccessPermission> all = permissions.getAccessPermissions(adminRoleId);
        // The admin role is expected to hold seven permissions, one of them managing users across
        // the realm.
        assertEquals(7, all.size());
        assertTrue(all.contains(permission(AccessPermissionType.MANAGE_USERS, AccessScopeType.REALM)));
        Set<AccessPermission> defaults = set(permission(AccessPermissionType.READ_ASSETS, AccessScopeType.SELF),
                permission(AccessPermissionType.WRITE_ASSETS, AccessScopeType.SELF));
        // With no features, the user role holds only self-scoped read and write on assets.
        assertEquals(defaults, permissions.getAccessPermissions(userRoleId, Collections.<FeatureType>emptySet()));
        // defaults is changed in place, so the next check expects those two permissions plus the
        // one BACKUP adds.
        defaults.add(permission(AccessPermissionType.MANAGE_DEVICES, AccessScopeType.SELF));
        assertEquals(defaults, permissions.getAccessPermissions(userRoleId, EnumSet.of(FeatureType.BACKUP)));

        User plain = new UserStorage().create(AdminRealm.user(unique("bob"), userRoleId, by), realms);
        // A plain user may only assign the User role, while the admin sees both roles.
        assertEquals(Arrays.asList("User"),
                names(roles.getRolesByRealmId(customer.getCustomerId(), plain.getUserId(), RoleIncludeType.CAN_ASSIGN)));
        try {
            // The top partner lies above the admin's customer, so it is reported as NoSuchRealm
            // rather than forbidden.
            roles.getRolesByRealmId(TOP_PARTNER, by, RoleIncludeType.ALL);
            fail("roles of a realm above the user's");
        } catch (ObjectNotFoundException expected) {
            assertEquals(CoreMessageCode.NoSuchRealm, expected.getMessageCode());
        }
    }

    @Test
    public void partnerFeaturesAsTreesPerProduct() {
        FeatureStorage features = new FeatureStorage();
        Map<ProductType, List<FeatureTree>> trees = new HashMap<>();
        // Builds a map from product type to feature trees; a product listed twice would keep only
        // its last entry.
        for (ProductFeature product : features.getPartnerProductFeatures(TOP_PARTNER).getEntries()) {
            trees.put(product.getProductType(), product.getFeatures());
        }
        assertEquals(EnumSet.of(FeatureType.BACKUP, FeatureType.COLLABORATION, FeatureType.SYNC_SHARE,
                FeatureType.CUSTOMER_IDENTITY_PROVIDER, FeatureType.CUSTOMER_MANAGED_KEYS, FeatureType.FULL_TEXT_SEARCH),
                types(trees.get(ProductType.CMX)));
        for (FeatureTree tree : trees.get(ProductType.CMX)) {
            // Every CMX tree is top-level, and this is shown by a parent type of UNKNOWN.
            assertEquals(FeatureType.UNKNOWN, tree.getParentFeatureType());
            if (tree.getFeatureType() == FeatureType.SYNC_SHARE) {
                assertEquals(EnumSet.of(FeatureType.CONTENT_AWARE_SHARING), types(tree.getSubFeatures()));
            }
        }
        // Besides CMX, the top partner is expected to have SP with SERVER_PROTECTION and PPS with
        // COLLABORATION, which also appears under CMX.
        assertEquals(EnumSet.of(FeatureType.SERVER_PROTECTION), types(trees.get(ProductType.SP)));
        assertEquals(EnumSet.of(FeatureType.COLLABORATION), types(trees.get(ProductType.PPS)));
        assertEquals(EnumSet.of(ProductType.CMX, ProductType.SP, ProductType.PPS), features.getPartnerProducts(TOP_PARTNER));
        // Feature ids are built from FeatureType.getValue widened to long, and the policy and
        // operation types must come back in the order listed.
        assertEquals(Arrays.asList(PolicyType.SYNC, PolicyType.SHARING_SCOPE, PolicyType.SHARING),
                features.getPolicyTypeByFeatureId(new Id((long) FeatureType.SYNC_SHARE.getValue())));
        assertEquals(Arrays.asList(OperationType.BACKUP, OperationType.BACKUP_VIEW, OperationType.BACKUP_DOWNLOAD),
                features.getOperationTypesByFeatureId(new Id((long) FeatureType.SERVER_PROTECTION.getValue())));
        try {
            // A customer id passed where a partner id is expected is refused with NoSuchPartner.
            features.getPartnerProductFeatures(customer.getCustomerId());
            fail("features of a customer as of a partner");
        } catch (ObjectNotFoundException expected) {
            assertEquals(CoreMessageCode.NoSuchPartner, expected.getMessageCode());
        }
    }

    @Test
    public void authenticatedUsersOfACustomerAndOfAPartner() throws SQLException {
        AuthenticatedUserStorage storage = new AuthenticatedUserStorage();
        // The admin resolves to their customer realm, the default group, no sub-realms, and
        // exactly the admin role's permissions.
        AuthenticatedUser customerAdmin = storage.retrieveByFederatedUniqueId(admin.getFederatedUniqueId());
        assertEquals(admin.getUserId(), customerAdmin.getUserId());
        assertEquals(customer.getDefaultGroup().getId(), customerAdmin.getUserGroupId());
        assertEquals(EntityType.CUSTOMER, customerAdmin.getRealmType());
        assertTrue(customerAdmin.getSubRealmIds().isEmpty());
        assertEquals(permissions.getAccessPermissions(adminRoleId), customerAdmin.getAccessPermissions());
        assertEquals(admin.getUserId(), storage.retrieveUserLoginName(admin.getLoginName()).getUserId());

        // an operator of the top partner holds what its role allows for the partner's features
        Set<Id> partnerRealm = Collections.singleton(TOP_PARTNER);
        // A partner-level group has a PartnerObjectRef as its parent and the partner id in its
        // customer id field.
        Group group = groups.create(group(unique("Operators"), TOP_PARTNER, new PartnerObjectRef.Builder().id(TOP_PARTNER).build()));
        Set<AccessPermission> allowed = set(permission(AccessPermissionType.READ_ASSETS, AccessScopeType.SELF),
                permission(AccessPermissionType.MANAGE_DEVICES, AccessScopeType.SELF));
        // Creating the role, its permissions and the user all go through one
        // DataAccessor.transaction call; the user returned there drives the checks below.
        User operator = DataAccessor.transaction(AdminDbContextBuilder.buildDbContext(), (ctx, con) -> {
            Role role = RoleDao.create(ctx, con, new Role.Builder().name(unique("Operator")).realmId(TOP_PARTNER)
                    .rank(50).canAccessUnownedData(false).build(), admin.getUserId());
            for (AccessPermission permission : allowed) {
                PermissionDao.create(ctx, con, role.getRoleId(), permission);
            }
            // Starts from AdminRealm.user and then moves the user into the partner realm and the
            // new group, with a unique federated id for the lookup below.
            User user = new User.Builder(AdminRealm.user(unique("op"), role.getRoleId(), admin.getUserId()))
                    .realmId(TOP_PARTNER).groupObjectRef(new GroupObjectRef.Builder().id(group.getGroupId()).build())
                    .federatedUniqueId(unique("uid=op")).build();
            return UserDao.create(ctx, con, user, null, partnerRealm);
        });
        AuthenticatedUser partnerOperator = storage.retrieveByFederatedUniqueId(operator.getFederatedUniqueId());
        assertEquals(EntityType.PARTNER, partnerOperator.getRealmType());
        // A partner operator sees the admin's customer among its sub-realms and holds exactly the
        // permissions given to its role.
        assertTrue(partnerOperator.getSubRealmIds().contains(customer.getCustomerId()));
        assertEquals(allowed, partnerOperator.getAccessPermissions());

        // The operator suspends themselves; afterwards, authenticating by federated id must be
        // forbidden.
        new UserStorage().suspend(partnerRealm, operator.getUserId(), operator.getUserId(),
                new UserSuspend.Builder().suspensionReason("on hold").build());
        try {
            storage.retrieveByFederatedUniqueId(operator.getFederatedUniqueId());
            fail("suspended user authenticated");
        } catch (AccessForbiddenException expected) {
        }
    }

    /**
     * The description copies the name, and the admin is both creator and modifier; the realm id
     * goes into the customer id field even for a partner realm.
     */
    private static Group group(String name, Id realm, com.hp.cmx.model.metadata.BaseObjectRef parent) {
        UserObjectRef by = new UserObjectRef.Builder().id(admin.getUserId()).build();
        return new Group.Builder().groupId(IdGenerator.newId()).name(name).description(name).customerId(realm)
                .parent(parent).createdBy(by).modifiedBy(by).build();
    }

    private static GroupObjectRef ref(Id groupId) {
        return new GroupObjectRef.Builder().id(groupId).build();
    }

    private static AccessPermission permission(AccessPermissionType type, AccessScopeType scope) {
        return new AccessPermission.Builder().permissionType(type).scopeType(scope).build();
    }

    /**
     * Returns a mutable HashSet, which lets the role test add to it between checks.
     */
    private static Set<AccessPermission> set(AccessPermission... permissions) {
        return new HashSet<>(Arrays.asList(permissions));
    }

    /**
     * Keeps the roles' order, so the name lists can be compared in sequence.
     */
    private static List<String> names(List<Role> roles) {
        List<String> names = new ArrayList<>();
        for (Role role : roles) {
            names.add(role.getName());
        }
        return names;
    }

    /**
     * An EnumSet drops duplicates and order, so comparisons check only which feature types are
     * present.
     */
    private static Set<FeatureType> types(List<FeatureTree> trees) {
        Set<FeatureType> types = EnumSet.noneOf(FeatureType.class);
        for (FeatureTree tree : trees) {
            types.add(tree.getFeatureType());
        }
        return types;
    }
}
