/*
 * Runs stored procedures over a connection supplied by the caller and maps their result rows into
 * model objects for data-element lookups, platform lookups, ETL timestamp properties, user
 * extracts and profile searches. Each public method prepares a callable statement, binds its
 * parameters by position, executes it, and closes the statement and result set with
 * try-with-resources. A SQLException is wrapped in DataAccessException, except in the profile
 * search, which turns known SQL states into request-level exceptions. Opening, committing and
 * closing the connection are left to the caller; the only shared state is the logger.
 */
package com.hp.sync.admin.storage.dataaccess;

import com.google.common.collect.Lists;
import com.hp.cmx.model.etl.UserExtract;
import com.hp.cmx.model.metadata.BaseObjectRef;
import com.hp.cmx.model.metadata.CustomerObjectRef;
import com.hp.cmx.model.metadata.DataHostObjectRef;
import com.hp.cmx.model.metadata.GroupObjectRef;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.metadata.PartnerObjectRef;
import com.hp.cmx.model.metadata.PolicyObjectRef;
import com.hp.cmx.model.metadata.ProfileSearchResults;
import com.hp.cmx.model.metadata.RoleObjectRef;
import com.hp.cmx.model.metadata.ScheduleObjectRef;
import com.hp.cmx.model.metadata.UserObjectRef;
import com.hp.cmx.model.metadata.UserStatus;
import com.hp.sync.admin.storage.search.ProfileQueryParams;
import com.hp.sync.analytics.model.DataElementLookupEntry;
import com.hp.sync.common.db.DbContext;
import com.hp.sync.exceptions.BadRequestException;
import com.hp.sync.exceptions.CoreConflictException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.exceptions.ObjectNotFoundException;
import com.hp.sync.exceptions.PostgresErrorCode;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds only static members; the private constructor means it is never instantiated, and callers
 * pass the connection into every method.
 */
public final class AdminDao {

    /**
     * Read only by extractUsers, to record rows it skips.
     */
    private static final ISyncLogger LOGGER = LogManager.getLogger(AdminDao.class);

    private AdminDao() {
        // prevent instantiation
    }

    /**
     * Reads only the first row; it returns null when the procedure yields no rows and ignores any
     * further rows.
     */
    public static DataElementLookupEntry retrieveDataElementLookupEntryByName(DbContext context, Connection con, String dataElementName) {
        final String spSql = "{call data_element_retrieve_by_name(?) }";
        try {
            try (CallableStatement callableStatement = con.prepareCall(spSql)) {
                DataElementLookupEntry dataElement;
                callableStatement.setString(1, dataElementName);
                try (ResultSet rs = callableStatement.executeQuery()) {
                    if (rs.next()) {
                        dataElement = rowToObject(rs);
                    } else {
                        return null;
                    }
                }
                return dataElement;
            }
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }        

    /**
     * Collects every row in the order the procedure returns them; when there are no rows it
     * returns an empty list, not null.
     */
    public static List<DataElementLookupEntry> retrieveDataElements(DbContext context, Connection con) {
        List<DataElementLookupEntry> result = new ArrayList<>();
        final String spSql = "{call retrieve_data_element() }";
        try (CallableStatement callableStatement = con.prepareCall(spSql)) {
            try (ResultSet rs = callableStatement.executeQuery()) {
                while (rs.next()) {
                    DataElementLookupEntry dataElementLookupEntry = rowToObject(rs);
                    result.add(dataElementLookupEntry);
                }
                return result;
            }
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }    

    /**
     * Shared by both data-element lookups, so both procedures must return these three column
     * names. By JDBC rules, getInt yields 0 when warning_flag_id is SQL NULL.
     */
    private static DataElementLookupEntry rowToObject(ResultSet rs) 
            throws SQLException {
        return new DataElementLookupEntry(
                rs.getString("data_element_name"),
                rs.getString("warning_name"),
                rs.getInt("warning_flag_id")
        );
    }

    /**
     * Looks up a platform type by name; returns null if there is no match.
     */
    public static String retrievePlatformTypeLookupEntryByName(DbContext context, Connection con, String platformName) {
        // Like the data-element lookup, it reads only the first row and returns null when there is
        // none.
        final String spSql = "{call platform_type_retrieve_by_name(?) }";
        try {
            try (CallableStatement callableStatement = con.prepareCall(spSql)) {
                callableStatement.setString(1, platformName);
                try (ResultSet rs = callableStatement.executeQuery()) {
                    if (rs.next()) {
                        // The value comes from the column named data_element_name in the platform
                        // procedure's result.
                        return rs.getString("data_element_name");
                    } else {
                        return null; 
                    }
                }
            }
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }    

    /**
     * Returns the timestamp in column result, or null when there is no row or the value is SQL
     * NULL. A java.sql.Timestamp is a Date, so it is returned without conversion.
     */
    public static Date getETLProperty(DbContext context, Connection con, String key) {
        final String spSql = "{call etl_property_get(?) }";
        try {
            try (CallableStatement callableStatement = con.prepareCall(spSql)) {
                callableStatement.setString(1, key);
                try (ResultSet rs = callableStatement.executeQuery()) {
                    if (rs.next()) {
                        return rs.getTimestamp("result");
                    } else {
                        return null; 
                    }
                }

            }
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }
    
    /**
     * The boolean is the JDBC execute() result: true when the first result is a ResultSet and
     * false for an update count or no result. It does not report whether the property was stored.
     */
    public static boolean setETLProperty(DbContext context, Connection con, String key, Date value) {
        final String spSql = "{call etl_property_set(?,?) }";
        try {
            try (CallableStatement callableStatement = con.prepareCall(spSql)) {
                callableStatement.setString(1, key);
                // The value must not be null, because getTime() is called on it; the conversion
                // keeps millisecond precision.
                callableStatement.setTimestamp(2, new Timestamp(value.getTime()));
                return callableStatement.execute();
            }
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }    

    /**
     * Extract users for the specified effective date.
     *
     * @param context database access context
     * @param con database connection
     * @param sinceEffectiveDate effective date passed to the extract
     * @return the extracted user list
     */
    public static List<UserExtract> extractUsers(DbContext context, Connection con,
            Date sinceEffectiveDate) {
        // sinceEffectiveDate must be non-null, because its getTime() is bound as the only
        // timestamp parameter.
        final String spSql = "{call user_extract(?) }";
        List<UserExtract> result = Lists.newArrayList();
        try {
            try (CallableStatement callableStatement = con.prepareCall(spSql)) {
                callableStatement.setTimestamp(1, new java.sql.Timestamp(sinceEffectiveDate.getTime()));
                try (ResultSet rs = callableStatement.executeQuery()) {
                    // Each row is converted inside its own try block, so one bad row is dropped
                    // and the rest of the extract still returns.
                    while (rs.next()) {
                        // rows that cannot be converted are skipped
                        try{
                            UserExtract user = rowToUserExtract(rs); 
                            result.add(user);
                            
                        }catch (Exception ex){
                            LOGGER.debug("Unable to add user "+rs.getString("firstname")+" due to "+ex.getMessage());
                                           
                        }
                    }
                    return result;
                }
            }
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }

    /**
     * By JDBC rules, getLong yields 0 for NULL id columns, so a missing realm, user or group
     * becomes Id(0) rather than an error. private_locality_id is read as an object and passed
     * through toString(), so a NULL there throws, and extractUsers then skips the row.
     */
    private static UserExtract rowToUserExtract(ResultSet rs) throws SQLException {

        return new UserExtract.Builder()
                .loginName(rs.getString("loginname"))
                .firstName(rs.getString("firstname"))
                .middleName(rs.getString("middlename"))
                .lastName(rs.getString("lastname"))
                .effectiveDate(rs.getTimestamp("effective_timestamp"))
                .realmId(new Id(rs.getLong("realm_permanent_id")))
                .userId(new Id(rs.getLong("permanent_id")))
                .groupId(new Id(rs.getLong("group_permanent_id")))
                .status(UserStatus.fromValue(rs.getInt("status")))
                .localityId(LocalityId.fromString(rs.getObject("private_locality_id").toString()))
                .build();
    }

    /**
     * Specific column values are read for each profile as follows:
     * profile_id - permanent_id
     * profile_type - column 2
     * profile_name - name
     * profile_roleId - roleId
     * profile_roleName - roleName
     * A row of type 0 carries the total count in permanent_id.
     *
     * @param context database access context
     * @param con database connection
     * @param queryParams input from request (parent ID, exclude node, recursion flag, profile types, profile name, role, sorting and paging)
     * @param authUserId permanent ID of the requesting user
     * @return ProfileSearchResults object containing total count and the Profile objects
     * @throws SQLException declared by the signature
     */
    public static ProfileSearchResults retrieveProfilesByParentId(DbContext context, Connection con, ProfileQueryParams queryParams, Id authUserId)
            throws SQLException {
        // Stays 0 when the procedure returns no type-0 row, for example when the count row is
        // absent.
        long totalCount = 0L;
        List<BaseObjectRef> profiles = new ArrayList<>();
        final String spSql = "{call profile_retrieve_by_parentid(?,?,?,?,?,?,?,?,?,?,?) }";
        try {
            try (CallableStatement callableStatement = con.prepareCall(spSql)) {
                // The counter ties each bind to its placeholder: 1 auth user, 2 parent, 3 exclude,
                // 4 recursive, 5 node types, 6 name, 7 role, 8 sort, 9 limit, 10 skip and 11 sort
                // order. Reordering these calls shifts every later argument.
                int paramCount = 1;
                callableStatement.setLong(paramCount++, authUserId.value());
                callableStatement.setLong(paramCount++, queryParams.getParentId().value());
                // An absent exclude node is bound as a typed BIGINT NULL, so the procedure still
                // receives all eleven arguments.
                if (queryParams.getExclude() == null) {
                    callableStatement.setNull(paramCount++, Types.BIGINT);
                } else {
                    callableStatement.setLong(paramCount++, queryParams.getExclude().value());
                }
                callableStatement.setBoolean(paramCount++, queryParams.getRecursive());
                // The node type ids are sent as a SQL integer array built from the query's
                // collection.
                callableStatement.setArray(paramCount++, con.createArrayOf("integer", queryParams.getNodeTypeIds().toArray()));
                // An empty name means no name filter and is sent as NULL. getName() must not
                // return null, because isEmpty() is called on it.
                if (queryParams.getName().isEmpty()) {
                    callableStatement.setNull(paramCount++, Types.VARCHAR);
                } else {
                    callableStatement.setString(paramCount++, queryParams.getName());
                }
                if (queryParams.getRoleId() == null) {
                    callableStatement.setNull(paramCount++, Types.BIGINT);
                } else {
                    callableStatement.setLong(paramCount++, queryParams.getRoleId().value());
                }
                callableStatement.setString(paramCount++, queryParams.getSort());
                callableStatement.setInt(paramCount++, queryParams.getLimit());
                callableStatement.setInt(paramCount++, queryParams.getSkip());
                // There is no post-increment here because this is the last of the eleven
                // positions.
                callableStatement.setBoolean(paramCount, queryParams.getSortOrder());
                try (ResultSet rs = callableStatement.executeQuery()) {
                    while (rs.next()) {
                        // Column 2 holds the row kind. Types 0, 1, 2, 3, 5, 7, 10 and 11 are
                        // handled; any other value throws CoreConflictException. That exception is
                        // not a SQLException, so it passes the catch below and ends the whole
                        // search.
                        switch (rs.getInt(2)) {
                            case 0: // total count row
                                // The count row reuses the permanent_id column to carry the total;
                                // for example, a value of 42 there reports 42 matches, independent
                                // of limit and skip.
                                totalCount = rs.getLong("permanent_id");
                                break;
                            case 1: // partner
                                PartnerObjectRef partner = new PartnerObjectRef.Builder()
                                        .id(new Id(rs.getLong("permanent_id")))
                                        .name(rs.getString("name"))
                                        .build();
                                profiles.add(partner);
                                break;
                            case 2: // group
                                GroupObjectRef group = new GroupObjectRef.Builder()
                                        .id(new Id(rs.getLong("permanent_id")))
                                        .name(rs.getString("name"))
                                        .build();
                                profiles.add(group);
                                break;
                            case 3: // user
                                // Only user rows carry a role, built from the roleId and roleName
                                // columns of the same row.
                                RoleObjectRef role = new RoleObjectRef.Builder()
                                        .id(new Id(rs.getLong("roleId")))
                                        .name(rs.getString("roleName"))
                                        .build();
                                UserObjectRef user = new UserObjectRef.Builder()
                                        .id(new Id(rs.getLong("permanent_id")))
                                        .name(rs.getString("name"))
                                        .role(role)
                                        .build();
                                profiles.add(user);
                                break;
                            case 5: // customer
                                CustomerObjectRef customer = new CustomerObjectRef.Builder()
                                        .id(new Id(rs.getLong("permanent_id")))
                                        .name(rs.getString("name"))
                                        .build();
                                profiles.add(customer);
                                break;
                            case 7: // policy
                                PolicyObjectRef retentionPolicy = new PolicyObjectRef.Builder()
                                        .id(new Id(rs.getLong("permanent_id")))
                                        .name(rs.getString("name"))
                                        .build();
                                profiles.add(retentionPolicy);
                                break;
                            case 10: // schedule
                                ScheduleObjectRef schedule = new ScheduleObjectRef.Builder()
                                        .id(new Id(rs.getLong("permanent_id")))
                                        .name(rs.getString("name"))
                                        .build();
                                profiles.add(schedule);
                                break;
                            case 11: // data host
                                DataHostObjectRef dataHost = new DataHostObjectRef.Builder()
                                        .id(new Id(rs.getLong("permanent_id")))
                                        .name(rs.getString("name"))
                                        .build();
                                profiles.add(dataHost);
                                break;
                            default:
                                throw new CoreConflictException(CoreMessageCode.UnableSearchProfiles, new Id(rs.getLong("permanent_id")));
                        }
                    }
                }
            }
        } catch (SQLException e) {
            // The SQL state is translated through PostgresErrorCode, so the procedure's raised
            // error codes decide which client-facing exception is thrown.
            switch (PostgresErrorCode.fromValue(e.getSQLState())) {
                case INVALID_COLUMN_REFERENCE:
                    throw new DataAccessException(e);
                case EXCLUDE_NODE_VIOLATION:
                    // This message dereferences getExclude(), so it relies on the procedure
                    // raising this state only when an exclude id was bound.
                    throw new BadRequestException(CoreMessageCode.InvalidExcludeValue, new String[]{queryParams.getExclude().toString()});
                case NODE_VIOLATION:
                // An invalid parent and a procedure that returns no data both report the parent id
                // as a bad request.
                case NO_DATA:
                    throw new BadRequestException(CoreMessageCode.InvalidParent, new String[]{queryParams.getParentId().toString()});
                case NOT_AUTHORIZED:
                    // A parent that the user is not authorized to see is reported as not found
                    // rather than as forbidden.
                    throw new ObjectNotFoundException(CoreMessageCode.NoSuchParent, new String[]{queryParams.getParentId().toString()});
                case ROLE_VIOLATION:
                    // The role id is added to the message only when the request supplied one.
                    if (queryParams.getRoleId() == null) {
                        throw new ObjectNotFoundException(CoreMessageCode.NoSuchRole);
                    } else {
                        throw new ObjectNotFoundException(CoreMessageCode.NoSuchRole, new String[]{queryParams.getRoleId().toString()});
                    }
                default:
                    throw new DataAccessException(e);
            }
        }
        // Built only after every row has been read; profiles keep the procedure's order, and
        // totalCount is whatever the count row set.
        return new ProfileSearchResults.Builder()
                .totalCount(totalCount)
                .profiles(profiles)
                .build();
    }


}
