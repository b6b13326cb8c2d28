/*
 * Builds an AuthenticatedUser from a stored User, found either by federated unique id or by login
 * name. Both public methods take the same path: they load the user, require ACTIVE status, fetch
 * the user's subordinate realm ids through AuthenticatedUserDao inside
 * DataAccessor.executeAndClose with an admin DbContext, compute access permissions from role and
 * realm features, and then fill the builder. The storage helpers are static, so every instance
 * shares them. A missing or non-active user yields null, except that the federated lookup throws
 * for suspended and deleted states.
 */
package com.hp.sync.security.storage;

import com.hp.cmx.model.metadata.AccessPermission;
import com.hp.cmx.model.metadata.EntityType;
import com.hp.cmx.model.metadata.Feature;
import com.hp.cmx.model.metadata.FeatureTree;
import com.hp.sync.common.model.FeatureType;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.ProductFeature;
import com.hp.cmx.model.metadata.ProductFeatureList;
import com.hp.cmx.model.metadata.User;
import com.hp.cmx.model.metadata.UserStatus;
import com.hp.sync.admin.storage.AdminDbContextBuilder;
import com.hp.sync.common.db.DaoCommand;
import com.hp.sync.common.db.DataAccessor;
import com.hp.sync.common.db.DbContext;
import com.hp.sync.common.model.Role;
import com.hp.sync.common.model.v2.Customer;
import com.hp.sync.customer.v2.storage.CustomerStorage;
import com.hp.sync.exceptions.AccessForbiddenException;
import com.hp.sync.exceptions.CoreException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.feature.FeatureStorage;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;
import com.hp.sync.permission.PermissionStorage;
import com.hp.sync.role.RoleStorage;
import com.hp.sync.security.AuthenticatedUser;
import com.hp.sync.security.dataaccess.AuthenticatedUserDao;
import com.hp.sync.user.UserStorage;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AuthenticatedUserStorage {
    /**
     * These storage objects are static, so one instance of each serves all
     * AuthenticatedUserStorage objects and the static helpers below.
     */
    private static UserStorage userStore = new UserStorage();
    private static CustomerStorage customerStore = new CustomerStorage();
    private static FeatureStorage featureStore = new FeatureStorage();
    private static PermissionStorage permissionStore = new PermissionStorage();
    private static RoleStorage roleStore = new RoleStorage();

    private final ISyncLogger logger = LogManager.getLogger(getClass());

    /**
     * Returns the permissions for a role, restricted by enabled features unless the role is one of
     * six name and rank pairs.
     */
    private static Set<AccessPermission> getAccessPermissions(Id roleId, EntityType entityType, Id realmId, Id userId) {
        Role role = roleStore.getRoleByRoleId(roleId);
        // A role qualifies only when both name and rank match; for example "Admin" with rank 10
        // skips the feature check, while "Admin" with rank 20 goes to the feature-filtered branch.
        if (("Admin".equals(role.getName()) && role.getRank() == 10) ||
                ("Partner Provisioner".equals(role.getName()) && role.getRank() == 5) ||
                ("Customer Provisioner".equals(role.getName()) && role.getRank() == 10) ||
                ("Support".equals(role.getName()) && role.getRank() == 20) ||
                ("Server Support".equals(role.getName()) && role.getRank() == 20) ||
                ("Server Provisioner".equals(role.getName()) && role.getRank() == 140)) {
            // No need to go for feature check as this requires permissions corresponding to roleId.
            return permissionStore.getAccessPermissions(roleId);
        } else {
            // Other roles get the role's permissions filtered by the feature types that the user's
            // realm actually has.
            Set<FeatureType> featureTypeSet = getFeatures(entityType, realmId, userId);
            return permissionStore.getAccessPermissions(roleId, featureTypeSet);
        }
    }

    /**
     * Collects feature types by realm kind: for a customer, the enabled features of the user's
     * customer; for a partner, the realm's product features. Any other entity type yields an empty
     * set.
     */
    private static Set<FeatureType> getFeatures(EntityType entityType, Id realmId, Id userId) {
        Set<FeatureType> featureTypeSet = new HashSet<>();
        if (entityType == EntityType.CUSTOMER) {
            List<Feature> features = customerStore.retrieveCustomerFeaturesByUserId(userId);
            for (Feature feature : features) {
                // Disabled customer features are left out, so permissions tied to them are not
                // granted.
                if (!feature.isEnabled()) {
                    continue;
                }
                featureTypeSet.add(feature.getFeatureType());
            }
        } else if (entityType == EntityType.PARTNER) {
            ProductFeatureList productFeatures = featureStore.getPartnerProductFeatures(realmId);
            for (ProductFeature productFeature : productFeatures.getEntries()) {
                for (FeatureTree fTree : productFeature.getFeatures()) {
                    // The partner branch does not check an enabled flag, and it reads only one
                    // level of sub-features. For a feature A with sub-feature B that has
                    // sub-feature C, the set holds A and B but not C.
                    featureTypeSet.add(fTree.getFeatureType());
                    // go one layer down to get sub features
                    List<FeatureTree> subFeatures = fTree.getSubFeatures();
                    // A null sub-feature list counts as having no sub-features.
                    if (subFeatures !=null) {
                        for (FeatureTree subFTree : subFeatures) {
                            featureTypeSet.add(subFTree.getFeatureType());
                        }
                    }
                }
            }
        }
        return featureTypeSet;
    }

    private static Customer getCustomer(User user) {
        try {
            if (user.getCreatedBy() == null || user.getCreatedBy().getId() == null) {
                return null;
            }
            return customerStore.retrieveByCustomerId(user.getRealmId(), user.getUserId());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null when no user matches or when the status is neither ACTIVE nor one of the three
     * blocked states. It throws AccessForbiddenException for SUSPENDED, DELETED or PENDING_DELETE.
     */
    public AuthenticatedUser retrieveByFederatedUniqueId(String federatedUniqueId) {

        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        AuthenticatedUser authUser = null;
        boolean onlyActiveUsers = false;
        // get user details
        User retrievedUser = userStore.retrieveByFederatedUniqueId(federatedUniqueId, false);
        if (retrievedUser != null) {

            // Only active users get an AuthenticatedUser built for them.
            if (retrievedUser.getStatus() == UserStatus.ACTIVE) {
                Set<Id> retrievedRealms;
                try {
                    // executeAndClose runs the DAO call with an admin DbContext and connection;
                    // the realm looked up is the user's own realm.
                    retrievedRealms = DataAccessor.executeAndClose(dbContext, new DaoCommand<Set<Id>>() {
                        @Override
                        public Set<Id> execute(DbContext dbContext, Connection connection) throws SQLException {
                            // retrievedUser is captured by the anonymous class, so it must stay
                            // effectively final.
                            return AuthenticatedUserDao.retrieveSubordinateRealmsByRealmId(dbContext, connection, retrievedUser.getRealmId());
                        }
                    });
                } catch (CoreException e) {
                    // CoreExceptions are logged and rethrown unchanged, keeping their original
                    // type for callers.
                    logger.error(e, e.getMessage());
                    throw e;
                } catch (SQLException e) {
                    logger.error(e, e.getMessage());
                    // Any remaining SQLException is logged and wrapped in DataAccessException.
                    throw new DataAccessException(e);
                }

                // Unlike the login-name path, this builder also sets userGroupId, realmType and
                // nodePath; userGroupId reads the id from the group reference.
                authUser = new AuthenticatedUser.Builder()
                        .userId(retrievedUser.getUserId())
                        .firstName(retrievedUser.getFirstName())
                        .middleName(retrievedUser.getMiddleName())
                        .lastName(retrievedUser.getLastName())
                        .loginName(retrievedUser.getLoginName())
                        .userWorkspaceId(retrievedUser.getWorkspaceId())
                        .realmId(retrievedUser.getRealmId())
                        .realmPath(retrievedUser.getRealmPath())
                        .roleId(retrievedUser.getRoleId())
                        .accessPermissions(getAccessPermissions(retrievedUser.getRoleId(), retrievedUser.getRealmType(), retrievedUser.getRealmId(), retrievedUser.getUserId()))
                        .subRealmIds(retrievedRealms)
                        .userGroupId(retrievedUser.getGroupObjectRef().getId())
                        .privateLocalityId(retrievedUser.getLocalityId())
                        .realmType(retrievedUser.getRealmType())
                        .nodePath(retrievedUser.getNodePath())
                        .build();


            } else if (retrievedUser.getStatus() == UserStatus.SUSPENDED || retrievedUser.getStatus() == UserStatus.DELETED || retrievedUser.getStatus() == UserStatus.PENDING_DELETE) {
                // The {0} placeholder is filled with the user's id.
                logger.error("Authentication failed for user with id {0}, probably they are in on-hold or pending_Delete or deleted status", retrievedUser.getUserId());
                throw new AccessForbiddenException(CoreMessageCode.UserOnHoldOrDeleted);
            }
        }
        // authUser is still null here unless the ACTIVE branch ran.
        return authUser;
    }


    /**
     * Looks the user up by email using the given login name. It returns null for an unknown user
     * and for every non-active status, without throwing for suspended or deleted users.
     */
    public AuthenticatedUser retrieveUserLoginName(String loginName) {

        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        AuthenticatedUser authUser = null;

        //get user details
        User retrievedUser = userStore.retrieveByEmailId(loginName);
        if (retrievedUser != null && retrievedUser.getStatus() == UserStatus.ACTIVE) {

            Set<Id> retrievedRealms;
            try {
                // The subordinate realms are fetched the same way as in
                // retrieveByFederatedUniqueId.
                retrievedRealms = DataAccessor.executeAndClose(dbContext, new DaoCommand<Set<Id>>() {

                    @Override
                    public Set<Id> execute(DbContext dbContext, Connection connection) throws SQLException {

                        return AuthenticatedUserDao.retrieveSubordinateRealmsByRealmId(dbContext, connection, retrievedUser.getRealmId());
                    }
                });
            } catch (CoreException e) {
                logger.error(e, e.getMessage());
                throw e;

            } catch (SQLException e) {
                logger.error(e, e.getMessage());
                throw new DataAccessException(e);
            }


            // This builder leaves out userGroupId, realmType and nodePath, although realmType
            // still feeds getAccessPermissions.
            authUser = new AuthenticatedUser.Builder()
                    .userId(retrievedUser.getUserId())
                    .firstName(retrievedUser.getFirstName())
                    .middleName(retrievedUser.getMiddleName())
                    .realmPath(retrievedUser.getRealmPath())
                    .lastName(retrievedUser.getLastName())
                    .loginName(retrievedUser.getLoginName())
                    .userWorkspaceId(retrievedUser.getWorkspaceId())
                    .realmId(retrievedUser.getRealmId())
                    .roleId(retrievedUser.getRoleId())
                    .accessPermissions(getAccessPermissions(retrievedUser.getRoleId(), retrievedUser.getRealmType(), retrievedUser.getRealmId(), retrievedUser.getUserId()))
                    .privateLocalityId(retrievedUser.getLocalityId())
                    .subRealmIds(retrievedRealms)
                    .build();
        }

        // Null means no active user was found for this login name.
        return authUser;
    }
}
