/*
 * Runs stored procedures on a caller-supplied JDBC connection to create data hosts and to read
 * data hosts, their details, their server backup policies and their group path. Each public method
 * prepares one procedure call and binds its arguments by position. It then maps every returned row
 * through a private row mapper and turns PostgreSQL SQLState codes into the application's own
 * exceptions. The class holds no state. The caller owns the connection and any transaction around
 * it, and these methods never commit, roll back or close it.
 */
package com.hp.sync.datahost.dataaccess;

import com.hp.cmx.model.metadata.BaseObjectRef;
import com.hp.cmx.model.metadata.DataHostObjectRef;
import com.hp.cmx.model.metadata.DataHostStatus;
import com.hp.cmx.model.metadata.DataHostType;
import com.hp.cmx.model.metadata.Device;
import com.hp.cmx.model.metadata.EntityType;
import com.hp.cmx.model.metadata.GroupObjectRef;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.IdGenerator;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.metadata.PolicyObjectRef;
import com.hp.cmx.model.metadata.RevId;
import com.hp.cmx.model.metadata.ScheduleObjectRef;
import com.hp.cmx.model.metadata.UserObjectRef;
import com.hp.cmx.model.policy.PolicyId;
import com.hp.cmx.model.policy.PolicyStatus;
import com.hp.cmx.model.policy.serverbackup.ServerBackupPolicy;
import com.hp.sync.common.db.DbContext;
import com.hp.sync.common.model.DataHost;
import com.hp.sync.common.model.DataHostDetails;
import com.hp.sync.datahost.DataHostQueryParams;
import com.hp.sync.exceptions.BadRequestException;
import com.hp.sync.exceptions.CoreConflictException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.exceptions.ObjectNotFoundException;
import com.hp.sync.exceptions.PostgresErrorCode;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds static methods only; a failed call leaves nothing behind but the exception.
 */
public final class DataHostDao {
    /**
     * Private so the class cannot be instantiated.
     */
    private DataHostDao() {
    }

    /**
     * Get the result list of DataHosts given a query param object.
     *
     * @param con         the connection
     * @param queryParams param object
     * @param authUserId  current user id
     * @return DataHost List
     */
    public static List<DataHost> retrieveDataHostListByParentId(Connection con, DataHostQueryParams queryParams, Id authUserId) throws SQLException {
        List<DataHost> protectedServers = new ArrayList<>();
        String spSql = "{call data_host_retrieve_by_parent_id(?,?,?,?,?,?,?,?) }";
        try (CallableStatement callableStatement = con.prepareCall(spSql)) {
            // The counter advances once per bind, so the order of the setter calls must match the
            // eight parameters of data_host_retrieve_by_parent_id exactly; inserting or reordering
            // a bind shifts every later argument.
            int paramCount = 1;

            callableStatement.setLong(paramCount++, authUserId.value());
            callableStatement.setLong(paramCount++, queryParams.getAncestorId().value());
            callableStatement.setBoolean(paramCount++, queryParams.getRecursive());
            callableStatement.setString(paramCount++, queryParams.getSort());
            callableStatement.setInt(paramCount++, queryParams.getLimit());
            callableStatement.setInt(paramCount++, queryParams.getSkip());
            callableStatement.setBoolean(paramCount++, queryParams.isOrder());
            // A null search and an empty search are both sent as SQL NULL, so the procedure cannot
            // tell them apart.
            if (queryParams.getSearch() != null && !queryParams.getSearch().isEmpty()) {
                callableStatement.setString(paramCount++, queryParams.getSearch());
            } else {
                callableStatement.setNull(paramCount++, Types.VARCHAR);
            }

            // The nested try-with-resources closes the result set before the statement; if no rows
            // come back, the method returns an empty list rather than null.
            try (ResultSet rs = callableStatement.executeQuery()) {
                while (rs.next()) {
                    DataHost protectedServer = rowToObject(rs);
                    protectedServers.add(protectedServer);
                }
                return protectedServers;
            }
        } catch (SQLException e) {
            // This catch covers failures from prepareCall and parameter binding as well as query
            // execution. A bad column reference, like any state not listed, is wrapped in
            // DataAccessException.
            switch (PostgresErrorCode.fromValue(e.getSQLState())) {
                case INVALID_COLUMN_REFERENCE:
                    throw new DataAccessException(e);
                // A missing or invalid parent node is reported as a bad request, with the ancestor
                // id's string form as the message argument.
                case NO_DATA:
                case NODE_VIOLATION:
                    throw new BadRequestException(CoreMessageCode.InvalidParent, new String[]{queryParams.getAncestorId().toString()});
                // An authorization failure is reported as "no such parent", so a parent the user
                // may not see looks the same as one that does not exist.
                case NOT_AUTHORIZED:
                    throw new ObjectNotFoundException(CoreMessageCode.NoSuchParent, new String[]{queryParams.getAncestorId().toString()});
                default:
                    throw new DataAccessException(e);
            }
        }
    }

    /**
     * result set to protectedServer object.
     *
     * @param rs result set
     * @return DataHost object
     */
    private static DataHost rowToObject(ResultSet rs) throws SQLException {

        // Reads only the row the cursor is on and does not advance it. getLong returns 0 for SQL
        // NULL, so a NULL id column produces Id(0) rather than a missing reference.
        UserObjectRef createdBy = new UserObjectRef.Builder()
                .id(new Id(rs.getLong("created_by_permanent_id")))
                .build();
        UserObjectRef modifiedBy = new UserObjectRef.Builder()
                .id(new Id(rs.getLong("modified_by_permanent_id")))
                .build();
        DataHostObjectRef dataHostObjectRef = new DataHostObjectRef.Builder()
                .id(new Id(rs.getLong("data_host_node_permanent_id")))
                .name(rs.getString("data_host_node_friendly_name"))
                .build();
        GroupObjectRef groupObjectRef = new GroupObjectRef.Builder()
                .id(new Id(rs.getLong("data_host_parent_node_permanent_id")))
                .name(rs.getString("data_host_parent_node_name"))
                .build();
        // The type column is converted with DataHostType.fromValue. The timestamps, including
        // sys_deleted_when, are copied as they are and may be null.
        return new DataHost.Builder()
                .dataHostId(new Id(rs.getLong("permanent_id")))
                .description(rs.getString("description"))
                .dataHostType(DataHostType.fromValue(rs.getInt("data_host_type")))
                .platformType(rs.getString("platform_type"))
                .fileSystemType(rs.getString("file_system_type"))
                .sysCreatedWhen(rs.getTimestamp("sys_created_when"))
                .sysModifiedWhen(rs.getTimestamp("sys_modified_when"))
                .sysDeletedWhen(rs.getTimestamp("sys_deleted_when"))
                .version(rs.getString("version"))
                .createdBy(createdBy)
                .modifiedBy(modifiedBy)
                .dataHostObjectRef(dataHostObjectRef)
                .groupObjectRef(groupObjectRef)
                .build();
    }

    /**
     * Create dataHost
     *
     * @param context   DbContext
     * @param con       connection
     * @param dataHost  DataHost
     * @param groupId   Group id
     * @param authUserId current user id
     * @return DataHost
     */
    public static DataHost create(DbContext context, Connection con, DataHost dataHost, Id groupId, Id authUserId) throws SQLException {
        // datahost_create takes nine positional arguments, bound below in the order id, device,
        // description, type, platform, file system, status, group, user.
        String spSql = "{call datahost_create(?,?,?,?,?,?,?,?,?) }";
        // Stays null, and is returned as null, if the procedure produces no row.
        DataHost addedDataHost = null;
        try (CallableStatement callableStatement = con.prepareCall(spSql)) {
            int paramCount = 1;
            // The new host's id is generated in Java before the call and passed as the first
            // argument, not assigned by the database.
            Id dataHostId = IdGenerator.newId();

            callableStatement.setLong(paramCount++, dataHostId.value());
            callableStatement.setLong(paramCount++, dataHost.getDeviceId().value());
            callableStatement.setString(paramCount++, dataHost.getDescription());
            callableStatement.setInt(paramCount++, dataHost.getDataHostType().getValue());
            callableStatement.setString(paramCount++, dataHost.getPlatformType());
            callableStatement.setString(paramCount++, dataHost.getFileSystemType());
            // Every host created here starts with the ACTIVE status, whatever status the incoming
            // DataHost carries.
            callableStatement.setInt(paramCount++, DataHostStatus.ACTIVE.getValue());
            callableStatement.setLong(paramCount++, groupId.value());
            callableStatement.setLong(paramCount++, authUserId.value());

            try (ResultSet rs = callableStatement.executeQuery()) {
                // Only the first returned row is mapped; any further rows are ignored.
                if (rs.next()) {
                    addedDataHost = rowToObject(rs);
                }
            } catch (SQLException e) {
                switch (PostgresErrorCode.fromValue(e.getSQLState())) {
                    case NODE_VIOLATION:
                        throw new CoreConflictException(CoreMessageCode.UnableAddDataHost);
                    // Unlike the read methods, an authorization failure on create becomes a
                    // BadRequestException rather than a not-found error.
                    case NOT_AUTHORIZED:
                        throw new BadRequestException(CoreMessageCode.NotAuthorized);
                    default:
                        throw new DataAccessException(e);
                }
            }
            return addedDataHost;
        }
    }

    /**
     * Retrieve data host details by host id
     *
     * @param con        connection
     * @param authUserId current user id
     * @param hostId     host id
     * @return DataHostDetails
     */
    public static DataHostDetails retrieveDataHostDetailsById(Connection con, Id authUserId, Id hostId) throws SQLException {
        // Stays null if the procedure returns no row.
        DataHostDetails dataHostDetails = null;
        String spsql = "{call data_host_details_retrieve_by_host_id(?,?) }";
        try (CallableStatement callableStatement = con.prepareCall(spsql)
        ) {
            callableStatement.setLong(1, authUserId.value());
            callableStatement.setLong(2, hostId.value());

            try (ResultSet rs = callableStatement.executeQuery()) {
                // Each row overwrites the previous result, so if the procedure returned several
                // rows the last one would win.
                while (rs.next()) {
                    dataHostDetails = rowsToDataHostDetails(rs);
                }
            }
            return dataHostDetails;
        } catch (SQLException e) {
            switch (PostgresErrorCode.fromValue(e.getSQLState())) {
                // A denied read is reported as not found, although it carries the NotAuthorized
                // message code.
                case NOT_AUTHORIZED:
                    throw new ObjectNotFoundException(CoreMessageCode.NotAuthorized);
                case SP_POLICY_VALIDATION_DATA_HOST_NOT_FOUND:
                    throw new ObjectNotFoundException(CoreMessageCode.DataHostNotFound, new String[]{hostId.toString()});
                default:
                    throw new DataAccessException(e);
            }
        }
    }

    /**
     * Retrieve the backup policies of a data host
     *
     * @param con        connection
     * @param authUserId current user id
     * @param dataHostId host id
     * @return ServerBackupPolicy List
     */
    public static List<ServerBackupPolicy> retrieveDataHostBackUpPoliciesByDataHostId(Connection con, Id authUserId, Id dataHostId) throws SQLException {
        List<ServerBackupPolicy> serverBackupPolicies = new ArrayList<>();
        String spSql = "{call server_backup_policy_config_retrieve_by_datahost(?, ?) }";
        try (CallableStatement callableStatement = con.prepareCall(spSql)
        ) {
            callableStatement.setLong(1, authUserId.value());
            callableStatement.setLong(2, dataHostId.value());

            // One policy is built per row; a host with no policies yields an empty list.
            try (ResultSet rs = callableStatement.executeQuery()) {
                while (rs.next()) {
                    ServerBackupPolicy serverBackupPolicy = rowToServerBackupPolicy(rs);
                    serverBackupPolicies.add(serverBackupPolicy);
                }
            }
            return serverBackupPolicies;
        } catch (SQLException e) {
            // Only a missing data host gets a specific exception; every other SQLState, including
            // authorization failures, becomes DataAccessException.
            switch (PostgresErrorCode.fromValue(e.getSQLState())) {
                case SP_POLICY_VALIDATION_DATA_HOST_NOT_FOUND:
                    throw new ObjectNotFoundException(CoreMessageCode.DataHostNotFound, new String[]{dataHostId.toString()});
                default:
                    throw new DataAccessException(e);
            }
        }
    }

    /**
     * result set to server backup policy object.
     *
     * @param rs result set
     * @return ServerBackUpPolicy object
     */
    private static ServerBackupPolicy rowToServerBackupPolicy(ResultSet rs) throws SQLException {
        // The status column is read as a long and narrowed to int before PolicyStatus.fromValue.
        ServerBackupPolicy.Builder builder = new ServerBackupPolicy.Builder()
                .policyId(new PolicyId(rs.getLong("policy_permanent_id")))
                .preBackupScript(rs.getString("pre_backup_command"))
                .postBackupScript(rs.getString("post_backup_command"))
                .name(rs.getString("policy_name"))
                .description(rs.getString("policy_description"))
                .status(PolicyStatus.fromValue((int) rs.getLong("policy_status_id")));
        // appliedTo always holds exactly one reference, named "this Policy", with its id taken
        // from policy_applies_to_id and its type POLICY.
        Set<PolicyObjectRef> appliedToItself = new HashSet<>();
        appliedToItself.add(new PolicyObjectRef.Builder()
                .id(new Id(rs.getLong("policy_applies_to_id")))
                .name("this Policy")
                .build());
        builder.appliedTo(appliedToItself)
                .appliedToType(EntityType.POLICY);

        //schedule
        long schedulePermanentId = rs.getLong("schedule_permanent_id");
        // wasNull must be checked immediately after getLong, because getLong returns 0 for SQL
        // NULL; when the column is NULL the schedule reference is left unset instead of pointing
        // at id 0.
        if (!rs.wasNull()) {
            ScheduleObjectRef scheduleObjectRef = new ScheduleObjectRef.Builder()
                    .id(new Id(schedulePermanentId))
                    .name(rs.getString("schedule_name"))
                    .build();
            builder.scheduleObjectRef(scheduleObjectRef);
        }

        //retention
        long retentionPermanentId = rs.getLong("retention_permanent_id");
        // The retention reference uses the same read-then-wasNull pattern; with no retention, none
        // is set.
        if (!rs.wasNull()) {
            PolicyObjectRef retentionObjectRef = new PolicyObjectRef.Builder()
                    .id(new Id(retentionPermanentId))
                    .name(rs.getString("retention_name"))
                    .build();
            builder.retentionObjectRef(retentionObjectRef);
        }

        //data host
        long dataHostPermanentId = rs.getLong("data_host_permanent_id");
        // With no data host id in the row, no data host reference is attached.
        if (!rs.wasNull()) {
            DataHostObjectRef dataHostObjectRef = new DataHostObjectRef.Builder()
                    .id(new Id(dataHostPermanentId))
                    .name(rs.getString("data_host_name"))
                    .build();
            builder.dataHostObjectRef(dataHostObjectRef);
        }

        //parent policy
        long parentPolicyId = rs.getLong("parent_policy_id");
        // The parent policy id is set only when the row has one.
        if (!rs.wasNull()) {
            builder.parentPolicyId(new PolicyId(parentPolicyId));
        }

        //rev
        long revId = rs.getLong("rev_id");
        // The revision id follows the same rule and is omitted when NULL.
        if (!rs.wasNull()) {
            builder.revId(new RevId(revId));
        }

        //locality id
        Object localityIdValue = rs.getObject("locality_id");
        // The locality is read as a generic object and parsed from its string form, so any column
        // type whose toString is accepted by LocalityId.fromString will work.
        if (!rs.wasNull()) {
            builder.localityId(LocalityId.fromString(localityIdValue.toString()));
        }

        //workspace id
        long workspaceId = rs.getLong("workspace_id");
        // A NULL workspace_id leaves the workspace unset rather than Id(0).
        if (!rs.wasNull()) {
            builder.workspaceId(new Id(workspaceId));
        }

        // getBoolean returns false for SQL NULL, so a policy with no disable value reads as
        // enabled.
        builder.isDisabled(rs.getBoolean("disable"));

        return builder.build();
    }


    /**
     * response builder for get dataHost details
     *
     * @param rs result set
     * @return DataHostDetails
     */
    private static DataHostDetails rowsToDataHostDetails(ResultSet rs) throws SQLException {
        // Unlike rowToObject, this group reference is explicitly typed GROUP.
        GroupObjectRef groupObjectRef = new GroupObjectRef.Builder()
                .id(new Id(rs.getLong("data_host_group_id")))
                .name(rs.getString("data_host_group_name"))
                .type(EntityType.GROUP)
                .build();

        // Only a subset of DataHost fields is filled here; data host type and deletion time are
        // not read from this result set.
        DataHost dataHost = new DataHost.Builder()
                .dataHostId(new Id(rs.getLong("data_host_id")))
                .description(rs.getString("data_host_description"))
                .platformType(rs.getString("data_host_platform_type"))
                .fileSystemType(rs.getString("file_system_type"))
                .sysCreatedWhen(rs.getTimestamp("sys_created_when"))
                .sysModifiedWhen(rs.getTimestamp("sys_modified_when"))
                .version(rs.getString("data_host_version"))
                .groupObjectRef(groupObjectRef)
                .build();

        // The operating system and agent columns are read by their mixed-case names, which must
        // match the procedure's output column labels.
        Device device = new Device.Builder()
                .deviceId(new Id(rs.getLong("device_id")))
                .name(rs.getString("device_name"))
                .operatingSystemName(rs.getString("operatingSystemName"))
                .operatingSystemVersion(rs.getString("operatingSystemVersion"))
                .agentVersion(rs.getString("agentVersion"))
                .build();

        // The collector user id comes from the device's parent id. A NULL there becomes Id(0),
        // because getLong returns 0.
        return new DataHostDetails.Builder()
                .dataHost(dataHost)
                .device(device)
                .collectorUserId(new Id(rs.getLong("device_parent_permanent_id")))
                .build();
    }


    /**
     * Retrieve the group hierarchy above a data host group, top level first
     *
     * @param con        connection
     * @param authUserId current user id
     * @param groupId    group id
     * @return BaseObjectRef List
     */
    public static List<BaseObjectRef> retrieveDataHostHierarchyByGroupId(Connection con, Id authUserId, Id groupId) throws SQLException {
        // The path lookup always asks for three levels, includes the customer level and passes
        // false for descending order.
        int levelsOfHierarchy = 3;
        boolean includeCustomer = true;
        boolean descOrder = false;
        List<BaseObjectRef> hierarchyList = new ArrayList<>();
        String spsql = "{call get_group_path(?,?,?,?,?) }";
        try (CallableStatement callableStatement = con.prepareCall(spsql)) {
            callableStatement.setLong(1, authUserId.value());
            callableStatement.setLong(2, groupId.value());
            callableStatement.setInt(3, levelsOfHierarchy);
            callableStatement.setBoolean(4, includeCustomer);
            callableStatement.setBoolean(5, descOrder);
            try (ResultSet rs = callableStatement.executeQuery()) {
                while (rs.next()) {
                    BaseObjectRef hierarchyNode = rowToDataHostHierarchy(rs);
                    hierarchyList.add(hierarchyNode);
                }
                // The list is reversed in place after all rows are read, so rows returned as A, B,
                // C are handed back as C, B, A. An empty result stays an empty list.
                Collections.reverse(hierarchyList);
            }
            return hierarchyList;
        } catch (SQLException e) {
            // An unknown group maps to ObjectNotFoundException carrying the group id; every other
            // SQLState is wrapped.
            switch (PostgresErrorCode.fromValue(e.getSQLState())) {
                case NO_SUCH_GROUP:
                    throw new ObjectNotFoundException(CoreMessageCode.NoSuchGroup, new String[]{groupId.toString()});
                default:
                    throw new DataAccessException(e);
            }
        }
    }

    /**
     * Each path entry keeps its node type from nodetype_id through EntityType.fromValue, so a
     * single list can mix entity types such as groups and the customer level.
     */
    private static BaseObjectRef rowToDataHostHierarchy(ResultSet rs) throws SQLException {
        return new BaseObjectRef.Builder()
                .id(new Id(rs.getLong("permanent_id")))
                .name(rs.getString("name"))
                .type(EntityType.fromValue(rs.getInt("nodetype_id")))
                .build();
    }


}
