package com.hp.sync.user;

import com.google.common.base.Strings;
import com.hp.cmx.model.metadata.AccessPermissionType;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.IdGenerator;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.metadata.User;
import com.hp.cmx.model.metadata.UserLoginDetails;
import com.hp.cmx.model.metadata.UserLoginDetailsList;
import com.hp.cmx.model.metadata.UserStatus;
import com.hp.sync.admin.storage.AdminDbContextBuilder;
import com.hp.sync.authentication.IdentityProviderStorage;
import com.hp.sync.common.db.DaoCommand;
import com.hp.sync.common.db.DataAccessor;
import com.hp.sync.common.db.DbContext;
import com.hp.sync.common.model.AuthenticationProvider;
import com.hp.sync.common.model.Organization;
import com.hp.sync.common.model.UserLocality;
import com.hp.sync.common.model.v3.UserSuspend;
import com.hp.sync.configuration.Configuration;
import com.hp.sync.crypto.CryptoAlgorithm;
import com.hp.sync.crypto.CryptoKey;
import com.hp.sync.crypto.CryptoKeyStack;
import com.hp.sync.crypto.WrappedKey;
import com.hp.sync.customer.v2.dataaccess.CustomerLdap;
import com.hp.sync.customer.v2.storage.CustomerStorage;
import com.hp.sync.exceptions.APIException;
import com.hp.sync.exceptions.CoreConflictException;
import com.hp.sync.exceptions.CoreException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.exceptions.ObjectNotFoundException;
import com.hp.sync.ldap.storage.LdapSearch;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;
import com.hp.sync.user.dataaccess.UserDao;
import com.hp.sync.user.dataaccess.UserLdap;
import com.hp.sync.user.search.UserQueryParams;
import com.hp.sync.userlocality.dataaccess.UserLocalityDao;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import javax.naming.NamingException;

import org.apache.commons.lang.StringUtils;

/**
 * Storage layer for user table.
 *
 */
public class UserStorage {

/**
 * Number of days passed as the grace period to the pending-delete DAO call when the configuration
 * property yields no value of its own.
 */
public static final int DEFAULT_DELETION_GRACE_PERIOD = 30;
    private int gracePeriodDays;

    private final ISyncLogger logger;
    private final IdentityProviderStorage identityProviderStorage;
    private final CustomerStorage customerStorage;
    private final UserLdap userLdap;
    private final LdapSearch     ldapSearch;
    /**
     * Static and shared by all instances. The login name is matched against the LDAP "mail"
     * attribute of entries with this object class, both when adding and when updating a user.
     */
    private static String        ldapSearchAttribute = "mail";
    private static String        ldapObjectClass     = "inetorgperson";

    /**
     * Constructor.
     */
    public UserStorage() {
        this.logger = LogManager.getLogger(getClass());
        this.identityProviderStorage = new IdentityProviderStorage();
        this.customerStorage = new CustomerStorage();
        this.userLdap = new UserLdap();
        this.ldapSearch = new LdapSearch();

        // Read once per instance, so a changed property only takes effect for UserStorage objects
        // built afterwards.
        gracePeriodDays = Configuration.getIntProperty("retention.user.deletion.gracePeriod",
                 DEFAULT_DELETION_GRACE_PERIOD);
    }

    /**
     * Retrieves customer key using matching userGroupId for the associated customer.
     * @param userGroupId User Group Id.
     * @param authUserId User Id.
     * @return Customer key wrapped in CryptoKeyStack.
     */
    public CryptoKeyStack retrieveCustomerKeyByUserGroupId (final Id userGroupId, final Id authUserId, final Integer[] userStatuses){

        DbContext dbContext = AdminDbContextBuilder.buildDbContext();

        try {
            CryptoKeyStack retrievedCustomerKey = DataAccessor.executeAndClose(dbContext, new DaoCommand<CryptoKeyStack>() {
                @Override
                public CryptoKeyStack execute(DbContext dbContext, Connection connection) throws SQLException {
                    return UserDao.retrieveCustomerKeyByUserGroupId(dbContext, connection, userGroupId, authUserId, userStatuses);
                }
            });
            return retrievedCustomerKey;
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }

    /**
     * Retrieves a customer key using a matching userGroupId for the associated customer.
     * @param userGroupId User Group Id.
     * @return Customer key wrapped in CryptoKeyStack.
     */
    public CryptoKeyStack retrieveCustomerKeyByUserGroupId (final Id userGroupId, final Id authUserId){
        // With this overload, only ACTIVE users take part in the key lookup.
        Integer[] userstatuses = {com.hp.cmx.model.metadata.UserStatus.ACTIVE.getValue()};
        return retrieveCustomerKeyByUserGroupId(userGroupId, authUserId, userstatuses);
    }

    /**
     * Retrieves a user key using a matching UserId for the associated customer.
     * @param authUserId User Id.
     * @return User key in WrappedKey.
     */
    public WrappedKey retrieveUserKeyByUserId(final Id authUserId){
        // The user asks for their own key, ACTIVE status only.
        return retrieveUserKeyByUserId(authUserId, authUserId, UserStatus.ACTIVE);
    }

    /**
     * Retrieves a user key using a matching UserId for the associated customer and current authuser.
     * @param userId User with user key
     * @param authUserId User making the request
     * @return User key in WrappedKey.
     */
    public WrappedKey retrieveUserKeyByUserId(final Id userId, final Id authUserId, final UserStatus status){

        DbContext dbContext = AdminDbContextBuilder.buildDbContext();

        try {
            WrappedKey retrievedUserKey = DataAccessor.executeAndClose(dbContext, new DaoCommand<WrappedKey>() {
                @Override
                public WrappedKey execute(DbContext dbContext, Connection connection) throws SQLException {
                    return UserDao.retrieveUserKeyByUserId(dbContext, connection, userId, authUserId, status);
                }
            });
            return retrievedUserKey;
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }

    /**
     * Create new user.
     * @param userInfo New user information included in User.
     * @param realms Set of realm IDs.
     * @return Creted user.
     * @throws CoreException MessageCode: UserLoginNameConflict if userName already exists
     */
    public User create(User userInfo, Set<Id> realms) {

        //validate for Ldap for conflicts. since we need to add an entry in Ldap prior to AdminDB
        // we need to validate for existence of email/logonName in both adminDb and Ldap

        // check if the user already exists in adminDb
        // Can't call the userstorage retrieve method because at this point in time, the user
        // was not yet created in Ldap, and yet to be created in Db.
        if (userExists (userInfo)) {
             throw new CoreConflictException (CoreMessageCode.UserLoginNameConflict,
                    new String[]{ userInfo.getLoginName() });
        }

        // if the user does not exist, then add user, but based on the identity provider type
        String ldapUid;
        // The steps of create are separate calls, each with its own context: the existence check,
        // the provider and organization lookups, the LDAP write and the admin DB insert. Only the
        // final admin DB insert groups its two writes.
        AuthenticationProvider authProvider = identityProviderStorage.retrieveByRealmId (userInfo.getRealmId());
        Organization organization = customerStorage.
                                    retrieveOrganizationByRealmId (userInfo.getRealmId(),
                                                                   userInfo.getCreatedBy().getId());

        // An internal provider rejects a caller-supplied federatedUniqueId, because the LDAP DN
        // becomes that id. An external provider requires one, because no LDAP entry is made.
        if (authProvider.isInternalIdentityProvider())  {
            if (!Strings.isNullOrEmpty(userInfo.getFederatedUniqueId())) {
                throw new CoreException(CoreMessageCode.UnableAddUserFederatedUniqueIdNotRequired);
            }
            ldapUid = addUserinLdap (userInfo, organization.getOrganizationDn());
        }
        else {  // for external realms, ldapUid should have been populated by the client of this API
            ldapUid = userInfo.getFederatedUniqueId();
            if (Strings.isNullOrEmpty(ldapUid)) {
                throw new CoreException(CoreMessageCode.UnableAddUserFederatedUniqueIdRequired);
            }
        }

        //create admindbentry
        CryptoKeyStack keyStack = organization.getOrganizationKey();
        // The organization key stack is the base for the user's own key stack, which is built in
        // createAdminDbUser.
        return createAdminDbUser (userInfo, ldapUid, keyStack, realms);
    }

    /**
     * Wrapper function to create user in admin db.
     * @param userInfo User information.
     * @param ldapUid Id.
     * @param keyStack Crypto key stack.
     * @param realms Set of Ids.
     * @return The user which was created.
     */
    private User createAdminDbUser(User userInfo, String ldapUid, CryptoKeyStack keyStack, Set<Id> realms) {
        Id newUserId = userInfo.getUserId();
        // A caller-supplied userId is kept. A new id is generated only when none is given.
        if (userInfo.getUserId() == null) {
            newUserId = IdGenerator.newId();
        }

        // The federatedUniqueId from the LDAP step or the request replaces whatever userInfo
        // carried, so the stored row always points at the LDAP entry used.
        final User ldapUser = new User.Builder(userInfo).federatedUniqueId(ldapUid).userId(newUserId).build();
        // The user key stack is the organization stack plus one new REV1KEY key pushed on top.
        // Both the user row and the locality row are written with this same stack.
        final CryptoKeyStack userKeyStack = keyStack.pushKey(
                new WrappedKey(new CryptoKey(CryptoAlgorithm.REV1KEY)));

        DbContext dbContext = AdminDbContextBuilder.buildDbContext();

        // create user locality
        final UserLocality userLocality =
                new UserLocality.Builder().localityId(ldapUser.getLocalityId())
                                          .userId(ldapUser.getUserId()).build();

        try {
            // The user row and the locality row go through a single DataAccessor.transaction call,
            // unlike the single-statement methods here, which use executeAndClose.
            User user = DataAccessor.transaction(dbContext, new DaoCommand<User>() {
                @Override
                public User execute(DbContext dbContext, Connection connection) throws SQLException {
                    User createdUser = UserDao.create(dbContext, connection, ldapUser, userKeyStack, realms);
                    UserLocalityDao.create(dbContext, connection, userLocality, userKeyStack);
                    return createdUser;
                }
            });
            return user;
        } catch (CoreException e) {
            // CoreExceptions are logged and rethrown unchanged, so callers still see the original
            // message code.
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
    }

    /**
     * Check if the user logonName or email already exists.
     * @param userInfo User information.
     * @return True if user exists, false otherwise.
     */
    public boolean userExists (User userInfo){
        boolean userExists = false;

        try {
            // Only the login name is checked, and only against ACTIVE users. A login name held by
            // a user in another status is reported as free.
            userExists = checkIfUserExistByEmailId (userInfo.getLoginName());

        } catch (Exception e){
            // on exception the lookup result is unknown, so the error is passed on to the caller
            throw e;
        }
        return userExists;
    }

    /**
     * Wrapper function to check if email already exists.
     * @param emailId User email id.
     * @return True if user exists, false otherwise.
     */
    private boolean checkIfUserExistByEmailId (final String emailId){

        DbContext dbContext = AdminDbContextBuilder.buildDbContext();

        try {
            User retrievedUser = DataAccessor.executeAndClose(dbContext, new DaoCommand<User>() {
                @Override
                public User execute(DbContext dbContext, Connection connection) throws SQLException {
                    // Restricted to ACTIVE users. A user in any other status counts as absent
                    // here.
                    return UserDao.retrieveByEmailId(dbContext, connection, emailId, UserStatus.ACTIVE);
                }
            });
            // A null result and a NoSuchUser CoreException both mean "does not exist". Any other
            // CoreException is logged and rethrown.
            return (retrievedUser != null);
        } catch (CoreException e) {
            // user does not exist -> thrown in DAO layer
            if (e.getMessageCode() == CoreMessageCode.NoSuchUser) {
                return false;
            }
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
    }

    /**
     * Updates User information in admin database and in LDAP.
     * @param realms Set of Ids.
     * @param userInfo User information to be updated. If any field is null, its existing value is retained.
     * @return The updated user.
     */
    public User update(Set<Id> realms, User userInfo) {
        // The user looks itself up as both subject and requester, and only as ACTIVE. The stored
        // values read here are the baseline for every change check below.
        User existingUserInfo = retrieveByUserId(userInfo.getUserId(), userInfo.getUserId());
        boolean emailchanged = false;
        boolean firstnamechanged = false;
        boolean lastnamechanged = false;
        // By default the request is written as given. Only the internal-provider branch replaces
        // it, to carry over the stored federatedUniqueId.
        User userToUpdate = new User.Builder(userInfo).build();

        // allow user to update the email ID
        if (userInfo.getLoginName() != null &&
                !StringUtils.equalsIgnoreCase(userInfo.getLoginName(), existingUserInfo.getLoginName())) {

            // if the logon Name already exists, throw conflict exception
            emailchanged = true;
        }
        // Comparisons ignore case and skip null fields. For example, "ann" to "Ann" is not a
        // change, so LDAP is left alone, while the admin DB still receives "Ann" through
        // userToUpdate.
        if ((userInfo.getFirstName() != null) && 
                !StringUtils.equalsIgnoreCase(userInfo.getFirstName(), existingUserInfo.getFirstName())) {
            firstnamechanged = true;
        }
        if ((userInfo.getLastName() != null) && 
                !StringUtils.equalsIgnoreCase(userInfo.getLastName(), existingUserInfo.getLastName())) {
            lastnamechanged = true;
        }

        // The conflict check runs only when the login name really changes. Otherwise the user's
        // own current name would always match itself.
        if (emailchanged && userExists(userInfo)) {
            throw new CoreConflictException(CoreMessageCode.UnableUpdateUser,
                                               new String[]{userInfo.getLoginName()});
        }

        // The provider comes from the stored realm, not from the realm in the request.
        AuthenticationProvider authProvider = identityProviderStorage.retrieveByRealmId(existingUserInfo.getRealmId());

        if (authProvider.isInternalIdentityProvider())
        {
            // for Internal Ldap user, LdapUid could be null, however the existing LdapUid always needs to be set
            if (!Strings.isNullOrEmpty(userInfo.getFederatedUniqueId())) {
                // For internal users the federatedUniqueId is the LDAP DN and cannot be changed. A
                // supplied value must equal the stored one, ignoring case.
                if (!StringUtils.equalsIgnoreCase(existingUserInfo.getFederatedUniqueId(),
                        userInfo.getFederatedUniqueId())) {

                    // then they are not the same
                    throw new CoreException(CoreMessageCode.UnableUpdateInternalUserOnLdapUid);
                }
            }
            else { //keep the existing value
                userToUpdate = new User.Builder(userInfo)
                        .federatedUniqueId(existingUserInfo.getFederatedUniqueId())
                        .build();
            }

            // LDAP is written only for internal users, and only when email, first name or last
            // name changed. External users get an admin DB update only.
            if (emailchanged || firstnamechanged || lastnamechanged) {
                // The DN comes from the stored record, never from the request, so the request
                // cannot redirect the LDAP write.
                String adminBbUserDn = existingUserInfo.getFederatedUniqueId();
                updateLdapUser (userInfo, adminBbUserDn, emailchanged);
            }
        }
        // Runs after any LDAP update. The two writes are separate, so an admin DB failure here
        // leaves the LDAP change in place.
        return updateAdminDBUser(realms, userToUpdate);
    }

    /**
     * This method updates only the AdminDb User information. it does not
     * update the LDAP information.
     * @param realms Set of Ids.
     * @param user User object.
     * @return The updated user.
     */
    public User updateAdminDBUser (final Set<Id> realms, final User user) {

        DbContext dbContext = AdminDbContextBuilder.buildDbContext();

        try {
            User updatedUser = DataAccessor.executeAndClose(dbContext, new DaoCommand<User>() {
                @Override
                public User execute(DbContext dbContext, Connection connection) throws SQLException {
                    return UserDao.update(dbContext, connection, user, realms);
                }
            });
            return updatedUser;
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
    }

    /**
     * Wrapper function to update user in ldap.
     * @param userInfo User information.
     * @param adminDBUserDn Id
     * @param emailChanged Boolean.
     */
    private void updateLdapUser (User userInfo, String adminDBUserDn, boolean emailChanged) {
        try {
            if (emailChanged) {
                // Searches from the root container, so a matching mail in any customer is found,
                // not only in this user's customer.
                String userDn = ldapSearch.search(CustomerLdap.getRootContainer(), ldapSearchAttribute,
                                                   userInfo.getLoginName(), ldapObjectClass);
                // The entry found counts as this user's only if its DN equals the stored DN
                // exactly, including case. Any other match of the new mail is a conflict.
                if (userDn != null && !userDn.equals(adminDBUserDn)) {
                    throw new CoreConflictException (CoreMessageCode.LdapUnableUpdateUser,
                                                        new String[] {userInfo.getLoginName()});
                }
            }
                // Runs when the email is unchanged, and when the new mail is free or already
                // belongs to this DN.
                userLdap.update(userInfo, adminDBUserDn);
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        } catch (NamingException e) {
            logger.error(e, e.getMessage());
            // LDAP naming failures are turned into a CoreException carrying the LDAP explanation
            // text, so callers only deal with CoreException.
            throw new CoreException(CoreMessageCode.LdapUnableUpdateUser,
                                       new String[] {e.getExplanation()});
        }
    }

    /**
     * Suspends AdminDB user.
     * @param realms Set of Ids.
     * @param userId User Id.
     * @param authUserId User Id.
     * @param userSuspend Suspend details.
     * @return True if no user was returned by the suspend call.
     */
    public Boolean suspend(final Set<Id> realms, final Id userId, final Id authUserId, final UserSuspend userSuspend){

        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        boolean result;

        try {
            User returnedUser = DataAccessor.executeAndClose(dbContext, new DaoCommand<User>() {
                @Override
                public User execute(DbContext dbContext, Connection connection) throws SQLException {
                    return UserDao.suspend(dbContext, connection, userId, realms, authUserId, userSuspend);
                }
            });
            result = (returnedUser == null);
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }

        return result;
    }

    /**
     * Activates AdminDB User.
     * @param realms Set of Ids.
     * @param userId User Id.
     * @param authUserId User Id.
     * @return True if no user was returned by the activate call.
     */
    public Boolean activate(final Set<Id> realms, final Id userId, final Id authUserId){

        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        boolean result;

        try {
            User returnedUser = DataAccessor.executeAndClose(dbContext, new DaoCommand<User>() {
                @Override
                public User execute(DbContext dbContext, Connection connection) throws SQLException {
                    return UserDao.activate(dbContext, connection, userId, realms, authUserId);
                }
            });
            result = (returnedUser == null);
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }

        return result;
    }


    /**
     * Delete user from adminDb and ldap.
     * @param realms Set of Ids.
     * @param userId User Id.
     * @param authUserId User Id.
     * @return User.
     */
    public User delete(Set<Id> realms, Id userId, Id authUserId) {
        // validate user exists against adminDb
        User existingUserInfo;
        try {
            // The lookup is limited to the given realms. A missing user is treated as already
            // deleted: null is returned and LDAP is not touched.
            existingUserInfo = retrieveByUserIdRealms (realms, userId, authUserId);
        } catch ( ObjectNotFoundException e) {
            return null; // user is already deleted
        }
        // The admin DB row goes first. The LDAP removal then uses the details read before
        // deletion, because the row no longer exists.
        final User returnedUser = deleteAdminUser(realms, userId, authUserId);
        deleteLdapUser(existingUserInfo);
        return returnedUser;
    }

    /**
     * Function to delete user from ldap if related to customer.
     * @param userInfo User information.
     */
    private void deleteLdapUser (User userInfo) {
        AuthenticationProvider authProvider = identityProviderStorage.retrieveByRealmId (userInfo.getRealmId());
        // Only internal-provider users have an LDAP entry to remove. External users are left as
        // they are.
        if (authProvider.isInternalIdentityProvider()) {
            if (userInfo.getFederatedUniqueId() != null) {
                try {
                     userLdap.delete (userInfo.getFederatedUniqueId());
                } catch (NamingException e) {
                    // A failed LDAP delete is only logged. delete still returns the admin DB
                    // result.
                    logger.error(e, e.getMessage());
                }
            }
        }
    }

    /**
     * Sets user password in ldap.
     * @param userId User Id.
     * @param password Password.
     * @return True if the password was set in ldap, false otherwise.
     */
    public boolean setUserPassword (Id userId, String password) {
        // Looks the user up as themself, ACTIVE only. Users in any other status get false.
        User user = retrieveByUserId(userId);

        if (user != null)
        {
            AuthenticationProvider authProvider = identityProviderStorage.retrieveByRealmId
                    (user.getRealmId());
            // The password is set only for internal-provider users with a stored DN. No user, no
            // provider, an external provider or a missing DN all fall through to false.
            if (authProvider != null && authProvider.isInternalIdentityProvider())
            {
                if (user.getFederatedUniqueId() != null)
                {
                    try
                    {
                        userLdap.setPassword(password, user.getFederatedUniqueId());
                        return true;
                    }
                    catch (CoreException | APIException e)
                    {
                        logger.error(e, e.getMessage());
                        throw e;
                    }
                    catch (NamingException e)
                    {
                        logger.error(e, e.getMessage());
                        // A naming failure while setting the password is reported as a conflict
                        // carrying the LDAP explanation text.
                        throw new CoreConflictException(CoreMessageCode.UnableSetLdapPassword,
                                new String[] { e.getExplanation() });
                    }
                }
            }

        }
        return false;
    }
    
    /**
     * Goes straight to LDAP with the given DN, with no admin DB lookup or provider check.
     */
    public boolean isPasswordSet (String ldapUid)
    {
        return userLdap.isPasswordSet(ldapUid);
    }

    /**
     * Mark user as pending delete in AdminDb.
     * @param realms Set of Ids.
     * @param userId User Id.
     * @param authUserId User Id.
     * @return User.
     */
    public User pendingDeleteAdminUser(final Set<Id> realms, final Id userId, final Id authUserId) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();

        try {
            User returnedUser = DataAccessor.executeAndClose(dbContext, new DaoCommand<User>() {
                @Override
                public User execute(DbContext dbContext, Connection connection) throws SQLException {
                    // Passes the gracePeriodDays value read at construction.
                    return UserDao.pendingDelete(dbContext, connection, userId, realms, gracePeriodDays, authUserId);
                }
            });
            return returnedUser;
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
    }

    /**
     * Delete user from AdminDb.
     * @param realms Set of Ids.
     * @param userId User Id.
     * @param authUserId User Id.
     * @return User.
     */
    public User deleteAdminUser(final Set<Id> realms, final Id userId, final Id authUserId) {

        DbContext dbContext = AdminDbContextBuilder.buildDbContext();

        try {
            User returnedUser = DataAccessor.executeAndClose(dbContext, new DaoCommand<User>() {
                @Override
                public User execute(DbContext dbContext, Connection connection) throws SQLException {
                    return UserDao.delete(dbContext, connection, userId, realms, authUserId);
                }
            });
            return returnedUser;
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }

    }

    /**
     * Retrieve User details for User identified by userId and realm for authenticated User.
     * @param realms Set of Ids.
     * @param userId User Id.
     * @param authUserId User Id.
     * @return User.
     */
    public User retrieveByUserIdRealms(final Set<Id> realms, final Id userId, final Id authUserId) {

        DbContext dbContext = AdminDbContextBuilder.buildDbContext();

        try {
            User retrievedUser = DataAccessor.executeAndClose(dbContext, new DaoCommand<User>() {
                @Override
                public User execute(DbContext dbContext, Connection connection) throws SQLException {
                    return UserDao.retrieveByUserIdRealms(dbContext, connection, userId, realms, authUserId);
                }
            });
            return retrievedUser;
        } catch (SQLException e) {
            // Read paths wrap SQLException without logging. A CoreException from the DAO passes
            // through unlogged, because CoreException is unchecked.
            throw new DataAccessException(e);
        }

    }

    /**
     * Retrieve User details for User identified by userId.
     * @param authUserId User Id.
     * @return User.
     */
    public User retrieveByUserId(final Id authUserId) {
        // The user is both subject and requester, and only ACTIVE users are returned.
        return retrieveByUserId(authUserId, authUserId);
    }


    /**
     * Retrieve User details for User identified by userId.
     * @param authUserId User Id.
     * @return User.
     */
    public User retrieveByUserId(final Id authUserId, final UserStatus  status) {
        return retrieveByUserId(authUserId, authUserId, status);
    }

    /**
     * Retrieve User details for User identified by userId.
     * @param userId User to validate User Id.
     * @param authUserId Current authenticated User Id.
     * @return User.
     */
    public User retrieveByUserId(final Id userId, final Id authUserId) {
        // Defaults to ACTIVE status. Other statuses need the four-argument overload.
        return retrieveByUserId(userId, authUserId, UserStatus.ACTIVE);
    }

    /**
     * Retrieve User details for User identified by userId.
     * @param userId User to validate User Id.
     * @param authUserId Current authenticated User Id.
     * @return User.
     */
    public User retrieveByUserId(final Id userId, final Id authUserId, final UserStatus status) {

        DbContext dbContext = AdminDbContextBuilder.buildDbContext();

        try {
            User retrievedUser = DataAccessor.executeAndClose(dbContext, new DaoCommand<User>() {
                @Override
                public User execute(DbContext dbContext, Connection connection) throws SQLException {
                    return UserDao.retrieveByUserId(dbContext, connection, userId, authUserId, status);
                }
            });
            return retrievedUser;
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }

    /**
     * Retrieve User details for User identified by localityId.
     * @param localityId Locality Id.
     * @param authUserId Authenticated User Id.
     * @param status User status.
     * @return User.
     */
    public User retrieveByLocalityId(final LocalityId localityId, final Id authUserId, final UserStatus status) {

        DbContext dbContext = AdminDbContextBuilder.buildDbContext();

        try {
            User retrievedUser = DataAccessor.executeAndClose(dbContext, new DaoCommand<User>() {
                @Override
                public User execute(DbContext dbContext, Connection connection) throws SQLException {
                    return UserDao.retrieveByLocalityId(dbContext, connection, localityId, authUserId, status);
                }
            });
            return retrievedUser;
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
    }

    /**
     * Checks that the user has the given access permission to the locality.
     * @param localityId Locality Id.
     * @param userId User Id.
     * @param permissionType Required access permission.
     */
    public void checkUserAccessToLocality(final LocalityId localityId, final Id userId,
            final AccessPermissionType permissionType) {

        DbContext dbContext = AdminDbContextBuilder.buildDbContext();

        try {
            // The outcome is only whether an exception is thrown. The command itself returns
            // nothing.
            DataAccessor.executeAndClose(dbContext, new DaoCommand<Void>() {
                @Override
                public Void execute(DbContext dbContext, Connection connection) throws SQLException {
                    UserDao.checkUserAccessToLocality(dbContext, connection, localityId, userId, permissionType);
                    return null;
                }
            });
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }

    }


    /**
     * Retrieve User details for Users with status pending delete where grace period is exceeded.
     * @return list of Users.
     */
    public List<User> retrievePendingDeleteUsersByGracePeriod() {

        DbContext dbContext = AdminDbContextBuilder.buildDbContext();

        try {
            return DataAccessor.executeAndClose(dbContext, new DaoCommand<List<User>>() {
                @Override
                public List<User> execute(DbContext dbContext, Connection connection) throws SQLException {
                    // The configured grace period is not passed on here. Only
                    // pendingDeleteAdminUser passes it.
                    return UserDao.retrievePendingDeleteUsersByGracePeriod(dbContext, connection);
                }
            });
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }


    }



    /**
     * Retrieve Locality Id details for User identified by userId.
     * @param userId User Id.
     * @return LocalityId.
     */
    public LocalityId retrieveLocalityId(final Id userId) {

        DbContext dbContext = AdminDbContextBuilder.buildDbContext();

        try {
            LocalityId localityId = DataAccessor.executeAndClose(dbContext, new DaoCommand<LocalityId>() {
                @Override
                public LocalityId execute(DbContext dbContext, Connection connection) throws SQLException {
                    return UserDao.retrieveLocalityId(dbContext, connection, userId);
                }
            });
            return localityId;
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }


    /**
     * Retrieve User details for User identified by emailId.
     * @param emailId Unique User Identifier.
     * @return User.
     */
    public User retrieveByEmailId(final String emailId) {
        return retrieveByEmailId(emailId, UserStatus.ACTIVE);
    }


    /**
     * Retrieve User details for User identified by emailId.
     * @param emailId Unique User Identifier.
     * @return User.
     */
    public User retrieveByEmailId(final String emailId, final UserStatus status) {

        DbContext dbContext = AdminDbContextBuilder.buildDbContext();

        try {
            User retrievedUser = DataAccessor.executeAndClose(dbContext, new DaoCommand<User>() {
                @Override
                public User execute(DbContext dbContext, Connection connection) throws SQLException {
                    return UserDao.retrieveByEmailId(dbContext, connection, emailId, status);
                }
            });
            return retrievedUser;
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }

    /**
     * Retrieve User details for User identified by federatedUniqueId
     * @param federatedUniqueId Unique user identifier
     * @param onlyActiveUsers True to return only active users, false to return any user
     * @return User
     */
    public User retrieveByFederatedUniqueId(final String federatedUniqueId, final boolean onlyActiveUsers) {

        DbContext dbContext = AdminDbContextBuilder.buildDbContext();

        try {
            User retrievedUser = DataAccessor.executeAndClose(dbContext, new DaoCommand<User>() {
                @Override
                public User execute(DbContext dbContext, Connection connection) throws SQLException {
                    return UserDao.retrieveByFederatedUniqueId(dbContext, connection, federatedUniqueId, onlyActiveUsers);
                }
            });
            return retrievedUser;
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }


    /**
     * Retrieve User details for User identified by firstname, lastname andGroupId.
     * @param queryParams User information included in UserQueryParams
     * @param authUserId Authenticated User Id.
     * @return User object.
     */
    public List<User> search(final UserQueryParams queryParams, final Id authUserId){

        DbContext dbContext = AdminDbContextBuilder.buildDbContext();

        try {
            List<User> users = DataAccessor.executeAndClose(dbContext, new DaoCommand<List<User>>() {
                @Override
                public List<User> execute(DbContext dbContext, Connection connection) throws SQLException {
                    return UserDao.retrieveByFirstNameLastNameGroupId(dbContext, connection, queryParams, authUserId);
                }
            });
            return users;
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
    }

    /**
     * Retrieve User details for User identified by firstname, lastname and groupId.
     * @param queryParams User information included in UserQueryParams
     * @param authUserId Authenticated User Id.
     * @return User object.
     */
    public UserLoginDetailsList searchDirectory(final UserQueryParams queryParams, final Id authUserId){

        DbContext dbContext = AdminDbContextBuilder.buildDbContext();

        try {
            UserLoginDetailsList users = DataAccessor.executeAndClose(dbContext, new DaoCommand<UserLoginDetailsList>() {
                @Override
                public UserLoginDetailsList execute(DbContext dbContext, Connection connection) throws SQLException {
                    return UserDao.searchDirectory(dbContext, connection, queryParams, authUserId);
                }
            });
            return users;
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
    }

    /**
     * Retrieve login details for User identified by userId and realm.
     * @param userId User Id.
     * @param realm Realm Id.
     * @param authUserId Authenticated User Id.
     * @return User login details.
     */
    public UserLoginDetails searchUserLoginDetails(final Id userId, final Id realm, final Id authUserId){

        DbContext dbContext = AdminDbContextBuilder.buildDbContext();

        try {
            UserLoginDetails user = DataAccessor.executeAndClose(dbContext, new DaoCommand<UserLoginDetails>() {
                @Override
                public UserLoginDetails execute(DbContext dbContext, Connection connection) throws SQLException {
                    return UserDao.searchDirectoryForUserLoginDetails(dbContext, connection, userId, realm, authUserId);
                }
            });
            return user;
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
    }

    /**
     * Retrieve User details for User identified by firstname, lastname ORgroupId.
     * @param queryParams User information included in UserQueryParams
     * @param authUserId Authenticated User Id.
     * @return User object.
     */
    public List<User> searchByOneParameter(final UserQueryParams queryParams, final Id authUserId){

        DbContext dbContext = AdminDbContextBuilder.buildDbContext();

        try {
            List<User> users = DataAccessor.executeAndClose(dbContext, new DaoCommand<List<User>>() {
                @Override
                public List<User> execute(DbContext dbContext, Connection connection) throws SQLException {
                    return UserDao.retrieveByOneParameter(dbContext, connection, queryParams, authUserId);
                }
            });
            return users;
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
    }


    /** Function to add user to Ldap if none exists otherwise return existing user dn.
     * If user already exist in a different customer, then throw conflict exception. Unique user across TLM
     * is only allowed within a customer.
     * @param userInfo User information.
     * @param customerDn Actual customer value.
     * @return ldap uid for customer.
     */
    private String addUserinLdap (User userInfo, String customerDn) {
        String ldapUid;
        try {

            // first find if the user already exists in ldap, from root DN.
            String userdn = ldapSearch.search(CustomerLdap.getRootContainer(), ldapSearchAttribute,
                                               userInfo.getLoginName(), ldapObjectClass);
            // No mail match anywhere under the root, so a new entry is created under this
            // customer's DN.
            if (userdn == null) {
                // add user into ldap
                ldapUid = userLdap.create(userInfo, customerDn);
            }
            else {
                // user already exists in ldap. see if it belongs to this customer
                String usercustomercontainer = String.format(UserLdap.getUsersContainer(), customerDn);
                // The users container string is built from the UsersContainer format with
                // customerDn filled in. A match outside that container, compared as a
                // case-insensitive substring, belongs to another customer and is a conflict.
                if (!StringUtils.containsIgnoreCase(userdn, usercustomercontainer)) {
                    // then they are not the same
                    throw new CoreConflictException (CoreMessageCode.UserLdapLoginNameConflict,
                                                        new String[]{userInfo.getLoginName()});
                }
                // else do nothing...reuse existing userdn.
                ldapUid = userdn;
            }
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        } catch (NamingException e) {
            logger.error(e, e.getMessage());
            throw new CoreException (CoreMessageCode.LdapUnableAddUser,
                                        new String[]{e.getExplanation()});
        }
        return ldapUid;
    }
    
    /** Function to add user to Ldap if none exists.
     * If user already exist in a different customer, then throw conflict exception. Unique user across TLM
     * is only allowed within a customer.
     *
     * @param userInfo  User information.
     * @param customerDn  Actual customer value.
     * @return  ldap UID for customer.
     */
    public String createUserInLdap (User userInfo, String customerDn)
    {
        // Applies the same provider rules as create, but without the admin DB existence check and
        // without writing any admin DB row. Only the LDAP UID is returned.
        AuthenticationProvider authProvider = identityProviderStorage
                 .retrieveByRealmId (userInfo.getRealmId());
        String ldapUid = null;
        
        if (authProvider.isInternalIdentityProvider())
        {
            if (!Strings.isNullOrEmpty(userInfo.getFederatedUniqueId()))
            {
                throw new CoreException(CoreMessageCode.UnableAddUserFederatedUniqueIdNotRequired);
            }
            ldapUid = addUserinLdap (userInfo, customerDn);
        }
        else  // for external realms, ldapUid should have been populated by the client of this API
        {
            if (Strings.isNullOrEmpty(userInfo.getFederatedUniqueId()))
            {
                throw new CoreException(CoreMessageCode.UnableAddUserFederatedUniqueIdRequired);
            }
            ldapUid = userInfo.getFederatedUniqueId();
        }
        return ldapUid;
    }

    /**
     * Function to retrieve a list of users, given the group Id.
     *
     * @param groupId Group Id.
     * @param authUserId Authenticated User Id.
     * @return List of user Ids.
     */
    public List<Id> retrieveUsersByGroupIdWithinRealm(final Id groupId, final Id authUserId)
    {

        DbContext dbContext = AdminDbContextBuilder.buildDbContext();


        try
        {
            List<Id> usersList = DataAccessor.executeAndClose(dbContext,
                    new DaoCommand<List<Id>>()
            {
                @Override
                public List<Id> execute(DbContext dbContext,
                        Connection connection) throws SQLException
                {
                    return UserDao.retrieveUsersByGroupIdWithinRealm(dbContext, connection, groupId, authUserId);
                }
            });
            return usersList;
        }
        catch (CoreException e)
        {
            logger.error(e, e.getMessage());
            throw e;
        }
        catch (SQLException e)
        {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
    }


    /**
     * Update userKey for a user.
     *
     * @param userId User Id.
     * @param userKey New user key.
     */
    public void updateUserKey (final Id userId, final WrappedKey userKey)
    {

        DbContext dbContext = AdminDbContextBuilder.buildDbContext();

        try
        {
            DataAccessor.executeAndClose(dbContext, new DaoCommand<Void>()
            {
                @Override
                public Void execute(DbContext dbContext, Connection connection) throws SQLException
                {
                    UserDao.updateUserKey(dbContext, connection, userId, userKey);
                    return null;
                }
            });
        }
        catch (CoreException e)
        {
            logger.error(e, e.getMessage());
            throw e;
        }
        catch (SQLException e)
        {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }

    }


}
