/*
 * Moves customer, organization, feature, schedule and CMK service-property records between model
 * objects and stored procedures, over a JDBC Connection the caller supplies. Each public static
 * method builds a {call ...} statement, binds its arguments by position, runs it, and turns the
 * returned rows into objects through the private row mappers. Any SQLException is converted by its
 * SQLState, through PostgresErrorCode, into a domain exception such as ObjectNotFoundException,
 * CoreConflictException or DataAccessException. The class keeps no fields, so nothing is shared
 * between calls. Statements and result sets are closed by try-with-resources, while the connection
 * and its transaction remain with the caller.
 */
package com.hp.sync.customer.v2.dataaccess;

import com.google.common.collect.Lists;
import com.hp.cmx.model.metadata.CMKServiceProperties;
import com.hp.cmx.model.metadata.EntityType;
import com.hp.cmx.model.metadata.Feature;
import com.hp.sync.common.model.FeatureType;
import com.hp.cmx.model.metadata.GroupObjectRef;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.ProductType;
import com.hp.cmx.model.metadata.RoleObjectRef;
import com.hp.cmx.model.metadata.Schedule;
import com.hp.cmx.model.metadata.ScheduleItem;
import com.hp.cmx.model.metadata.UserObjectRef;
import com.hp.sync.common.db.DbContext;
import com.hp.sync.common.model.CustomerStatus;
import com.hp.sync.common.model.Organization;
import com.hp.sync.common.model.OrganizationStatus;
import com.hp.sync.common.model.v2.Customer;
import com.hp.sync.crypto.CryptoKeyStack;
import com.hp.sync.crypto.CryptoMEK;
import com.hp.sync.crypto.WrappedKey;
import com.hp.sync.customer.v2.search.CustomerQueryParams;
import com.hp.sync.exceptions.AccessForbiddenException;
import com.hp.sync.exceptions.BadRequestException;
import com.hp.sync.exceptions.CoreConflictException;
import com.hp.sync.exceptions.CoreException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.exceptions.ObjectNotFoundException;
import com.hp.sync.exceptions.PostgresErrorCode;
import com.hp.sync.exceptions.StaleObjectStateException;
import com.hp.sync.util.JsonSerializer;

import java.io.IOException;
import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * The Customer sql access class.
 **/
public final class CustomerDao {

    /**
     * The only constructor is private, so the class is used only through its static methods and
     * never instantiated from outside.
     */
    private CustomerDao() {

    }

    /**
     * creates Customer object from a resultset row.
     *
     * @param rs the result set.
     * @return the Customer object
     **/
    private static Customer rowToObject(ResultSet rs) throws SQLException {
        // Columns are read by label, so every procedure whose rows pass through here must return
        // all of these names. The default group takes its id and name from the same row, and
        // getLong gives 0 for a SQL NULL GROUP_DEFAULT_ID, so a missing group becomes Id(0) rather
        // than null.
        GroupObjectRef defaultGroup = new GroupObjectRef.Builder()
                .id(new Id(rs.getLong("GROUP_DEFAULT_ID")))
                .name(rs.getString("GROUP_NAME"))
                .build();

        // A NULL CUSTOMER_KEY leaves customerKey null and sets hasCustomerKey to false. Otherwise
        // a key stack labelled with MEK_ID is built with the stored wrapped bytes pushed on top.
        // create and update read that top entry back through peekKey(), so the pushed key is the
        // one that round-trips.
        byte[] customerKeyData = rs.getBytes("CUSTOMER_KEY");
        CryptoKeyStack customerKey = null;
        boolean hasCustomerKey;
        if (customerKeyData != null) {
            customerKey = new CryptoKeyStack(rs.getString("MEK_ID"))
                    .pushWrapped(new WrappedKey(customerKeyData));
            hasCustomerKey = true;
        } else {
            hasCustomerKey = false;
        }

        // The primitive getters turn SQL NULL into 0 or false, so a NULL USER_LIMIT,
        // IDENTITY_PROVIDER_ID or PARENT_PERMANENT_ID reads as 0, and a NULL
        // USER_LIMIT_WARNING_ENABLE reads as false. VERSION is kept as a string because update
        // sends it back unchanged, and update turns EXCLUSION_VIOLATION into
        // StaleObjectStateException.
        Customer customer = new Customer.Builder()
                .customerId(new Id(rs.getLong("PERMANENT_ID")))
                .customerKey(customerKey)
                .hasCustomerKey(hasCustomerKey)
                .name(rs.getString("NAME"))
                .defaultGroup(defaultGroup)
                .status(CustomerStatus.fromValue(rs.getInt("STATUS")))
                .sysCreatedWhen(rs.getTimestamp("SYSCREATEDWHEN"))
                .sysModifiedWhen(rs.getTimestamp("SYSMODIFIEDWHEN"))
                .version(rs.getString("VERSION"))
                .identityProviderId(rs.getInt("IDENTITY_PROVIDER_ID"))
                .customerDn(rs.getString("CUSTOMER_DN"))
                .webUrlSuffix(rs.getString("WEB_URL_SUFFIX"))
                .nodePath(rs.getString("NODE_PATH_ID"))
                .modifiedBy(rs.getString("MODIFIEDBY"))
                .parentId(new Id(rs.getLong("PARENT_PERMANENT_ID")))
                .userLimit(rs.getLong("USER_LIMIT"))
                .userLimitWarningEnable(rs.getBoolean("USER_LIMIT_WARNING_ENABLE"))
                .build();
        return customer;
    }

    /**
     * creates CMX v2 Schedule object from a result set row.
     *
     * @param rs         the result set
     * @param context    The database context
     * @param con        The connection
     * @param authUserId the authorized user id
     * @return the schedule object
     **/

    private static Schedule rowToObjectForSchedule(
            ResultSet rs, DbContext context, Connection con, Id authUserId) throws SQLException {

        // Creator and modifier are each built from their own group of columns: permanent id, three
        // name parts joined by fullFormedName, role id and role name. A NULL role or user id
        // column becomes Id(0) because getLong returns 0 for NULL. The context, con and authUserId
        // arguments are not read in this method.
        Schedule.Builder builder = new Schedule.Builder()
                .scheduleId(new Id(rs.getLong("PERMANENT_ID")))
                .name(rs.getString("NAME"))
                .createdDate(rs.getTimestamp("SYS_CREATED_WHEN"))
                .modifiedDate(rs.getTimestamp("SYS_MODIFIED_WHEN"))
                .createdBy(formUserInformation(
                        new Id(rs.getLong("CREATED_BY_PERMANENT_ID")),
                        fullFormedName(rs.getString("CREATED_BY_FIRST_NAME"),
                                rs.getString("CREATED_BY_MIDDLE_NAME"),
                                rs.getString("CREATED_BY_LAST_NAME")),
                        new Id(rs.getLong("CREATED_BY_ROLE_ID")),
                        rs.getString("CREATED_BY_ROLE_NAME")))
                .modifiedBy(formUserInformation(
                        new Id(rs.getLong("MODIFIED_BY_PERMANENT_ID")),
                        fullFormedName(rs.getString("MODIFIED_BY_FIRST_NAME"),
                                rs.getString("MODIFIED_BY_MIDDLE_NAME"),
                                rs.getString("MODIFIED_BY_LAST_NAME")),
                        new Id(rs.getLong("MODIFIED_BY_ROLE_ID")),
                        rs.getString("MODIFIED_BY_ROLE_NAME")));

        // wasNull refers to the column read just before it, so it must come straight after
        // getString("DESCRIPTION"). On NULL the builder's description is left unset rather than
        // set explicitly.
        String description = rs.getString("DESCRIPTION");
        if (!rs.wasNull()) {
            builder.description(description);
        }

        return builder.build();
    }

    /**
     * Gets UserObjectRef from its related id, name and role.
     *
     * @param id             the id
     * @param name           the name
     * @param roleId         the role id
     * @param roleObjectName the role name
     * @return the UserObjectRef
     **/
    private static UserObjectRef formUserInformation(
            Id id, String name, Id roleId, String roleObjectName) throws SQLException {
        // Wraps the role id and name in a RoleObjectRef and nests it inside the returned
        // UserObjectRef, so each schedule user reference carries its role with it.
        return new UserObjectRef.Builder()
                .id(id)
                .name(name)
                .role(new RoleObjectRef.Builder()
                        .id(roleId)
                        .name(roleObjectName)
                        .build())
                .build();
    }

    /**
     * Gets full name from first name, middle name and last name.
     *
     * @param firstName  the first name
     * @param middleName string the middle name
     * @param lastName   the last name
     * @return the full name
     **/

    private static String fullFormedName(String firstName, String middleName, String lastName) {
        // Each non-null part is followed by one space, except the last name. For example ("A",
        // null, "C") gives "A C" and ("A", "B", null) gives "A B " with a trailing space. All
        // three null gives an empty string, never null.
        return ((firstName == null ? "" : firstName + " ")
                + (middleName == null ? "" : middleName + " ")
                + (lastName == null ? "" : lastName));
    }

    /**
     * creates CMX v2 ScheduleItem item object from a result set row.
     *
     * @param rs The result set
     * @return the schedule item object
     **/
    private static ScheduleItem rowToObjectForScheduleItem(ResultSet rs) throws SQLException {
        // In this result PERMANENT_ID is the owning schedule's id, and SCHEDULE_ITEM_ID identifies
        // the item itself. The timestamp labels have no underscores here, unlike SYS_CREATED_WHEN
        // in the schedule rows.
        ScheduleItem.Builder builder = new ScheduleItem.Builder()
                .scheduleId(new Id(rs.getLong("PERMANENT_ID")))
                .scheduleItemId(new Id(rs.getLong("SCHEDULE_ITEM_ID")))
                .createdDate(rs.getTimestamp("SYSCREATEDWHEN"))
                .modifiedDate(rs.getTimestamp("SYSMODIFIEDWHEN"));

        // Each optional text column is checked with wasNull right after its own read, so a NULL
        // leaves the matching builder field unset.
        String cronString = rs.getString("CRON_ENCODING");
        if (!rs.wasNull()) {
            builder.cronExpression(cronString);
        }

        String name = rs.getString("NAME");
        if (!rs.wasNull()) {
            builder.name(name);
        }

        // JSON_ENCODING holds a serialized ScheduleItem. Only its recurrence, date range, disabled
        // flag and creator and modifier fields are copied into the builder, while the ids and
        // timestamps set from columns above are kept. createdBy and modifiedBy therefore come from
        // the JSON, not from any column.
        String jsonScheduleItemString = rs.getString("JSON_ENCODING");
        if (!rs.wasNull()) {
            try {
                ScheduleItem jsonScheduleItem =
                        JsonSerializer.deserialize(jsonScheduleItemString, ScheduleItem.class);
                builder
                        .recurrenceType(jsonScheduleItem.getRecurrenceType())
                        .daysOfWeek(jsonScheduleItem.getDaysOfWeek())
                        .everyNth(jsonScheduleItem.getEveryNth())
                        .startRecurTime(jsonScheduleItem.getStartRecurTime())
                        .endRecurTime(jsonScheduleItem.getEndRecurTime())
                        .startDate(jsonScheduleItem.getStartDate())
                        .endDate(jsonScheduleItem.getEndDate())
                        .disabled(jsonScheduleItem.getDisabled())
                        .modifiedBy(jsonScheduleItem.getModifiedBy())
                        .createdBy(jsonScheduleItem.getCreatedBy());
            } catch (IOException e) {
                // An unreadable JSON document becomes a CoreException with JSONSerializationError.
                // This is not an SQLException, so the SQL-state catch blocks of the calling
                // retrieval methods let it pass through unchanged.
                throw new CoreException(CoreMessageCode.JSONSerializationError);
            }
        }

        return builder.build();
    }

    /**
     * Creates a customer object.
     *
     * @param context     db context
     * @param con         connection
     * @param customer    the customer we are creating
     * @param createdById the user id who is creating this object.
     * @return the newly created Customer object
     */
    public static Customer create(DbContext context, Connection con,
                                  Customer customer, Id createdById) {
        // paramCount goes up by one on each set call, so the fifteen set calls below must stay in
        // the procedure's order: id, key bytes, MEK generation, MEK id, name, web URL suffix,
        // status, identity provider, default group, parent, DN, creator twice, user limit and
        // warning flag.
        final String spSql = "{call customer_create(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
        Customer storedCustomer = null;
        try (CallableStatement callableStatement = con.prepareCall(spSql)) {
            int paramCount = 1;
            callableStatement.setLong(paramCount++, customer.getCustomerId().value());
            // With no key stack, both the key bytes and the MEK id are bound as NULL, but the
            // current MEK generation is still bound between them.
            if (customer.getCustomerKey() != null) {
                callableStatement.setBytes(paramCount++, customer.getCustomerKey().peekKey().getKeyData());
            } else {
                callableStatement.setBytes(paramCount++, null);
            }

            // Always the generation reported by CryptoMEK at the time of the call, whether or not
            // the customer carries a key.
            callableStatement.setInt(paramCount++, CryptoMEK.getMEKGeneration());

            if (customer.getCustomerKey() != null) {
                callableStatement.setString(paramCount++, customer.getCustomerKey().getMekId());
            } else {
                callableStatement.setString(paramCount++, null);
            }

            // StringUtils.trim strips surrounding whitespace and returns null for null, so " x "
            // is stored as "x" and a null name stays NULL.
            callableStatement.setString(paramCount++, StringUtils.trim(customer.getName()));
            callableStatement.setString(paramCount++, StringUtils.trim(customer.getWebUrlSuffix()));

            // The status is always ACTIVE here, whatever customer.getStatus() holds, and it is
            // taken from the metadata CustomerStatus enum rather than the model enum that
            // rowToObject uses.
            callableStatement.setInt(paramCount++, com.hp.cmx.model.metadata.CustomerStatus.ACTIVE.getValue());
            callableStatement.setInt(paramCount++, customer.getIdentityProviderId());

            // Default group, parent id and createdById must all be non-null, because their value()
            // calls run before the procedure is invoked.
            callableStatement.setLong(paramCount++, customer.getDefaultGroup().getId().value());
            callableStatement.setLong(paramCount++, customer.getParentId().value());
            callableStatement.setString(paramCount++, customer.getCustomerDn());
            // The same creator id fills both positions 12 and 13.
            callableStatement.setLong(paramCount++, createdById.value());
            callableStatement.setLong(paramCount++, createdById.value());

            // Null and zero both bind as 0. For example, a limit of null gives 0, 0 gives 0, and
            // 50 gives 50.
            if (customer.getUserLimit() != null && customer.getUserLimit() != 0) {
                callableStatement.setLong(paramCount++, customer.getUserLimit());
            } else {
                callableStatement.setLong(paramCount++, 0);
            }

            // A missing warning flag binds as false, matching what rowToObject reads for a NULL
            // column.
            if (customer.getUserLimitWarningEnable() == null) {
                callableStatement.setBoolean(paramCount++, Boolean.FALSE);
            } else {
                callableStatement.setBoolean(paramCount++, customer.getUserLimitWarningEnable());
            }

            // The stored row is mapped back so the caller gets database-assigned values such as
            // timestamps and version. If the procedure returns no row, the method returns null.
            try (ResultSet rs = callableStatement.executeQuery()) {
                if (rs.next()) {
                    storedCustomer = rowToObject(rs);
                }
            }
        } catch (SQLException e) {
            // UNIQUE_VIOLATION is reported as a name conflict carrying the submitted name,
            // NOT_AUTHORIZED as a bad-request InvalidParent carrying the parent id, and
            // NODE_VIOLATION as UnableAddCustomer. Any other SQL state is wrapped in
            // DataAccessException with the original exception.
            switch (PostgresErrorCode.fromValue(e.getSQLState())) {
                case UNIQUE_VIOLATION:
                    throw new CoreConflictException(CoreMessageCode.CustomerNameConflict,
                            new String[]{customer.getName()});
                case NOT_AUTHORIZED:
                    throw new BadRequestException(CoreMessageCode.InvalidParent,
                            new String[]{customer.getParentId().toString()});
                case NODE_VIOLATION:
                    throw new CoreConflictException(CoreMessageCode.UnableAddCustomer);
                default:
                    throw new DataAccessException(e);
            }
        }

        return storedCustomer;
    }

    /**
     * Gets customer by customer id.
     *
     * @param context     db context
     * @param con         connection
     * @param customerId  The customer id
     * @param requestedBy the user id who is requesting this object
     * @return the customer object
     **/
    public static Customer retrieveByCustomerId(DbContext context, Connection con,
                                                Id customerId, Id requestedBy) {
        // Binds customer id then requester id, and maps the first row without testing what
        // rs.next() returned. NOT_AUTHORIZED and NO_DATA both become the same NoSuchCustomer
        // exception, so a caller cannot tell a customer it may not see from one that does not
        // exist.
        final String spSql = "{call customer_retrieve_by_permanent_id(?,?) }";
        Customer retrievedCustomer = null;
        try (CallableStatement callableStatement = con.prepareCall(spSql)) {
            int paramCount = 1;
            callableStatement.setLong(paramCount++, customerId.value());
            callableStatement.setLong(paramCount++, requestedBy.value());
            try (ResultSet rs = callableStatement.executeQuery()) {
                rs.next();
                retrievedCustomer = rowToObject(rs);
            }
        } catch (SQLException e) {
            switch (PostgresErrorCode.fromValue(e.getSQLState())) {
                case NOT_AUTHORIZED:
                    throw new ObjectNotFoundException(CoreMessageCode.NoSuchCustomer,
                            new String[]{customerId.toString()});
                case NO_DATA:
                    throw new ObjectNotFoundException(CoreMessageCode.NoSuchCustomer, new String[]{customerId.toString()});
                default:
                    throw new DataAccessException(e);
            }
        }
        return retrievedCustomer;
    }

    /**
     * Gets customers by enabled feature.
     *
     * @param context dbContext
     * @param con     Connection
     * @param feature the feature type
     * @return a list of customer objects that have the feature enabled.
     **/
    public static List<Customer> retrieveByEnabledFeature(
            DbContext context, Connection con, FeatureType feature) {
        // The feature's numeric value is bound as a long. Every returned row goes through
        // rowToObject, so no matching customers gives an empty list, and every SQL error, whatever
        // its state, becomes DataAccessException.
        final String spSql = "{call customer_retrieve_by_enabled_feature(?) }";
        List<Customer> retrievedCustomers = Lists.newArrayList();

        try (CallableStatement callableStatement = con.prepareCall(spSql)) {
            callableStatement.setLong(1, feature.getValue());

            try (ResultSet rs = callableStatement.executeQuery()) {
                while (rs.next()) {
                    retrievedCustomers.add(rowToObject(rs));
                }
            }
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
        return retrievedCustomers;
    }

    /**
     * Updates one Customer object.
     *
     * @param context            db context
     * @param con                connection
     * @param customerInputParam the customer id, name, default group id are expected
     * @param modifiedBy         the user id who is modifying this object
     * @return updated Customer object
     */
    public static Customer update(DbContext context, Connection con,
                                  Customer customerInputParam, Id modifiedBy) {

        // Ten positional parameters in this order: id, trimmed name, default group, status,
        // version, modifier, key bytes, MEK id, user limit and warning flag. Unlike create there
        // is no MEK generation, and status comes from the input, so getStatus() must be non-null.
        final String spSql = "{call customer_update(?,?,?,?,?,?,?,?,?,?) }";
        Customer updatedCustomer = null;
        try (CallableStatement callableStatement = con.prepareCall(spSql)) {
            int paramCount = 1;
            callableStatement.setLong(paramCount++, customerInputParam.getCustomerId().value());
            callableStatement.setString(paramCount++, StringUtils.trim(customerInputParam.getName()));
            // A null default group is sent as a typed BIGINT NULL instead of failing as it would
            // in create.
            if (customerInputParam.getDefaultGroup() == null) {
                callableStatement.setNull(paramCount++, Types.BIGINT);
            } else {
                callableStatement.setLong(paramCount++, customerInputParam.getDefaultGroup().getId().value());
            }

            callableStatement.setInt(paramCount++, customerInputParam.getStatus().getValue());
            callableStatement.setString(paramCount++, customerInputParam.getVersion());
            callableStatement.setLong(paramCount++, modifiedBy.value());
            // Key bytes and MEK id are bound together only when there is a stack with a top entry.
            // A null stack or an empty stack sends NULL for both.
            CryptoKeyStack customerKey = customerInputParam.getCustomerKey();
            if (customerKey != null && customerKey.peekKey() != null) {
                callableStatement.setBytes(paramCount++, customerKey.peekKey().getKeyData());
                callableStatement.setString(paramCount++, customerKey.getMekId());
            } else {
                callableStatement.setBytes(paramCount++, null);
                callableStatement.setString(paramCount++, null);
            }
            // Same rule as in create: a null or zero limit binds as 0, and a null warning flag
            // binds as false.
            if (customerInputParam.getUserLimit() != null && customerInputParam.getUserLimit() != 0) {
                callableStatement.setLong(paramCount++, customerInputParam.getUserLimit());
            } else {
                callableStatement.setLong(paramCount++, 0);
            }
            if (customerInputParam.getUserLimitWarningEnable() == null) {
                callableStatement.setBoolean(paramCount++, Boolean.FALSE);
            } else {
                callableStatement.setBoolean(paramCount++, customerInputParam.getUserLimitWarningEnable());
            }

            // As in create, a missing result row leaves the return value null instead of raising
            // an error.
            try (ResultSet rs = callableStatement.executeQuery()) {
                if (rs.next()) {
                    updatedCustomer = rowToObject(rs);
                }
            }
        } catch (SQLException e) {
            // NOT_AUTHORIZED becomes AccessForbiddenException here, not a bad request as in
            // create. A version mismatch reported as EXCLUSION_VIOLATION becomes
            // StaleObjectStateException. RECIPROCITY_VIOLATION reports both the customer id and
            // the default group id, and reads the group from the input to do so.
            switch (PostgresErrorCode.fromValue(e.getSQLState())) {
                case UNIQUE_VIOLATION:
                    throw new CoreConflictException(CoreMessageCode.CustomerNameConflict,
                            new String[]{customerInputParam.getName()});
                case NOT_AUTHORIZED:
                    throw new AccessForbiddenException();
                case NO_DATA:
                    throw new ObjectNotFoundException(CoreMessageCode.NoSuchCustomer, new String[]{customerInputParam.getCustomerId().toString()});
                case EXCLUSION_VIOLATION:
                    throw new StaleObjectStateException();
                case RECIPROCITY_VIOLATION:
                    throw new CoreConflictException(CoreMessageCode.UnRelatedCustomerGroup,
                            new String[]{customerInputParam.getCustomerId().toString(), customerInputParam.getDefaultGroup().getId().toString()});

                default:
                    throw new DataAccessException(e);
            }
        }
        return updatedCustomer;
    }

    /**
     * Deletes one customer by customer id.
     *
     * @param context            db context
     * @param con                connection
     * @param customerId         Customer Id
     * @param autoExecutingUserId login user id
     */
    public static Customer delete(DbContext context, Connection con, Id customerId, Id autoExecutingUserId) {
        // Uses execute() because no rows are read back. On success the method always returns null.
        final String spSql = "{call customer_delete(?, ?) }";
        try (CallableStatement callableStatement = con.prepareCall(spSql)) {
            callableStatement.setLong(1, customerId.value());
            callableStatement.setLong(2, autoExecutingUserId.value());
            callableStatement.execute();
            return null;
        } catch (SQLException e) {
            // FOREIGN_KEY_VIOLATION and NODE_VIOLATION both become UnableDeleteCustomer. NO_DATA
            // is swallowed, so deleting an absent customer succeeds quietly. NOT_AUTHORIZED
            // becomes AccessForbiddenException.
            switch (PostgresErrorCode.fromValue(e.getSQLState())) {
                case FOREIGN_KEY_VIOLATION:
                    throw new CoreConflictException(CoreMessageCode.UnableDeleteCustomer);
                case NO_DATA:
                      /*no exception is thrown*/
                    break;
                case NOT_AUTHORIZED:
                    throw new AccessForbiddenException();
                case NODE_VIOLATION:
                    throw new CoreConflictException(CoreMessageCode.UnableDeleteCustomer);
                default:
                    throw new DataAccessException(e);
            }
        }
        // only reached when NO_DATA was reported.
        return null;
    }

    /**
     * Gets customer by customer name.
     *
     * @param context      db context
     * @param con          Connection
     * @param customerName customer name to search for
     * @param requestedBy  the user id who is requesting this object
     * @param customerId   the customer id to whom we are looking for children
     * @param parentId     the parent id of the customer we want to look into
     **/
    public static Customer retrieveByCustomerName(DbContext context, Connection con,
                                                  String customerName, Id requestedBy,
                                                  Id customerId, Id parentId) {
        // Bound in the order name, requester, customer id, parent id, so all three Ids must be
        // non-null. NO_DATA is swallowed and the method returns null. NOT_AUTHORIZED reports the
        // customer id, not the searched name. INVALID_COLUMN_REFERENCE is handled the same way as
        // the default case.
        final String spSql = "{call customer_fetch_by_name(?,?,?,?) }";
        Customer retrievedCustomer = null;
        try (CallableStatement callableStatement = con.prepareCall(spSql)) {
            int paramCount = 1;
            callableStatement.setString(paramCount++, customerName);
            callableStatement.setLong(paramCount++, requestedBy.value());
            callableStatement.setLong(paramCount++, customerId.value());
            callableStatement.setLong(paramCount++, parentId.value());
            try (ResultSet rs = callableStatement.executeQuery()) {
                rs.next();
                retrievedCustomer = rowToObject(rs);
            }
        } catch (SQLException e) {
            switch (PostgresErrorCode.fromValue(e.getSQLState())) {
                case NOT_AUTHORIZED:
                    throw new ObjectNotFoundException(CoreMessageCode.NoSuchCustomer,
                            new String[]{customerId.toString()});
                case NO_DATA:
                    /*no exception is thrown*/
                    break;
                case INVALID_COLUMN_REFERENCE:
                default:
                    throw new DataAccessException(e);
            }
        }
        return retrievedCustomer;
    }


    /**
     * Search customer by name.
     *
     * @param context     db context
     * @param con         Connection
     * @param params      for search
     * @param requestedBy the user id who is requesting this object
     * @param parentId    the required parentId for the customer
     **/
    public static List<Customer> search(DbContext context, Connection con,
                                        CustomerQueryParams params, Id requestedBy, Id parentId) throws SQLException {
        // Eight positional parameters in this order: name, sort key, realm id array, limit, skip,
        // boolean order flag, requester and optional parent. Rows are mapped in the order the
        // procedure returns them. An empty result gives an empty list.
        List<Customer> customers = new ArrayList<>();
        final String spSql = "{call customer_retrieve_by_name(?,?,?,?,?,?,?,?) }";
        try (CallableStatement callableStatement = con.prepareCall(spSql)) {
            // The realm list is sent as a SQL bigint array, so getRealms() must be non-null.
            // createArrayOf runs inside the try, so its failures are also turned into
            // DataAccessException despite the method's throws clause.
            Array array = con.createArrayOf("bigint", params.getRealms().toArray());
            int paramCount = 1;
            callableStatement.setString(paramCount++, params.getName());
            callableStatement.setString(paramCount++, params.getSort());
            callableStatement.setArray(paramCount++, array);
            callableStatement.setInt(paramCount++, params.getLimit());
            callableStatement.setInt(paramCount++, params.getSkip());
            callableStatement.setBoolean(paramCount++, params.getOrder());
            callableStatement.setLong(paramCount++, requestedBy.value());

            // With no parent filter the position still has to be filled, so a typed BIGINT NULL is
            // bound.
            if (parentId != null) {
                callableStatement.setLong(paramCount++, parentId.value());
            } else {
                callableStatement.setNull(paramCount++, Types.BIGINT);
            }


            try (ResultSet rs = callableStatement.executeQuery()) {
                while (rs.next()) {
                    customers.add(rowToObject(rs));
                }
            }
        } catch (SQLException e) {
            // Every SQL state, including the one named case, ends in DataAccessException.
            switch (PostgresErrorCode.fromValue(e.getSQLState())) {
                case INVALID_COLUMN_REFERENCE:
                default:
                    throw new DataAccessException(e);
            }
        }
        return customers;
    }

    /**
     * creates Organization object from a resultSet row.
     *
     * @param rs the result set
     * @return the Organization object
     **/
    private static Organization rowToOrganization(ResultSet rs) throws SQLException {
        // The default group here carries only its id, not a name. The key stack is labelled with
        // KEY_GENERATION turned into a string, where customers use MEK_ID, and ORGANIZATION_KEY is
        // wrapped and pushed with no null check.
        GroupObjectRef defaultGroup = new GroupObjectRef.Builder()
                .id(new Id(rs.getLong("GROUP_DEFAULT_ID")))
                .build();
        return new Organization.Builder()
                .organizationId(new Id(rs.getLong("PERMANENT_ID")))
                .organizationKey(new CryptoKeyStack(String.valueOf(rs.getInt("KEY_GENERATION")))
                        .pushWrapped(new WrappedKey(rs.getBytes("ORGANIZATION_KEY"))))
                .name(rs.getString("NAME"))
                .defaultGroup(defaultGroup)
                .status(OrganizationStatus.fromValue(rs.getInt("STATUS")))
                .sysCreatedWhen(rs.getTimestamp("SYSCREATEDWHEN"))
                .sysModifiedWhen(rs.getTimestamp("SYSMODIFIEDWHEN"))
                .version(rs.getString("VERSION"))
                .identityProviderId(rs.getInt("IDENTITY_PROVIDER_ID"))
                .organizationDn(rs.getString("ORGANIZATION_DN"))
                .type(EntityType.fromValue(rs.getInt("ORGANIZATION_TYPE")))
                .build();
    }

    /**
     * Gets Organization by organization id.
     *
     * @param context     db context
     * @param con         the connection
     * @param realmId     the organization id
     * @param requestedBy the requesting user id
     * @return the Organization
     */
    public static Organization retrieveOrganizationByRealmId(DbContext context, Connection con,
                                                             Id realmId, Id requestedBy) {
        // NO_DATA is reported as NoSuchCustomer with the realm id. There is no NOT_AUTHORIZED
        // case, so a refused request becomes DataAccessException.
        final String spSql = "{call organization_retrieve_by_permanent_id(?,?) }";
        Organization retrievedOrganization = null;
        try (CallableStatement callableStatement = con.prepareCall(spSql)) {
            callableStatement.setLong(1, realmId.value());
            callableStatement.setLong(2, requestedBy.value());
            try (ResultSet rs = callableStatement.executeQuery()) {
                rs.next();
                retrievedOrganization = rowToOrganization(rs);
            }
        } catch (SQLException e) {
            switch (PostgresErrorCode.fromValue(e.getSQLState())) {
                case NO_DATA:
                    throw new ObjectNotFoundException(CoreMessageCode.NoSuchCustomer, new String[]{realmId.toString()});
                default:
                    throw new DataAccessException(e);
            }
        }
        return retrievedOrganization;
    }

    /**
     * creates Feature object from a result set row.
     *
     * @param rs the result set
     * @return the Customer Feature object
     **/

    private static Feature customerFeatureRow(ResultSet rs) throws SQLException {
        // The parent column is converted twice, and a value that maps to FeatureType.UNKNOWN
        // becomes a null parent, so callers test for null rather than for UNKNOWN. Each id column
        // is read as a long and cast to int before enum lookup.
        FeatureType parentFeatureType = null;
        if (!FeatureType.fromValue((int) rs.getLong("parent_feature_type_id"))
                .equals(FeatureType.UNKNOWN)) {
            parentFeatureType = FeatureType.fromValue((int) rs.getLong("parent_feature_type_id"));
        }

        return new Feature.Builder()
                .featureType(FeatureType.fromValue((int) rs.getLong("feature_type_id")))
                .optional(rs.getBoolean("optional"))
                .parentFeatureType(parentFeatureType)
                .productType(ProductType.fromValue((int) rs.getLong("product_id")))
                .enabled(rs.getBoolean("feature_enabled"))
                .build();
    }

    /**
     * creates a simple Feature object from a result set row.
     *
     * @param rs the result set
     * @return the Feature object
     **/
    private static Feature rowToFeature(ResultSet rs) throws SQLException {
        // Reads only type, enabled and optional, and takes "feature_optional" where
        // customerFeatureRow reads "optional". Each mapper therefore fits only the result layout
        // of the procedures that call it.
        return new Feature.Builder()
                .featureType(FeatureType.fromValue((int) rs.getLong("feature_type_id")))
                .enabled(rs.getBoolean("feature_enabled"))
                .optional(rs.getBoolean("feature_optional"))
                .build();
    }

    /**
     * Sets a feature of a customer.
     *
     * @param context context
     * @param con         Connection
     * @param customerId  the customer id
     * @param requestedBy the requesting user
     * @param feature     the feature
     **/
    public static Feature setFeature(DbContext context, Connection con,
                                     Id customerId, Feature feature, Id requestedBy) {
        // The bind order differs from the argument order: customer, feature type, enabled,
        // requester, then optional. A returned row is mapped with rowToFeature, and if there is
        // none the result is null. NOT_AUTHORIZED falls through to DataAccessException, and only
        // NO_DATA becomes NoSuchCustomer.
        final String spSql = "{call customer_set_feature(?,?,?,?,?)}";
        Feature storedFeature = null;
        try (CallableStatement callableStatement = con.prepareCall(spSql)) {
            int paramCount = 1;
            callableStatement.setLong(paramCount++, customerId.value());
            callableStatement.setLong(paramCount++, feature.getFeatureType().getValue());
            callableStatement.setBoolean(paramCount++, feature.isEnabled());
            callableStatement.setLong(paramCount++, requestedBy.value());
            callableStatement.setBoolean(paramCount++, feature.isOptional());
            try (ResultSet rs = callableStatement.executeQuery()) {
                if (rs.next()) {
                    storedFeature = rowToFeature(rs);
                }
            }
        } catch (SQLException e) {
            switch (PostgresErrorCode.fromValue(e.getSQLState())) {
                case NO_DATA:
                    throw new ObjectNotFoundException(CoreMessageCode.NoSuchCustomer,
                            new String[]{customerId.toString()});
                case NOT_AUTHORIZED:
                    //fall through
                default:
                    throw new DataAccessException(e);
            }
        }
        return storedFeature;
    }

    /**
     * Checks whether a customer exists.
     *
     * @param context     db context
     * @param con         Connection
     * @param customerId  the customer id
     **/
    public static boolean doesCustomerExist(DbContext context, Connection con, Id customerId) {
        // Returns the boolean in the first column of the first row, or false when there is no row.
        // A NO_DATA error raises ObjectNotFoundException instead of returning false.
        final String spSql = "{call customer_exist(?)}";

        try (CallableStatement callableStatement = con.prepareCall(spSql)) {
            int paramCount = 1;
            callableStatement.setLong(paramCount++, customerId.value());
            try (ResultSet rs = callableStatement.executeQuery()) {
                if (rs.next()) {
                    return rs.getBoolean(1);
                }
                return false;
            }
        } catch (SQLException e) {
            switch (PostgresErrorCode.fromValue(e.getSQLState())) {
                case NO_DATA:
                    throw new ObjectNotFoundException(CoreMessageCode.NoSuchCustomer,
                                                      new String[]{customerId.toString()});
                default:
                    throw new DataAccessException(e);
            }
        }
    }

    /**
     * Gets features of a customer.
     *
     * @param context     db context
     * @param con         Connection
     * @param customerId  the customer id
     * @param requestedBy the requesting user
     **/
    public static List<Feature> getFeatures(DbContext context, Connection con, Id customerId, Id requestedBy) {
        // Rows go through customerFeatureRow, so each feature includes optional, parent and
        // product. NOT_AUTHORIZED and NO_DATA both report NoSuchCustomer with the customer id.
        final String spSql = "{call feature_retrieve_by_customer_id(?,?) }";
        List<Feature> retrievedFeatures = new ArrayList<>();

        try (CallableStatement callableStatement = con.prepareCall(spSql)) {
            callableStatement.setLong(1, customerId.value());
            callableStatement.setLong(2, requestedBy.value());

            try (ResultSet rs = callableStatement.executeQuery()) {
                while (rs.next()) {
                    retrievedFeatures.add(customerFeatureRow(rs));
                }
            }
        } catch (SQLException e) {
            switch (PostgresErrorCode.fromValue(e.getSQLState())) {
                case NOT_AUTHORIZED:
                    throw new ObjectNotFoundException(CoreMessageCode.NoSuchCustomer,
                            new String[]{customerId.toString()});
                case NO_DATA:
                    throw new ObjectNotFoundException(CoreMessageCode.NoSuchCustomer,
                            new String[]{customerId.toString()});
                default:
                    throw new DataAccessException(e);
            }
        }
        return retrievedFeatures;
    }

    /**
     * Gets features by user id.
     *
     * @param context       db context
     * @param con           Connection
     * @param userId        the user id
     **/
    public static List<Feature> getFeaturesByUserId(DbContext context, Connection con, Id userId) {
        // Rows go through rowToFeature, so these features carry only type, enabled and optional,
        // with no parent or product.
        final String spSql = "{call customer_get_features_by_user_id(?) }";
        List<Feature> retrievedFeatures = new ArrayList<>();

        try (CallableStatement callableStatement = con.prepareCall(spSql)) {
            // NO_DATA is reported as NoSuchUser.
            callableStatement.setLong(1, userId.value());
            try (ResultSet rs = callableStatement.executeQuery()) {
                while (rs.next()) {
                    retrievedFeatures.add(rowToFeature(rs));
                }
            }
        } catch (SQLException e) {
            switch (PostgresErrorCode.fromValue(e.getSQLState())) {
                case NO_DATA:
                    throw new ObjectNotFoundException(CoreMessageCode.NoSuchUser, new String[]{userId.toString()});
                default:
                    throw new DataAccessException(e);
            }
        }
        return retrievedFeatures;
    }

    /**
     * Retrieves Schedule by user id.
     *
     * @param context   the db context
     * @param con       The connection
     * @param customerId Requesting customer Id
     * @param userId    the authorized user id
     * @return the list of schedule objects
     **/
    public static List<Schedule> retrieveSchedulesByUserId(DbContext context, Connection con,
                                                           Id customerId, Id userId) {
        final String spSql = "{call schedule_search_by_authorized_user(?, ?) }";
        List<Schedule> retrievedSchedules = Lists.newArrayList();
        try (CallableStatement callableStatement = con.prepareCall(spSql)) {
            int paramCount = 1;
            // customerId is bound first and userId second. Every SQL error becomes
            // DataAccessException, and an empty result gives an empty list.
            callableStatement.setLong(paramCount++, customerId.value());
            callableStatement.setLong(paramCount++, userId.value());
            try (ResultSet rs = callableStatement.executeQuery()) {
                while (rs.next()) {
                    // Each row becomes a Schedule whose creator and modifier references come from
                    // that row's user and role columns.
                    retrievedSchedules.add(rowToObjectForSchedule(rs, context, con, userId));
                }
            }
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
        return retrievedSchedules;
    }

    /**
     * Retrieve schedule item by user id.
     *
     * @param context   the db context
     * @param con       The connection
     * @param customerId Requesting customer Id
     * @param userId    the authorized user id
     * @return the list of schedule item objects
     **/
    public static List<ScheduleItem> retrieveScheduleItemsByUserId(DbContext context, Connection con,
                                                                   Id customerId, Id userId) {
        // Same binding order as the schedule search. A JSON failure in rowToObjectForScheduleItem
        // raises CoreException, which this catch does not intercept.
        final String spSql = "{call schedule_item_search_by_authorized_user(?, ?) }";
        List<ScheduleItem> retrievedScheduleItems = Lists.newArrayList();
        try (CallableStatement callableStatement = con.prepareCall(spSql)) {
            int paramCount = 1;
            callableStatement.setLong(paramCount++, customerId.value());
            callableStatement.setLong(paramCount++, userId.value());
            try (ResultSet rs = callableStatement.executeQuery()) {
                while (rs.next()) {
                    retrievedScheduleItems.add(rowToObjectForScheduleItem(rs));
                }
            }
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
        return retrievedScheduleItems;
    }

    /**
     * Retrieves CMKServiceProperties by customer id.
     *
     * @param con                  Connection
     * @param customerId           the customer Id
     * @param requestedBy          the userId who is request this info
     * @param returnRealPasswords  whether the real passwords are returned
     * @return CMKServiceProperties
     */
    public static CMKServiceProperties retrieveCMKServiceProperties(Connection con, Id customerId, Id requestedBy,
                                                                    Boolean returnRealPasswords) {
        // With a row, both "password set" flags come from whether each column is non-null, so they
        // are filled even when the passwords are hidden. With no row the result is null.
        // returnRealPasswords is a Boolean used directly in an if, so it must be non-null.
        final String spSql = "{call cmk_retrieve_by_customer_id(?,?)}";
        CMKServiceProperties storedCMKServiceProps = null;
        try (CallableStatement callableStatement = con.prepareCall(spSql)) {
            int paramCount = 1;
            callableStatement.setLong(paramCount++, customerId.value());
            callableStatement.setLong(paramCount++, requestedBy.value());
            try (ResultSet rs = callableStatement.executeQuery()) {
                if (rs.next()) {
                    String cmxCertPassword = rs.getString("CMX_CERT_PASSWORD");
                    Boolean isCmxCertPasswordSet = (cmxCertPassword != null);
                    String deviceCertPassword = rs.getString("DEVICE_CERT_PASSWORD");
                    Boolean isDeviceCertPasswordSet = (deviceCertPassword != null);
                    CMKServiceProperties.Builder servicePropsBuilder = new CMKServiceProperties.Builder()
                            .serviceUrl(rs.getString("SERVICE_URL"))
                            .isCmxCertPasswordSet(isCmxCertPasswordSet)
                            .isDeviceCertPasswordSet(isDeviceCertPasswordSet)
                            .cmxBackendClientCert(rs.getBytes("CMX_CLIENT_CERT"));

                    //return the real passwords only when asked for.
                    if (returnRealPasswords) {
                        servicePropsBuilder
                                .cmxCertPassword(cmxCertPassword)
                                .deviceCertPassword(deviceCertPassword);
                    }

                    storedCMKServiceProps = servicePropsBuilder.build();
                }
            }
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
        return storedCMKServiceProps;
    }

    /**
     * Creates CMKServiceProperties by customer id.
     * @param con                      Connection
     * @param customerId               the customer Id
     * @param requestBy                the userId who is request this info
     * @param cmkServicePropsToCreate  the CMKServiceProperties
     * @return CMKServiceProperties
     */
    public static CMKServiceProperties createCMKServiceProperties(Connection con, Id customerId, Id requestBy,
                                                                  CMKServiceProperties cmkServicePropsToCreate) {
        // Six positional parameters in this order: customer, requester, service URL, client
        // certificate, CMX password, device password. The mapped result includes both passwords in
        // clear, unlike the retrieve method, which hides them unless asked.
        final String spSql = "{call cmk_create(?,?,?,?,?,?)}";
        CMKServiceProperties storedCMKServiceProps = null;
        try (CallableStatement callableStatement = con.prepareCall(spSql)) {
            int paramCount = 1;
            callableStatement.setLong(paramCount++, customerId.value());
            callableStatement.setLong(paramCount++, requestBy.value());

            // With no properties, all four value positions are still filled, with the URL as a
            // typed VARCHAR NULL, so the call keeps its six-argument shape.
            if (cmkServicePropsToCreate == null) {
                callableStatement.setNull(paramCount++, Types.VARCHAR);
                callableStatement.setBytes(paramCount++, null);
                callableStatement.setString(paramCount++, null);
                callableStatement.setString(paramCount++, null);
            } else {
                callableStatement.setString(paramCount++, cmkServicePropsToCreate.getServiceUrl());
                // Each null check binds the same NULL that passing the value directly would send,
                // so a missing field reaches the procedure as NULL.
                if (cmkServicePropsToCreate.getCmxBackendClientCert() != null) {
                    callableStatement.setBytes(paramCount++, cmkServicePropsToCreate.getCmxBackendClientCert());
                } else {
                    callableStatement.setBytes(paramCount++, null);
                }
                if (cmkServicePropsToCreate.getCmxCertPassword() != null) {
                    callableStatement.setString(paramCount++, cmkServicePropsToCreate.getCmxCertPassword());
                } else {
                    callableStatement.setString(paramCount++, null);
                }
                if (cmkServicePropsToCreate.getDeviceCertPassword() != null) {
                    callableStatement.setString(paramCount++, cmkServicePropsToCreate.getDeviceCertPassword());
                } else {
                    callableStatement.setString(paramCount++, null);
                }
            }

            try (ResultSet rs = callableStatement.executeQuery()) {
                if (rs.next()) {
                    storedCMKServiceProps = new CMKServiceProperties.Builder()
                            .serviceUrl(rs.getString("SERVICE_URL"))
                            .cmxBackendClientCert(rs.getBytes("CMX_CLIENT_CERT"))
                            .cmxCertPassword(rs.getString("CMX_CERT_PASSWORD"))
                            .deviceCertPassword(rs.getString("DEVICE_CERT_PASSWORD"))
                            .build();
                }
            }
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
        return storedCMKServiceProps;
    }


    /**
     * Updates CMKServiceProperties by customer id.
     * @param con                      Connection
     * @param customerId               the customer Id
     * @param requestBy                the userId who is request this info
     * @param cmkServicePropsToUpdate  the CMKServiceProperties
     * @return CMKServiceProperties
     */
    public static CMKServiceProperties updateCMKServiceProperties(Connection con, Id customerId, Id requestBy,
                                                                  CMKServiceProperties cmkServicePropsToUpdate) {
        // Unlike create, the properties object must be non-null, because its getters run
        // unchecked. Each field is bound as given, so a null field is sent as NULL in its
        // position.
        final String spSql = "{call cmk_update(?,?,?,?,?,?)}";
        CMKServiceProperties storedCMKServiceProps = null;
        try (CallableStatement callableStatement = con.prepareCall(spSql)) {
            int paramCount = 1;
            callableStatement.setLong(paramCount++, customerId.value());
            callableStatement.setLong(paramCount++, requestBy.value());
            callableStatement.setString(paramCount++, cmkServicePropsToUpdate.getServiceUrl());
            callableStatement.setBytes(paramCount++, cmkServicePropsToUpdate.getCmxBackendClientCert());
            callableStatement.setString(paramCount++, cmkServicePropsToUpdate.getCmxCertPassword());
            callableStatement.setString(paramCount++, cmkServicePropsToUpdate.getDeviceCertPassword());

            // The result row is mapped like the one from create, including passwords. With no row
            // the result is null, and any SQL error becomes DataAccessException.
            try (ResultSet rs = callableStatement.executeQuery()) {
                if (rs.next()) {
                    storedCMKServiceProps = new CMKServiceProperties.Builder()
                            .serviceUrl(rs.getString("SERVICE_URL"))
                            .cmxBackendClientCert(rs.getBytes("CMX_CLIENT_CERT"))
                            .cmxCertPassword(rs.getString("CMX_CERT_PASSWORD"))
                            .deviceCertPassword(rs.getString("DEVICE_CERT_PASSWORD"))
                            .build();
                }
            }
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
        return storedCMKServiceProps;
    }

    /**
     * Gets is user limit exceed
     *
     * @param context context
     * @param con         Connection
     * @param customerId  customerId
     * @param requestedBy userId
     **/
    public static boolean isUserLimitExceed(DbContext context, Connection con, Id customerId, Id requestedBy) {
        // Returns the boolean in the first column of the first row, or false when there is no row.
        final String spSql = "{call is_user_limit_exceed(?,?)}";
        try (CallableStatement callableStatement = con.prepareCall(spSql)) {
            int paramCount = 1;
            callableStatement.setLong(paramCount++, customerId.value());
            callableStatement.setLong(paramCount++, requestedBy.value());
            try (ResultSet rs = callableStatement.executeQuery()) {
                if (rs.next()) {
                    return rs.getBoolean(1);
                }
                return false;
            }
        } catch (SQLException e) {
            // NOT_AUTHORIZED becomes CoreConflictException with NotAuthorized. Other methods here
            // map it to forbidden or not-found instead.
            switch (PostgresErrorCode.fromValue(e.getSQLState())) {
                case NOT_AUTHORIZED:
                    throw new CoreConflictException(CoreMessageCode.NotAuthorized);
                default:
                    throw new DataAccessException(e);
            }
        }
    }
}
