/*
 * Static JDBC access to user records and user keys, where each public method calls one stored
 * procedure on a Connection the caller supplies. Each method binds the procedure's positional
 * parameters in the order of its placeholders, runs the call, maps result columns onto User,
 * UserLoginDetails, Id or key objects, and turns PostgreSQL SQLState values, read through
 * PostgresErrorCode, into the project's domain exceptions. Single-user lookups share rowToObject
 * for mapping, and the pending-delete sweep uses the slimmer rowToUserObject. Methods close the
 * statements they prepare but never the connection, so the caller owns the connection and any
 * transaction around these calls.
 */
package com.hp.sync.user.dataaccess;

import static com.hp.sync.exceptions.CoreMessageCode.GroupNotActive;
import static com.hp.sync.exceptions.CoreMessageCode.InvalidParent;
import static com.hp.sync.exceptions.CoreMessageCode.NoSuchGroup;
import static com.hp.sync.exceptions.CoreMessageCode.NoSuchLocality;
import static com.hp.sync.exceptions.CoreMessageCode.NoSuchUser;
import static com.hp.sync.exceptions.CoreMessageCode.UnableAddUser;
import static com.hp.sync.exceptions.CoreMessageCode.UnableDeleteUser;
import static com.hp.sync.exceptions.CoreMessageCode.UnableMoveUser;
import static com.hp.sync.exceptions.CoreMessageCode.UnableUpdateUser;
import static com.hp.sync.exceptions.CoreMessageCode.UserLocalityNotFound;
import static com.hp.sync.exceptions.CoreMessageCode.UserLoginNameConflict;

import com.hp.cmx.model.metadata.AccessPermissionType;
import com.hp.cmx.model.metadata.EntityType;
import com.hp.cmx.model.metadata.GroupObjectRef;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.metadata.User;
import com.hp.cmx.model.metadata.UserLoginDetails;
import com.hp.cmx.model.metadata.UserLoginDetailsList;
import com.hp.cmx.model.metadata.UserObjectRef;
import com.hp.cmx.model.metadata.UserStatus;
import com.hp.sync.common.db.DbContext;
import com.hp.sync.common.model.v3.UserSuspend;
import com.hp.sync.crypto.CryptoKeyStack;
import com.hp.sync.crypto.WrappedKey;
import com.hp.sync.exceptions.AccessForbiddenException;
import com.hp.sync.exceptions.BadRequestException;
import com.hp.sync.exceptions.CoreConflictException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.exceptions.ObjectNotFoundException;
import com.hp.sync.exceptions.PostgresErrorCode;
import com.hp.sync.exceptions.StaleObjectStateException;
import com.hp.sync.user.search.UserQueryParams;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Holds no state: every member is static, and the private constructor means the class is only used
 * through its static methods.
 */
public final class UserDao {
    
    private UserDao() {
    }

    /**
     * Loads the customer key for a user group, as seen by authUserId, restricted to users in the
     * given status codes. It returns a one-entry CryptoKeyStack, or null when the procedure yields
     * no row.
     */
    @SuppressWarnings("checkstyle:constantname")
    public static CryptoKeyStack retrieveCustomerKeyByUserGroupId( DbContext context, Connection con, Id userGroupId, Id authUserId, Integer[] userStatuses )
        throws SQLException
    {
        // The three placeholders are the group id, the requesting user id and an integer array of
        // status codes. The bind order below must follow this signature exactly.
        final String spSql = "{call customer_key_retrieve_by_group_id(?,?,?) }";

        CryptoKeyStack retrievedCustomerKey = null;

        // The statement is closed in the finally block at the end, whether the query succeeds,
        // returns nothing or throws.
        final CallableStatement callableStatement = con.prepareCall( spSql );
        int paramCount = 1;
        callableStatement.setLong( paramCount++, userGroupId.value() );
        callableStatement.setLong( paramCount++, authUserId.value() );
        // createArrayOf("integer", ...) turns the boxed Integer array into a SQL integer[], so the
        // procedure gets every status in one parameter. An empty array is passed through
        // unchanged.
        callableStatement.setArray( paramCount++, con.createArrayOf( "integer", userStatuses ) );
        
        try (final ResultSet rs = callableStatement.executeQuery()) {
            // Only the first row is read; any further rows are ignored.
            if ( rs.next() ) {
                // The integer KEY_GENERATION becomes the stack's string label: a generation of 3
                // becomes "3". The wrapped CUSTOMER_KEY bytes are then pushed as the stack's
                // single entry.
                retrievedCustomerKey = new CryptoKeyStack( String.valueOf( rs.getInt( "KEY_GENERATION" ) ) )
                    .pushWrapped( new WrappedKey( rs.getBytes( "CUSTOMER_KEY" ) ) );
            }
        } catch ( final SQLException e ) {
            // NO_DATA and NOT_AUTHORIZED both become NoSuchGroup, so a caller cannot tell a
            // missing group from one it may not see. Every other state is wrapped in
            // DataAccessException.
            switch( PostgresErrorCode.fromValue( e.getSQLState() ) ) {
            case NO_DATA:
                throw new ObjectNotFoundException( NoSuchGroup, userGroupId.toString() );
            case NOT_AUTHORIZED:
                throw new ObjectNotFoundException( NoSuchGroup, userGroupId.toString() );
            default:
                throw new DataAccessException( e );
            }
        } finally {
            callableStatement.close();
        }

        return retrievedCustomerKey;
    }

    /**
     * Fetches a user's wrapped key, filtered by one status and checked against authUserId. It
     * returns null when no row comes back.
     */
    @SuppressWarnings("checkstyle:constantname")
    public static WrappedKey retrieveUserKeyByUserId( DbContext context, Connection con, Id userId, Id authUserId, UserStatus status )
        throws SQLException
    {
        final String spSql = "{call user_key_retrieve_by_permanent_id(?,?,?) }";

        WrappedKey retrievedUserKey = null;

        final CallableStatement callableStatement = con.prepareCall( spSql );
        int paramCount = 1;
        callableStatement.setLong( paramCount++, userId.value() );
        callableStatement.setLong( paramCount++, authUserId.value() );
        // The status code is bound as a long, the third parameter after the user id and the
        // requesting user id.
        callableStatement.setLong( paramCount++, status.getValue() );

        try (final ResultSet rs = callableStatement.executeQuery()) {
            if ( rs.next() ) {
                // The PERMANENT_ID_KEY column is wrapped as is. No unwrapping or decryption
                // happens here.
                retrievedUserKey = new WrappedKey( rs.getBytes( "PERMANENT_ID_KEY" ) );
            }
        } catch ( final SQLException e ) {
            // As with the customer key lookup, both a missing user and an unauthorised request
            // surface as NoSuchUser.
            switch( PostgresErrorCode.fromValue( e.getSQLState() ) ) {
            case NO_DATA:
                throw new ObjectNotFoundException( NoSuchUser, userId.toString() );
            case NOT_AUTHORIZED:
                throw new ObjectNotFoundException( NoSuchUser, userId.toString() );
            default:
                throw new DataAccessException( e );
            }
        } finally {
            callableStatement.close();
        }

        return retrievedUserKey;
    }

    /**
     * Inserts a user through user_create and builds a User from the row the procedure returns. It
     * returns null if the procedure produces no row.
     */
    @SuppressWarnings("checkstyle:constantname")
    public static User create( DbContext context, Connection con, User user, CryptoKeyStack userKeyStack, Set<Id> realms )
        throws SQLException
    {
        // There are 23 placeholders, matching the 23 setter calls below in this order: id, key,
        // group, role, status, names, login, address fields, locality ids, workspace, federated
        // id, realms, creator, modifier and collaboration opt-out.
        final String spSql = "{call user_create(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) }";
        User addedUser = null;
        
        // Parameter binding happens inside the outer try, so the statement is closed even if a
        // getter or setter throws. Only errors from executing and reading the query reach the
        // SQLState mapping below.
        final CallableStatement callableStatement = con.prepareCall( spSql );
        try {
            int paramCount = 1;
            callableStatement.setLong( paramCount++, user.getUserId().value() );
            // With no key stack, SQL NULL is sent for the key. Otherwise only the top entry's raw
            // key bytes (peekKey) are stored, not the whole stack.
            if ( userKeyStack != null ) {
                callableStatement.setBytes( paramCount++, userKeyStack.peekKey().getKeyData() );
            } else {
                callableStatement.setBytes( paramCount++, null );
            }
            callableStatement.setLong( paramCount++, user.getGroupObjectRef().getId().value() );
            callableStatement.setLong( paramCount++, user.getRoleId().value() );
            callableStatement.setInt( paramCount++, user.getStatus().getValue() );
            callableStatement.setString( paramCount++, user.getFirstName() );
            callableStatement.setString( paramCount++, user.getMiddleName() );
            callableStatement.setString( paramCount++, user.getLastName() );
            callableStatement.setString( paramCount++, StringUtils.trim( user.getLoginName() ) );
            callableStatement.setString( paramCount++, user.getLocality() );
            callableStatement.setString( paramCount++, user.getStreet() );
            callableStatement.setString( paramCount++, user.getCountry() );
            callableStatement.setString( paramCount++, user.getPhoneNumber() );
            callableStatement.setString( paramCount++, user.getState() );
            callableStatement.setString( paramCount++, user.getPostalCode() );
            // Locality ids go through setObject so the driver picks the SQL type from the Java
            // type that value() returns.
            callableStatement.setObject( paramCount++, user.getLocalityId().value() );
            callableStatement.setObject( paramCount++, user.getShareLocalityId().value() );
            callableStatement.setLong( paramCount++, user.getWorkspaceId().value() );
            callableStatement.setString( paramCount++, StringUtils.trim( user.getFederatedUniqueId() ) );
            // The realm set becomes a SQL bigint[]. Its iteration order carries no meaning because
            // a Set is used.
            callableStatement.setArray( paramCount++, con.createArrayOf( "bigint", realms.toArray() ) );
            callableStatement.setLong( paramCount++, user.getCreatedBy().getId().value() );
            callableStatement.setLong( paramCount++, user.getModifiedBy().getId().value() );
            // A missing opt-out flag is stored as false on creation. By contrast, update sends SQL
            // NULL in the same case.
            if ( user.getcollabOptOut() == null ) {
                callableStatement.setBoolean( paramCount++, false );
            } else {
                callableStatement.setBoolean( paramCount++, user.getcollabOptOut() );
            }

            // The returned row holds the stored values after the procedure's own processing, such
            // as generated timestamps and version, so the result is built from it rather than from
            // the input user.
            try ( final ResultSet rs = callableStatement.executeQuery() ) {
                if ( rs.next() ) {
                    // The group, creator and modifier references carry ids only. This result does
                    // not read any of their names, unlike retrieveByUserIdRealms.
                    final GroupObjectRef group = new GroupObjectRef.Builder()
                        .id( new Id( rs.getLong( "group_permanent_id" ) ) )
                        .build();

                    final UserObjectRef createdBy = new UserObjectRef.Builder()
                        .id( new Id( rs.getLong( "created_by_id" ) ) )
                        .build();
                    final UserObjectRef modifiedBy = new UserObjectRef.Builder()
                        .id( new Id( rs.getLong( "modified_by_id" ) ) )
                        .build();

                    // The row's column names are matched case-insensitively by JDBC, so
                    // "PERMANENT_ID" finds the procedure's permanent_id column. Workspace id is
                    // copied from the input user because this row is not read for it.
                    addedUser = new User.Builder()
                        .userId( new Id( rs.getLong( "PERMANENT_ID" ) ) )
                        .status( UserStatus.fromValue( rs.getInt( "status" ) ) )
                        .firstName( rs.getString( "firstname" ) )
                        .middleName( rs.getString( "middlename" ) )
                        .lastName( rs.getString( "lastname" ) )
                        .loginName( rs.getString( "loginname" ) )
                        .locality( rs.getString( "locality" ) )
                        .street( rs.getString( "street" ) )
                        .country( rs.getString( "country" ) )
                        .phoneNumber( rs.getString( "phonenumber" ) )
                        .state( rs.getString( "state" ) )
                        .postalCode( rs.getString( "postalcode" ) )
                        .localityId( LocalityId.fromString( rs.getObject( "private_locality_id" ).toString() ) )
                        .shareLocalityId( LocalityId.fromString( rs.getObject( "share_locality_id" ).toString() ) )
                        .sysCreatedWhen( rs.getTimestamp( "sysCreatedWhen" ) )
                        .sysModifiedWhen( rs.getTimestamp( "sysModifiedWhen" ) )
                        .roleId( new Id( rs.getLong( "role_permanent_id" ) ) )
                        .realmId( new Id( rs.getLong( "realm_permanent_id" ) ) )
                        .version( rs.getString( "version" ) )
                        .groupObjectRef( group )
                        .createdBy( createdBy )
                        .modifiedBy( modifiedBy )
                        .workspaceId( user.getWorkspaceId() )
                        .federatedUniqueId( rs.getString( "ldapUid" ) )
                        .collabOptOut( rs.getBoolean( "collaboration_opt_out" ) )
                        .build();
                }

            } catch ( final SQLException e ) {
                // NO_DATA, NOT_AUTHORIZED and NOT_NULL_VIOLATION all report NoSuchGroup as a bad
                // request, using the input group id. UNIQUE_VIOLATION means the trimmed login name
                // is taken, and the error message quotes the untrimmed input.
                switch( PostgresErrorCode.fromValue( e.getSQLState() ) ) {
                case NO_DATA:
                    throw new BadRequestException( NoSuchGroup, user.getGroupObjectRef().getId().toString() );
                case NOT_AUTHORIZED:
                    throw new BadRequestException( NoSuchGroup, user.getGroupObjectRef().getId().toString() );
                case UNIQUE_VIOLATION:
                    throw new CoreConflictException( UserLoginNameConflict, user.getLoginName() );
                // An integrity constraint violation is reported as the target group not being
                // active, not as a general data error.
                case INTEGRITY_CONSTRAINT_VIOLATION:
                    throw new CoreConflictException( GroupNotActive, user.getGroupObjectRef().getId().toString() );
                case NOT_NULL_VIOLATION:
                    throw new BadRequestException( NoSuchGroup, user.getGroupObjectRef().getId().toString() );
                case ROLE_VIOLATION:
                    throw new BadRequestException( CoreMessageCode.NoSuchRole, user.getRoleId().toString() );
                // NODE_VIOLATION becomes a conflict with no identifying argument. Any other state
                // becomes DataAccessException.
                case NODE_VIOLATION:
                    throw new CoreConflictException( UnableAddUser );
                default:
                    throw new DataAccessException( e );
                }
            }
        }
        finally {
            callableStatement.close();
        }

        return addedUser;
    }
    
    /**
     * Loads one user limited to the given realms and visible to authUserId. It returns the richest
     * single-user view in this class, including group, creator and modifier names and the role
     * name.
     */
    @SuppressWarnings("checkstyle:constantname")
    public static User retrieveByUserIdRealms( DbContext context, Connection con, Id userId, Set<Id> realms, Id authUserId )
        throws SQLException
    {
        // The four placeholders are user id, realm bigint[], requesting user id and status
        // integer[], bound in that order.
        final String spSql = "{call user_retrieve_by_permanent_id_realms(?,?,?,?) }";
        User retrievedUserInfo = null;

        final CallableStatement callableStatement = con.prepareCall( spSql );
        try {
            int paramCount = 1;
            callableStatement.setLong( paramCount++, userId.value() );
            callableStatement.setArray( paramCount++, con.createArrayOf( "bigint", realms.toArray() ) );
            callableStatement.setLong( paramCount++, authUserId.value() );
            
            // The status filter is fixed to active, suspended and pending-delete users, so users
            // in any other state are not returned by this method.
            Integer[] typeList = { UserStatus.ACTIVE.getValue(), UserStatus.SUSPENDED.getValue(), UserStatus.PENDING_DELETE.getValue() };
            callableStatement.setArray( paramCount++, con.createArrayOf( "integer", typeList ) );

            try (final ResultSet rs = callableStatement.executeQuery()) {
                if ( rs.next() ) {
                    // Unlike rowToObject, this mapping adds creator, modifier and role names, but
                    // omits realm path and realm type.
                    final GroupObjectRef group = new GroupObjectRef.Builder()
                        .id( new Id( rs.getLong( "group_permanent_id" ) ) )
                        .name( rs.getString( "group_name" ) )
                        .build();

                    final UserObjectRef createdBy = new UserObjectRef.Builder()
                        .id( new Id( rs.getLong( "created_by_id" ) ) )
                        .name( rs.getString( "created_by_name" ) )
                        .build();

                    final UserObjectRef modifiedBy = new UserObjectRef.Builder()
                        .id( new Id( rs.getLong( "modified_by_id" ) ) )
                        .name( rs.getString( "modified_by_name" ) )
                        .build();

                    final User user = new User.Builder()
                        .userId( new Id( rs.getLong( "permanent_id" ) ) )
                        .status( UserStatus.fromValue( rs.getInt( "status" ) ) )
                        .firstName( rs.getString( "firstname" ) )
                        .middleName( rs.getString( "middlename" ) )
                        .lastName( rs.getString( "lastname" ) )
                        .loginName( rs.getString( "loginname" ) )
                        .locality( rs.getString( "locality" ) )
                        .street( rs.getString( "street" ) )
                        .country( rs.getString( "country" ) )
                        .phoneNumber( rs.getString( "phonenumber" ) )
                        .state( rs.getString( "state" ) )
                        .postalCode( rs.getString( "postalcode" ) )
                        .sysCreatedWhen( rs.getTimestamp( "sysCreatedWhen" ) )
                        .sysModifiedWhen( rs.getTimestamp( "sysModifiedWhen" ) )
                        .roleId( new Id( rs.getLong( "role_permanent_id" ) ) )
                        .realmId( new Id( rs.getLong( "realm_permanent_id" ) ) )
                        .version( rs.getString( "version" ) )
                        .groupObjectRef( group )
                        .workspaceId( new Id( rs.getLong( "ws_id" ) ) )
                        .localityId( LocalityId.fromString( rs.getObject( "private_locality_id" ).toString() ) )
                        .shareLocalityId( LocalityId.fromString( rs.getObject( "share_locality_id" ).toString() ) )
                        .federatedUniqueId( rs.getString( "ldapUid" ) )
                        .createdBy( createdBy )
                        .modifiedBy( modifiedBy )
                        .roleName( rs.getString( "role_name" ) )
                        .collabOptOut( rs.getBoolean( "collaboration_opt_out" ) )
                        .build();
                    
                    retrievedUserInfo = user;
                }

            } catch ( final SQLException e ) {
                // Both a missing user and an unauthorised request are reported as NoSuchUser.
                switch( PostgresErrorCode.fromValue( e.getSQLState() ) ) {
                case NO_DATA:
                    throw new ObjectNotFoundException( NoSuchUser, userId.toString() );
                case NOT_AUTHORIZED:
                    throw new ObjectNotFoundException( NoSuchUser, userId.toString() );
                default:
                    throw new DataAccessException( e );
                }
            }
        }
        finally {
            callableStatement.close();
        }

        return retrievedUserInfo;
    }
    
    /**
     * Loads one user by id in exactly one status, using the shared rowToObject mapping. It returns
     * null when no row matches.
     */
    @SuppressWarnings("checkstyle:constantname")
    public static User retrieveByUserId( DbContext context, Connection con, Id userId, Id authUserId, UserStatus status )
        throws SQLException
    {
        final String spSql = "{call user_retrieve_by_permanent_id(?,?,?) }";
        User retrievedUserInfo = null;

        final CallableStatement callableStatement = con.prepareCall( spSql );
        try {
            int paramCount = 1;
            callableStatement.setLong( paramCount++, userId.value() );
            callableStatement.setLong( paramCount++, authUserId.value() );
            callableStatement.setInt( paramCount++, status.getValue() );

            try (final ResultSet rs = callableStatement.executeQuery()) {
                if ( rs.next() ) {
                    // Only the first row is mapped; the procedure is expected to return at most
                    // one user per id.
                    retrievedUserInfo = rowToObject( rs );
                }
            } catch ( final SQLException e ) {
                switch( PostgresErrorCode.fromValue( e.getSQLState() ) ) {
                case NO_DATA:
                    throw new ObjectNotFoundException( NoSuchUser, userId.toString() );
                case NOT_AUTHORIZED:
                    throw new ObjectNotFoundException( NoSuchUser, userId.toString() );
                default:
                    throw new DataAccessException( e );
                }
            }
        }
        finally {
            callableStatement.close();
        }

        return retrievedUserInfo;
    }

    /**
     * Throws unless userId holds the given permission on the locality, and returns nothing on
     * success. Both a false answer and an absent row are reported as NoSuchLocality, not as
     * forbidden.
     */
    @SuppressWarnings("checkstyle:constantname")
    public static void checkUserAccessToLocality( DbContext context, Connection con, LocalityId localityId, Id userId, AccessPermissionType permissionType )
        throws SQLException
    {
        final String spSql = "{call user_check_access_to_locality(?,?,?) }";

        boolean success = false;
        // try-with-resources closes the statement before the final success check runs, so that
        // check works only on the captured boolean.
        try ( final CallableStatement callableStatement = con.prepareCall( spSql) ) {

            int paramCount = 1;
            callableStatement.setObject( paramCount++, localityId.value() );
            callableStatement.setLong( paramCount++, userId.value() );
            // This is the last parameter, so the counter is not advanced.
            callableStatement.setInt( paramCount, permissionType.getValue() );

            try (final ResultSet rs = callableStatement.executeQuery()) {
                if ( rs.next() ) {
                    // Reads the first column as the yes/no answer. A SQL NULL reads as false under
                    // JDBC, which counts as no access.
                    success = rs.getBoolean( 1 );
                }
            } catch ( final SQLException e ) {
                switch( PostgresErrorCode.fromValue( e.getSQLState() ) ) {
                    case NO_DATA:
                        throw new ObjectNotFoundException( NoSuchLocality, localityId.toString() );
                    case NOT_AUTHORIZED:
                        // Only an explicit NOT_AUTHORIZED state from the procedure produces
                        // AccessForbiddenException.
                        throw new AccessForbiddenException();
                    default:
                        throw new DataAccessException( e );
                }
            }
        }

        // Reached when the query ran without error but returned no row or returned false. For
        // example, a user with read-only rights asking for a write permission lands here if the
        // procedure returns false.
        if ( !success ) {
            throw new ObjectNotFoundException( NoSuchLocality, localityId.toString() );
        }
    }

    /**
     * Finds the user owning a locality in one status, visible to authUserId. It returns null when
     * no row is produced.
     */
    @SuppressWarnings("checkstyle:constantname")
    public static User retrieveByLocalityId( DbContext context, Connection con, LocalityId localityId, Id authUserId, UserStatus status )
        throws SQLException
    {
        final String spSql = "{call user_retrieve_by_locality_id(?,?,?) }";
        User retrievedUserInfo = null;

        final CallableStatement callableStatement = con.prepareCall( spSql );
        try {
            int paramCount = 1;
            callableStatement.setObject( paramCount++, localityId.value() );
            callableStatement.setLong( paramCount++, authUserId.value() );
            callableStatement.setInt( paramCount, status.getValue() );

            try (final ResultSet rs = callableStatement.executeQuery()) {
                if ( rs.next() ) {
                    retrievedUserInfo = rowToObject( rs );
                }
            } catch ( final SQLException e ) {
                // The fall-through labels send NO_DATA and NOT_AUTHORIZED to the same
                // NoSuchLocality exception, keyed by the locality, not by the user.
                switch( PostgresErrorCode.fromValue( e.getSQLState() ) ) {
                    case NO_DATA:
                    case NOT_AUTHORIZED:
                        throw new ObjectNotFoundException( NoSuchLocality, localityId.toString() );
                    default:
                        throw new DataAccessException( e );
                }
            }
        }
        finally {
            callableStatement.close();
        }

        return retrievedUserInfo;
    }

    /**
     * Looks up a user by email address in one status without any requesting-user check. It returns
     * null when no row comes back.
     */
    @SuppressWarnings("checkstyle:constantname")
    public static User retrieveByEmailId( DbContext context, Connection con, String emailId, UserStatus status )
        throws SQLException
    {
        final String spSql = "{call user_retrieve_by_email_id(?,?) }";
        User retrievedUserInfo = null;

        final CallableStatement callableStatement = con.prepareCall( spSql );
        try {
            int paramCount = 1;
            // The address is bound exactly as given, with no trimming or case change.
            callableStatement.setString( paramCount++, emailId );
            callableStatement.setInt( paramCount++, status.getValue() );

            try ( final ResultSet rs = callableStatement.executeQuery() ) {
                if ( rs.next() ) {
                    retrievedUserInfo = rowToObject( rs );
                }
            } catch ( final SQLException e ) {
                // Only NO_DATA is translated (to NoSuchUser, quoting the address). Every other
                // state, including any authorisation state, becomes DataAccessException.
                switch( PostgresErrorCode.fromValue( e.getSQLState() ) ) {
                case NO_DATA:
                    throw new ObjectNotFoundException( NoSuchUser, emailId );
                default:
                    throw new DataAccessException( e );
                }
            }
        }
        finally {
            callableStatement.close();
        }
        
        return retrievedUserInfo;
    }

    /**
     * Looks up a user by federated unique id. The boolean asks the procedure to restrict the match
     * to active users.
     */
    @SuppressWarnings("checkstyle:constantname")
    public static User retrieveByFederatedUniqueId( DbContext context, Connection con, String federatedUniqueId, boolean onlyActiveUsers )
        throws SQLException {
        final String spSql = "{call user_retrieve_by_ldap_uid(?,?) }";
        User retrievedUserInfo = null;

        final CallableStatement callableStatement = con.prepareCall( spSql );
        try {
            int paramCount = 1;
            // The id is passed as given; it is not trimmed here, while create and update do trim
            // it.
            callableStatement.setString( paramCount++, federatedUniqueId );
            callableStatement.setBoolean( paramCount++, onlyActiveUsers );

            try ( final ResultSet rs = callableStatement.executeQuery() ) {
                if ( rs.next() ) {
                    retrievedUserInfo = rowToObject( rs );
                }
            } catch ( final SQLException e ) {
                switch( PostgresErrorCode.fromValue( e.getSQLState() ) ) {
                    case NO_DATA:
                        throw new ObjectNotFoundException( NoSuchUser, federatedUniqueId );
                    default:
                        throw new DataAccessException( e );
                }
            }
        }
        finally {
            callableStatement.close();
        }

        return retrievedUserInfo;
    }

    /**
     * Returns the private locality id of a user. An empty result is reported as NoSuchUser, while
     * the NO_DATA state is reported as UserLocalityNotFound.
     */
    @SuppressWarnings("checkstyle:constantname")
    public static LocalityId retrieveLocalityId( DbContext context, Connection con, Id userId )
        throws SQLException {
        final String spSql = "{call user_retrieve_locality_id(?) }";

        final CallableStatement callableStatement = con.prepareCall( spSql );
        try
        {
            int paramCount = 1;
            // Single parameter, so the counter is used without increment.
            callableStatement.setLong( paramCount, userId.value() );

            try ( final ResultSet rs = callableStatement.executeQuery() ) {
                if ( rs.next() ) {

                    // Returning from inside the try still runs the finally block, so the statement
                    // is closed on this path too. The first column is converted to text and parsed
                    // by LocalityId.fromString.
                    return LocalityId.fromString( rs.getObject( 1 ).toString() );
                }
            } catch ( final SQLException e ) {
                switch( PostgresErrorCode.fromValue( e.getSQLState() ) ) {
                    case NO_DATA:
                        throw new ObjectNotFoundException( UserLocalityNotFound, userId.toString() );
                    default:
                        throw new DataAccessException( e );
                }
            }
        }
        finally {
            callableStatement.close();
        }

        // Reached only when the query succeeds but returns no row.
        throw new ObjectNotFoundException( NoSuchUser, userId.toString() );
    }

    /**
     * Updates a user through user_update and returns the stored row as a User. Group, role and
     * opt-out may be absent and are then sent as SQL NULL, while status, modifier and user id must
     * be present.
     */
    @SuppressWarnings("checkstyle:constantname")
    public static User update( DbContext context, Connection con, User user, Set<Id> realms )
        throws SQLException
    {
        // There are 19 placeholders. Note the order differs from create: the federated id comes
        // right after the login name, and version and modifier follow the realm array.
        final String spSql = "{call user_update(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) }";
        User updatedUserInfo = null;

        final CallableStatement callableStatement = con.prepareCall( spSql );
        try {
            int paramCount = 1;
            callableStatement.setLong( paramCount++, user.getUserId().value() );

            // A null group reference, or a reference without an id, sends SQL NULL as the group
            // parameter.
            if ( user.getGroupObjectRef() != null && user.getGroupObjectRef().getId() != null ) {
                callableStatement.setLong( paramCount++, user.getGroupObjectRef().getId().value() );
            }
            else {
                callableStatement.setNull( paramCount++, java.sql.Types.BIGINT );
            }

            // A null role id likewise becomes a BIGINT NULL.
            if ( null == user.getRoleId() ) {
                callableStatement.setNull( paramCount++, java.sql.Types.BIGINT );
            }
            else {
                callableStatement.setLong( paramCount++, user.getRoleId().value() );
            }
            // Status has no null guard, so a User without a status fails here with a
            // NullPointerException before the call runs.
            callableStatement.setInt( paramCount++, user.getStatus().getValue() );
            callableStatement.setString( paramCount++, user.getFirstName() );
            callableStatement.setString( paramCount++, user.getMiddleName() );
            callableStatement.setString( paramCount++, user.getLastName() );
            callableStatement.setString( paramCount++, StringUtils.trim( user.getLoginName() ) );
            callableStatement.setString( paramCount++, StringUtils.trim( user.getFederatedUniqueId() ) );
            callableStatement.setString( paramCount++, user.getLocality() );
            callableStatement.setString( paramCount++, user.getStreet() );
            callableStatement.setString( paramCount++, user.getCountry() );
            callableStatement.setString( paramCount++, user.getPhoneNumber() );
            callableStatement.setString( paramCount++, user.getState() );
            callableStatement.setString( paramCount++, user.getPostalCode() );
            callableStatement.setArray( paramCount++, con.createArrayOf( "bigint", realms.toArray() ) );
            // The version string read earlier by the caller is sent with the update. The
            // STALE_OBJECT and EXCLUSION_VIOLATION branches below both turn a version mismatch
            // reported by the procedure into StaleObjectStateException.
            callableStatement.setString( paramCount++, user.getVersion() );
            callableStatement.setLong( paramCount++, user.getModifiedBy().getId().value() );
            // Here a missing opt-out flag is sent as SQL NULL, not false as in create.
            if ( user.getcollabOptOut() == null ) {
                callableStatement.setNull( paramCount++, java.sql.Types.BOOLEAN );
            } else {
                callableStatement.setBoolean( paramCount++, user.getcollabOptOut() );
            }
            
            try (final ResultSet rs = callableStatement.executeQuery()) {
                if ( rs.next() ) {
                    final GroupObjectRef group = new GroupObjectRef.Builder()
                            .id( new Id( rs.getLong( "group_permanent_id" ) ) )
                            .build();

                    final UserObjectRef createdBy = new UserObjectRef.Builder()
                            .id( new Id( rs.getLong( "created_by_id" ) ) )
                            .build();
                    final UserObjectRef modifiedBy = new UserObjectRef.Builder()
                            .id( new Id( rs.getLong( "modified_by_id" ) ) )
                            .build();

                    // Workspace id comes from the input user rather than the row. A SQL NULL
                    // opt-out reads back as false through getBoolean.
                    updatedUserInfo = new User.Builder()
                            .userId( new Id( rs.getLong( "PERMANENT_ID" ) ) )
                            .status( UserStatus.fromValue( rs.getInt( "status" ) ) )
                            .firstName( rs.getString( "firstname" ) )
                            .middleName( rs.getString( "middlename" ) )
                            .lastName( rs.getString( "lastname" ) )
                            .loginName( rs.getString( "loginname" ) )
                            .locality( rs.getString( "locality" ) )
                            .street( rs.getString( "street" ) )
                            .country( rs.getString( "country" ) )
                            .phoneNumber( rs.getString( "phonenumber" ) )
                            .state( rs.getString( "state" ) )
                            .postalCode( rs.getString( "postalcode" ) )
                            .sysCreatedWhen( rs.getTimestamp( "sysCreatedWhen" ) )
                            .sysModifiedWhen( rs.getTimestamp( "sysModifiedWhen" ) )
                            .roleId( new Id( rs.getLong( "role_permanent_id" ) ) )
                            .realmId( new Id( rs.getLong( "realm_permanent_id" ) ) )
                            .version( rs.getString( "version" ) )
                            .groupObjectRef( group )
                            .workspaceId( user.getWorkspaceId() )
                            .localityId( LocalityId.fromString( rs.getObject( "private_locality_id" ).toString() ) )
                            .shareLocalityId( LocalityId.fromString( rs.getObject( "share_locality_id" ).toString() ) )
                            .federatedUniqueId( rs.getString( "ldapUid" ) )
                            .createdBy( createdBy )
                            .modifiedBy( modifiedBy )
                            .collabOptOut( rs.getBoolean( "collaboration_opt_out" ) )
                            .build();
                }
            } catch ( final SQLException e ) {
                switch( PostgresErrorCode.fromValue( e.getSQLState() ) ) {
                case NO_DATA:
                    throw new ObjectNotFoundException( NoSuchUser, user.getUserId().toString() );
                case NOT_AUTHORIZED:
                    throw new AccessForbiddenException();
                case UNIQUE_VIOLATION:
                    throw new CoreConflictException( UserLoginNameConflict, user.getLoginName() );
                case INTEGRITY_CONSTRAINT_VIOLATION:
                    // String.valueOf turns an absent group into the text "null" for the message
                    // instead of throwing. For example, an update with no group that hits this
                    // state reports GroupNotActive with "null".
                    throw new CoreConflictException( GroupNotActive, String.valueOf( user.getGroupObjectRef() == null ? null : user.getGroupObjectRef().getId() ) );
                case NODE_VIOLATION:
                    throw new CoreConflictException( UnableUpdateUser, user.getUserId().toString() );
                // INVALID_PARENT and FOREIGN_KEY_VIOLATION both concern the requested group, and
                // are reported as a bad parent and as NoSuchGroup respectively.
                case INVALID_PARENT:
                    throw new BadRequestException( InvalidParent, String.valueOf( user.getGroupObjectRef() == null ? null : user.getGroupObjectRef().getId() ) );
                case EXCLUSION_VIOLATION :
                    throw new StaleObjectStateException();
                case FOREIGN_KEY_VIOLATION :
                    throw new ObjectNotFoundException( NoSuchGroup, String.valueOf( user.getGroupObjectRef() == null ? null : user.getGroupObjectRef().getId() ) );
                // MOVING_USER_NOT_ALLOWED, reported as UnableMoveUser, is separate from the
                // general NODE_VIOLATION conflict above.
                case MOVING_USER_NOT_ALLOWED :
                    throw new CoreConflictException( UnableMoveUser, user.getUserId().toString() );
                case STALE_OBJECT :
                    throw new StaleObjectStateException();
                default:
                    throw new DataAccessException( e );
                }
            }
        }
        finally {
            callableStatement.close();
        }

        return updatedUserInfo;
    }

    /**
     * Marks a user for deletion after a grace period. It returns null on every path, so the result
     * is signalled only by exceptions.
     */
    @SuppressWarnings("checkstyle:constantname")
    public static User pendingDelete( DbContext context, Connection con, Id userId, Set<Id> realms, Integer gracePeriodDays, Id authUserId )
        throws SQLException {
        final String spSql = "{ call user_pending_delete(?,?,?,?) }";

        final CallableStatement callableStatement = con.prepareCall( spSql );
        try {
            int paramCount = 1;
            callableStatement.setLong( paramCount++, userId.value() );
            callableStatement.setArray( paramCount++, con.createArrayOf( "bigint", realms.toArray() ) );
            // gracePeriodDays is unboxed for setInt, so a null value throws NullPointerException
            // before the call.
            callableStatement.setInt( paramCount++, gracePeriodDays );
            callableStatement.setLong( paramCount++, authUserId.value() );

            // execute() is used because no result rows are read.
            callableStatement.execute();
        } catch ( final SQLException e ) {
            switch( PostgresErrorCode.fromValue( e.getSQLState() ) ) {
            // NO_DATA is not an error here: the method returns null just as on success, so marking
            // an absent user is silently accepted.
            case NO_DATA:
                return null;
            case NOT_AUTHORIZED:
                throw new AccessForbiddenException();
            // NODE_VIOLATION is reported as UnableDeleteUser, the same code delete uses.
            case NODE_VIOLATION :
                throw new CoreConflictException( UnableDeleteUser );
            default:
                throw new DataAccessException( e );
            }
        } finally {
             callableStatement.close();
        }

        return null;
    }

    /**
     * Deletes a user within the given realms on behalf of authUserId. It returns null on every
     * path and treats NO_DATA as success, like pendingDelete.
     */
    @SuppressWarnings("checkstyle:constantname")
    public static User delete( DbContext context, Connection con, Id userId, Set<Id> realms, Id authUserId )
        throws SQLException {
        final String spSql = "{ call user_delete(?,?,?) }";

        final CallableStatement callableStatement = con.prepareCall( spSql );
        try {
            int paramCount = 1;
            callableStatement.setLong( paramCount++, userId.value() );
            callableStatement.setArray( paramCount++, con.createArrayOf( "bigint", realms.toArray() ) );
            callableStatement.setLong( paramCount++, authUserId.value() );

            callableStatement.execute();
        } catch ( final SQLException e ) {
            switch( PostgresErrorCode.fromValue( e.getSQLState() ) ) {
            case NO_DATA:
                return null;
            case NOT_AUTHORIZED:
                throw new AccessForbiddenException();
            case NODE_VIOLATION :
                throw new CoreConflictException( UnableDeleteUser );
            default:
                throw new DataAccessException( e );
            }
        } finally {
            callableStatement.close();
        }

        return null;
    }

    /**
     * Suspends a user and records the reason from UserSuspend. Unlike the delete methods, a
     * missing user raises NoSuchUser.
     */
    @SuppressWarnings("checkstyle:constantname")
    public static User suspend( DbContext context, Connection con, Id userId, Set<Id> realms, Id authUserId, UserSuspend userSuspend )
        throws SQLException {
        final String spSql = "{ call user_suspend(?,?,?,?) }";

        final CallableStatement callableStatement = con.prepareCall( spSql );
        try {
            int paramCount = 1;
            callableStatement.setLong( paramCount++, userId.value() );
            callableStatement.setArray( paramCount++, con.createArrayOf( "bigint", realms.toArray() ) );
            callableStatement.setLong( paramCount++, authUserId.value() );
            // The reason is bound as given and may be null if the UserSuspend object carries none.
            callableStatement.setString( paramCount++, userSuspend.getSuspensionReason() );

            callableStatement.execute();
        } catch ( final SQLException e ) {
            switch( PostgresErrorCode.fromValue( e.getSQLState() ) ) {
            case NO_DATA:
                throw new ObjectNotFoundException( NoSuchUser, userId.toString() );
            case NOT_AUTHORIZED:
                throw new AccessForbiddenException();
            default:
                throw new DataAccessException( e );
            }
        } finally {
            callableStatement.close();
        }

        return null;
    }

    /**
     * Reactivates a user within the given realms. Its error mapping matches suspend, and it always
     * returns null.
     */
    @SuppressWarnings("checkstyle:constantname")
    public static User activate( DbContext context, Connection con, Id userId, Set<Id> realms, Id authUserId )
        throws SQLException {
        final String spSql = "{ call user_activate(?,?,?) }";

        final CallableStatement callableStatement = con.prepareCall( spSql );
        try {
            int paramCount = 1;
            callableStatement.setLong( paramCount++, userId.value() );
            callableStatement.setArray( paramCount++, con.createArrayOf( "bigint", realms.toArray() ) );
            callableStatement.setLong( paramCount++, authUserId.value() );

            callableStatement.execute();
        } catch ( final SQLException e ) {
            switch( PostgresErrorCode.fromValue( e.getSQLState() ) ) {
            case NO_DATA:
                throw new ObjectNotFoundException( NoSuchUser, userId.toString() );
            case NOT_AUTHORIZED:
                throw new AccessForbiddenException();
            default:
                throw new DataAccessException( e );
            }
        } finally {
            callableStatement.close();
        }

        return null;
    }

    /**
     * Minimal mapping that reads only id, realm id and federated id, used for the pending-delete
     * sweep, where the other columns are not needed.
     */
    private static User rowToUserObject(final ResultSet rs) throws SQLException {

        return new User.Builder()
                .userId( new Id( rs.getLong( "permanent_id" ) ) )
                .realmId( new Id( rs.getLong( "realm_permanent_id" ) ) )
                .federatedUniqueId( rs.getString("ldapUid"))
                .build();
    }

    /**
     * Shared mapping for the single-user lookups. It requires the group, locality, workspace,
     * realm path and realm type columns in every result it is given, and does not read creator,
     * modifier or role name.
     */
    private static User rowToObject(final ResultSet rs) throws SQLException {

        final GroupObjectRef group = new GroupObjectRef.Builder()
                .id( new Id( rs.getLong( "group_permanent_id" ) ) )
                .name( rs.getString( "group_name" ) )
                .build();

        return new User.Builder()
                .userId( new Id( rs.getLong( "PERMANENT_ID" ) ) )
                .status( UserStatus.fromValue( rs.getInt( "status" ) ) )
                .firstName( rs.getString( "firstname" ) )
                .middleName( rs.getString( "middlename" ) )
                .lastName( rs.getString( "lastname" ) )
                .loginName( rs.getString( "loginname" ) )
                .locality( rs.getString( "locality" ) )
                .street( rs.getString( "street" ) )
                .country( rs.getString( "country" ) )
                .phoneNumber( rs.getString( "phonenumber" ) )
                .state( rs.getString( "state" ) )
                .postalCode( rs.getString( "postalcode" ) )
                .sysCreatedWhen( rs.getTimestamp( "sysCreatedWhen" ) )
                .sysModifiedWhen( rs.getTimestamp( "sysModifiedWhen" ) )
                .roleId( new Id( rs.getLong( "role_permanent_id" ) ) )
                .realmId( new Id( rs.getLong( "realm_permanent_id" ) ) )
                .realmPath( rs.getString( "realm_path_id" ) )
                .version( rs.getString( "version" ) )
                .localityId( LocalityId.fromString( rs.getObject( "private_locality_id" ).toString() ) )
                .shareLocalityId( LocalityId.fromString( rs.getObject( "share_locality_id" ).toString() ) )
                .workspaceId( new Id( rs.getLong( "ws_id" ) ) )
                .groupObjectRef( group )
                .federatedUniqueId( rs.getString("ldapUid"))
                .realmType( EntityType.fromValue( rs.getInt( "realm_node_type_id" ) ) )
                .collabOptOut( rs.getBoolean( "collaboration_opt_out" ) )
                .build();
    }

    /**
     * Paged search filtered by first name, last name, group id text, login name, role, realms and
     * statuses. It returns one User per row in the order the procedure produces; the list is empty
     * when nothing matches.
     */
    public static List<User> retrieveByFirstNameLastNameGroupId(DbContext context, Connection con,
    		                                                    UserQueryParams queryParams, Id authUserId ) throws SQLException
    {
        List<User> users = new ArrayList<>();
        final String spSql = "{call user_retrieve_by_firstname_lastname_groupid(?,?,?,?,?,?,?,?,?,?,?,?) }";
        // Here the try-with-resources and its catch wrap everything from prepareCall onward, so
        // any SQLException, including one raised while binding, becomes DataAccessException.
        try (CallableStatement callableStatement = con.prepareCall( spSql ) ) {
			int paramCount = 1;
			callableStatement.setString(paramCount++, queryParams.getFirstName());
			callableStatement.setString(paramCount++, queryParams.getLastName());
            // Unlike retrieveByOneParameter, the group id stays a string, so any wildcard
            // characters it holds reach the procedure unchanged.
            callableStatement.setString(paramCount++, queryParams.getGroupId());
            callableStatement.setString(paramCount++, queryParams.getLoginName());
            callableStatement.setArray(paramCount++, con.createArrayOf("bigint", queryParams.getRealms().toArray()));
            // A null role sends BIGINT NULL.
            if (queryParams.getRoleId() == null)
				callableStatement.setNull(paramCount++, java.sql.Types.BIGINT);
            else
            	callableStatement.setLong(paramCount++, queryParams.getRoleId().value() );
            // Sort column, page size, offset and ascending/descending flag are passed straight to
            // the procedure. For example, limit 20 with skip 40 asks for the third page of 20.
            callableStatement.setString(paramCount++, queryParams.getSort() );
            callableStatement.setInt(paramCount++, queryParams.getLimit() );
            callableStatement.setInt(paramCount++, queryParams.getSkip() );
            callableStatement.setBoolean( paramCount++, queryParams.getOrder() );
            callableStatement.setLong( paramCount++, authUserId.value() );
            // Status ids become a SQL integer[] built from the collection's elements.
            callableStatement.setArray(paramCount++, con.createArrayOf( "integer", queryParams.getStatusTypeIds().toArray() ));
            try ( final ResultSet rs = callableStatement.executeQuery() ) {
                while ( rs.next() ) {

                    final GroupObjectRef group = new GroupObjectRef.Builder()
									    			.id( new Id( rs.getLong( "group_permanent_id" ) ) )
									    			.name( rs.getString( "group_name" ) )
									    			.build();

                    final UserObjectRef createdBy = new UserObjectRef.Builder()
									    			.id( new Id( rs.getLong( "created_by_id" ) ) )
									    			.name( rs.getString( "created_by_name" ) )
									    			.build();

                    final UserObjectRef modifiedBy = new UserObjectRef.Builder()
									    			.id( new Id( rs.getLong( "modified_by_id" ) ) )
									    			.name( rs.getString( "modified_by_name" ) )
									    			.build();

                    // Besides the base fields, each row carries creator, modifier and role names
                    // plus realm type. Realm path and opt-out are not read here.
                    final User user = new User.Builder()
						    			.userId( new Id( rs.getLong( "permanent_id" ) ) )
										.status( UserStatus.fromValue( rs.getInt( "status" ) ) )
										.firstName( rs.getString( "firstname" ) )
										.middleName( rs.getString( "middlename" ) )
										.lastName( rs.getString( "lastname" ) )
										.loginName( rs.getString( "loginname" ) )
										.locality( rs.getString( "locality" ) )
										.street( rs.getString( "street" ) )
										.country( rs.getString( "country" ) )
										.phoneNumber( rs.getString( "phonenumber" ) )
										.state( rs.getString( "state" ) )
										.postalCode( rs.getString( "postalcode" ) )
										.sysCreatedWhen( rs.getTimestamp( "sysCreatedWhen" ) )
										.sysModifiedWhen( rs.getTimestamp( "sysModifiedWhen" ) )
										.roleId( new Id( rs.getLong( "role_permanent_id" ) ) )
										.realmId( new Id( rs.getLong( "realm_permanent_id" ) ) )
										.version( rs.getString( "version" ) )
										.groupObjectRef( group )
										.workspaceId( new Id( rs.getLong( "ws_id" ) ) )
										.createdBy( createdBy )
										.localityId( LocalityId.fromString( rs.getObject( "private_locality_id" ).toString() ) )
										.shareLocalityId( LocalityId.fromString( rs.getObject( "share_locality_id" ).toString() ) )
										.modifiedBy( modifiedBy )
										.roleName( rs.getString( "role_name" ) )
										.realmType( EntityType.fromValue( rs.getInt( "realm_node_type_id" ) ) )
										.build();

                    users.add( user );
                }
            }
        } catch (SQLException e) {
            // Both branches wrap the error in DataAccessException, so the switch does not change
            // the outcome for any state.
            switch (PostgresErrorCode.fromValue(e.getSQLState())) {
                case INVALID_COLUMN_REFERENCE:
                    throw new DataAccessException(e);
                default:
                    throw new DataAccessException(e);
            }
        }
        return users;
    }
    
    /**
     * Paged search on one free-text term, with optional group and role filters. It returns a list
     * of users that is empty when nothing matches.
     */
    public static List<User> retrieveByOneParameter(DbContext context, Connection con, UserQueryParams queryParams, Id authUserId )
    	throws SQLException
    {
    	List<User> users = new ArrayList<>();
    	final String spSql = "{call user_retrieve_by_one_parameter(?,?,?,?,?,?,?,?,?,?) }";
    	try (final CallableStatement callableStatement = con.prepareCall( spSql )) {
            int paramCount = 1;
            callableStatement.setString(paramCount++, queryParams.getSearch());
            callableStatement.setArray(paramCount++, con.createArrayOf("bigint", queryParams.getRealms().toArray()));
            // A group id of exactly "%" means no group filter and sends NULL. Any other value has
            // every '%' removed and is parsed as a long, so "%42%" becomes 42.
            if ("%".equals(queryParams.getGroupId())) {
            	callableStatement.setNull(paramCount++, java.sql.Types.BIGINT);
            } else {
            	// A value that is not numeric once the '%' signs are removed, such as "%abc%",
            	// throws NumberFormatException. Only SQLException is caught below, so that
            	// exception reaches the caller unwrapped.
            	Long groupId = Long.parseLong(queryParams.getGroupId().replaceAll("%", ""));
            	callableStatement.setLong(paramCount++, groupId);
            }
            if (queryParams.getRoleId() == null)
            	callableStatement.setNull(paramCount++, java.sql.Types.BIGINT);
            else {
            	callableStatement.setLong(paramCount++, queryParams.getRoleId().value());
            }
            callableStatement.setString(paramCount++, queryParams.getSort() );
            callableStatement.setInt(paramCount++, queryParams.getLimit() );
            callableStatement.setInt(paramCount++, queryParams.getSkip() );
            callableStatement.setBoolean( paramCount++, queryParams.getOrder() );
            callableStatement.setLong( paramCount++, authUserId.value() );
            callableStatement.setArray(paramCount++, con.createArrayOf( "integer", queryParams.getStatusTypeIds().toArray() ));
            try ( final ResultSet rs = callableStatement.executeQuery() ) {
                while ( rs.next() ) {
                    final GroupObjectRef group = new GroupObjectRef.Builder()
									    			.id( new Id( rs.getLong( "group_permanent_id" ) ) )
									    			.name( rs.getString( "group_name" ) )
									    			.build();

                    final UserObjectRef createdBy = new UserObjectRef.Builder()
									    			.id( new Id( rs.getLong( "created_by_id" ) ) )
									    			.name( rs.getString( "created_by_name" ) )
									    			.build();

                    final UserObjectRef modifiedBy = new UserObjectRef.Builder()
									    			.id( new Id( rs.getLong( "modified_by_id" ) ) )
									    			.name( rs.getString( "modified_by_name" ) )
									    			.build();

                    // Unlike retrieveByFirstNameLastNameGroupId, the realm type is not read for
                    // these rows.
                    final User user = new User.Builder()
						    			.userId( new Id( rs.getLong( "permanent_id" ) ) )
										.status( UserStatus.fromValue( rs.getInt( "status" ) ) )
										.firstName( rs.getString( "firstname" ) )
										.middleName( rs.getString( "middlename" ) )
										.lastName( rs.getString( "lastname" ) )
										.loginName( rs.getString( "loginname" ) )
										.locality( rs.getString( "locality" ) )
										.street( rs.getString( "street" ) )
										.country( rs.getString( "country" ) )
										.phoneNumber( rs.getString( "phonenumber" ) )
										.state( rs.getString( "state" ) )
										.postalCode( rs.getString( "postalcode" ) )
										.sysCreatedWhen( rs.getTimestamp( "sysCreatedWhen" ) )
										.sysModifiedWhen( rs.getTimestamp( "sysModifiedWhen" ) )
										.roleId( new Id( rs.getLong( "role_permanent_id" ) ) )
										.realmId( new Id( rs.getLong( "realm_permanent_id" ) ) )
										.version( rs.getString( "version" ) )
										.groupObjectRef( group )
										.workspaceId( new Id( rs.getLong( "ws_id" ) ) )
										.createdBy( createdBy )
										.localityId( LocalityId.fromString( rs.getObject( "private_locality_id" ).toString() ) )
										.shareLocalityId( LocalityId.fromString( rs.getObject( "share_locality_id" ).toString() ) )
										.modifiedBy( modifiedBy )
										.roleName( rs.getString( "role_name" ) )
										.build();

                    users.add( user );
                }
            }
        } catch (SQLException e) {
            switch (PostgresErrorCode.fromValue(e.getSQLState())) {
                // NO_DATA is reported as NoSuchGroup with the raw group id string, '%' signs
                // included.
                case NO_DATA:
                    throw new BadRequestException(NoSuchGroup, queryParams.getGroupId() );
                case INVALID_COLUMN_REFERENCE:
                    throw new DataAccessException(e);
                default:
                    throw new DataAccessException(e);
            }
        }
    	return users;
    }
        
    
    /**
     * Directory search by login name within realms. It returns only name, email and opt-out
     * details, wrapped in a UserLoginDetailsList that holds an empty list when nothing matches.
     */
    public static UserLoginDetailsList searchDirectory(DbContext context, Connection con, UserQueryParams queryParams, Id authUserId )
        throws SQLException
    {
        List <UserLoginDetails> users = new ArrayList<>();
        final String spSql = "{call user_directory_search(?,?,?,?,?) }";
        UserLoginDetailsList returnUserLoginDetailsList;
        try ( final CallableStatement callableStatement = con.prepareCall( spSql ) ) {
            int paramCount = 1;
            // The login name is the search term, followed by realms, page size, offset and
            // requesting user.
            callableStatement.setString(paramCount++, queryParams.getLoginName());
            callableStatement.setArray(paramCount++, con.createArrayOf("bigint", queryParams.getRealms().toArray()));
            callableStatement.setInt(paramCount++, queryParams.getLimit() );
            callableStatement.setInt(paramCount++, queryParams.getSkip() );
            callableStatement.setLong( paramCount++, authUserId.value() );

            try ( final ResultSet rs = callableStatement.executeQuery() ) {
                while ( rs.next() ) {

                    final UserLoginDetails user = new UserLoginDetails.Builder()
                            .firstName( rs.getString( "firstname" ) )
                            .middleName( rs.getString( "middlename" ) )
                            .lastName( rs.getString( "lastname" ) )
                            .emailAddress( rs.getString( "loginname" ) )
                            .collabOptOut( rs.getBoolean( "collaboration_opt_out" ) )
                            .build();
                    users.add( user );
                }
            }

        } catch ( final SQLException e ) {
            switch( PostgresErrorCode.fromValue( e.getSQLState() ) ) {
                case INVALID_COLUMN_REFERENCE:
                    throw new DataAccessException( e );
                default:
                    throw new DataAccessException( e );
            }
        }

        if (users == null) {
            returnUserLoginDetailsList = new UserLoginDetailsList.Builder()
                    .entries(new ArrayList<UserLoginDetails>())
                    .build();
        }
        else
            returnUserLoginDetailsList = new UserLoginDetailsList.Builder()
                .entries(users)
                .build();

        return returnUserLoginDetailsList;
    }

    /**
     * Fetches login details for one user in one realm. It returns null when no row matches.
     */
    public static UserLoginDetails searchDirectoryForUserLoginDetails(DbContext context, Connection con, Id userId, Id realm, Id authUserId )
            throws SQLException
    {
        UserLoginDetails user = null;
        final String spSql = "{call user_login_details_search(?,?,?) }";
        try ( final CallableStatement callableStatement = con.prepareCall( spSql ) ) {
            int paramCount = 1;
            callableStatement.setLong(paramCount++, userId.value());
            callableStatement.setLong(paramCount++, realm.value());
            callableStatement.setLong( paramCount++, authUserId.value() );

            try ( final ResultSet rs = callableStatement.executeQuery() ) {
                // Every row overwrites the previous one, so if several rows come back, the last
                // row read is returned.
                while ( rs.next() ) {

                    user = new UserLoginDetails.Builder()
                            .firstName( rs.getString( "firstname" ) )
                            .middleName( rs.getString( "middlename" ) )
                            .lastName( rs.getString( "lastname" ) )
                            .emailAddress( rs.getString( "loginname" ) )
                            .collabOptOut( rs.getBoolean( "collaboration_opt_out" ) )
                            .build();
                }
            }

        } catch ( final SQLException e ) {
            switch( PostgresErrorCode.fromValue( e.getSQLState() ) ) {
                case INVALID_COLUMN_REFERENCE:
                    throw new DataAccessException( e );
                default:
                    throw new DataAccessException( e );
            }
        }
        return user;
    }

    /**
     * Lists the ids of the users in a group as seen by authUserId. Each id comes from the first
     * column of a result row.
     */
    public static List<Id> retrieveUsersByGroupIdWithinRealm(final DbContext context, final Connection con, Id groupId, Id authUserId)
            throws SQLException {
        final List<Id> usersList = new ArrayList<>();
        final String sql = "{call group_users_retrieve(?,?)}";
        try ( final CallableStatement callableStatement = con.prepareCall( sql ) ) {
            int paramCount = 1;

            // The group id is boxed and bound through setObject, letting the driver infer the
            // type. The requesting user id is the final parameter.
            callableStatement.setObject(paramCount++, Long.valueOf(groupId.value()));
            callableStatement.setLong(paramCount, authUserId.value());
            try (final ResultSet rs = callableStatement.executeQuery()) {

                while (rs.next()) {
                    usersList.add( new Id( rs.getLong(1) ) );
                }
            }
        } catch (final SQLException e) {
            // A missing group is NoSuchGroup and an unauthorised request is forbidden. Anything
            // else becomes DataAccessException.
            switch (PostgresErrorCode.fromValue( e.getSQLState() )) {
                case NO_DATA :
                    throw new ObjectNotFoundException( NoSuchGroup, groupId.toString() );
                case NOT_AUTHORIZED :
                    throw new AccessForbiddenException();
                default :
                    throw new DataAccessException( e );
            }
        }

        return usersList;
    }
    
    /**
     * Loads users whose pending-delete grace period has lapsed, as selected by the parameterless
     * procedure, mapped with rowToUserObject.
     */
    public static List<User> retrievePendingDeleteUsersByGracePeriod(DbContext dbContext, Connection dbCon)
            throws SQLException {
        final String sql = "{call pending_delete_users_retrieve_by_gracePeriod()}";
        final List<User> userList = new ArrayList<>();
        
        // prepareCall runs before the try, so a failure there reaches the caller as a plain
        // SQLException. Failures while executing or reading rows become DataAccessException, and
        // the statement is still closed in finally.
        final CallableStatement callableStatement = dbCon.prepareCall(sql);
        try {
            try (final ResultSet rs = callableStatement.executeQuery()) {
                while (rs.next()) {
                    userList.add(rowToUserObject(rs));
                }
            }
        } catch (SQLException e) {
            throw new DataAccessException(e);
        } finally {
            callableStatement.close();
        }
        
        return userList;
    }
        
    /**
     * Replaces a user's stored key with the given wrapped key bytes. It returns nothing, and only
     * errors tell the caller it failed.
     */
    public static void updateUserKey(DbContext dbContext, Connection dbCon, Id userId, WrappedKey userKey)
            throws SQLException {
        final String sql = "{call user_key_update_partner_user_for_upgrade(? , ?) }";
        final CallableStatement callableStatement = dbCon.prepareCall(sql);
        try {
            int paramCount = 1;
            //Set input params
            callableStatement.setLong(paramCount++, userId.value());
            callableStatement.setBytes(paramCount++, userKey.getKeyData());
            
                    
            // The result set is opened only to run the call and is closed at once without being
            // read. Every SQLException from executing it becomes DataAccessException.
            try (final ResultSet rs = callableStatement.executeQuery()) {
                // do nothing with return
            } catch (final SQLException e) {
                switch (PostgresErrorCode.fromValue( e.getSQLState() )) {
                    default :
                        throw new DataAccessException( e );
                }
            }
        } finally {
            callableStatement.close();
        }
    }
                    
}
