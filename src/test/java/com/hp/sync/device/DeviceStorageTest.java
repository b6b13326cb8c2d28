/*
 * Runs DeviceStorage and DataHostStorage against the admin database. The owning customer, group
 * and user are written once per class with plain SQL through sql(). Static ids are new on each
 * class load, so every run works under its own customer, and lookups or counts under that customer
 * see only this run's rows. Each test creates its own devices, with the user id in the name.
 * Refusals are checked with expect(), which requires the exact exception class.
 */
package com.hp.sync.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.cmx.model.metadata.BaseObjectRef;
import com.hp.cmx.model.metadata.DataHostType;
import com.hp.cmx.model.metadata.Device;
import com.hp.cmx.model.metadata.DeviceConfiguration;
import com.hp.cmx.model.metadata.DeviceStatus;
import com.hp.cmx.model.metadata.DeviceType;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.IdGenerator;
import com.hp.cmx.model.metadata.ProfileSearchResults;
import com.hp.cmx.model.policy.backup.EffectiveBackupPolicy;
import com.hp.sync.admin.storage.AdminDbContextBuilder;
import com.hp.sync.admin.storage.dataaccess.AdminDao;
import com.hp.sync.admin.storage.search.ProfileQueryParams;
import com.hp.sync.common.db.DataAccessor;
import com.hp.sync.common.model.DataHost;
import com.hp.sync.common.model.DataHostDetails;
import com.hp.sync.datahost.DataHostQueryParams;
import com.hp.sync.datahost.DataHostStorage;
import com.hp.sync.exceptions.AccessForbiddenException;
import com.hp.sync.exceptions.BadRequestException;
import com.hp.sync.exceptions.CoreConflictException;
import com.hp.sync.exceptions.ObjectNotFoundException;
import com.hp.sync.exceptions.StaleObjectStateException;
import com.hp.test.TestSettings;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Devices and data hosts in the PostgreSQL admin database that .ci/service-postgres.sh starts,
 * owned by a customer, group and user written straight into the tables of parts 1 and 2.
 */
public class DeviceStorageTest {
    /**
     * Random on each class load; every test in the class shares these three ids.
     */
    private static final Id CUSTOMER = IdGenerator.newId();
    private static final Id GROUP = IdGenerator.newId();
    private static final Id USER = IdGenerator.newId();
    /**
     * The only realm that owns the test rows; passing any other set is what makes the access
     * checks fail.
     */
    private static final Set<Id> REALMS = Collections.singleton(CUSTOMER);

    private final DeviceStorage devices = new DeviceStorage();

    /**
     * The rows go in as customer, then group, then user, each referring to the ids inserted before
     * it. Id columns get value(), while the node path strings are built from the Ids' string form.
     */
    @BeforeClass
    public static void owner() throws Exception {
        TestSettings.load();
        sql("insert into customer (permanent_id, name, status, parent_permanent_id, node_path_id) values (?, ?, 1, 1, ?)",
                CUSTOMER.value(), "devices " + CUSTOMER, "1." + CUSTOMER);
        sql("insert into groups (permanent_id, name, realm_permanent_id, parent_permanent_id, parent_type_id, node_path_id)"
                + " values (?, 'Sales', ?, ?, 5, ?)", GROUP.value(), CUSTOMER.value(), CUSTOMER.value(), CUSTOMER + "/" + GROUP);
        sql("insert into users (permanent_id, group_permanent_id, role_permanent_id, realm_permanent_id, status, loginname)"
                + " values (?, ?, 0, ?, 1, ?)", USER.value(), GROUP.value(), CUSTOMER.value(), USER + "@example.com");
    }

    @Test
    public void deviceIsRegisteredConfiguredAndListed() throws Exception {
        // The user id is passed twice, as owner and as acting user; the device is expected to come
        // back ACTIVE and owned by that user.
        Device device = devices.create(device("laptop " + USER, "WINDOWS"), USER, USER);
        assertEquals(DeviceStatus.ACTIVE, device.getStatus());
        assertEquals(USER, device.getUserId());
        assertEquals(device.getName(), devices.retrieveByDeviceId(USER, device.getDeviceId(), REALMS).getName());

        // The ALL type and status filters with an empty list are expected to include the new
        // device.
        List<Device> listed = devices.retrieveDevicesByUserId(USER, REALMS, DeviceType.ALL, DeviceStatus.ALL, USER,
                Collections.<Integer>emptyList());
        assertTrue(listed.stream().anyMatch(listedDevice -> listedDevice.getDeviceId().equals(device.getDeviceId())));

        // No device_configurations row exists yet for the group, so the default backup interval is
        // expected.
        DeviceConfiguration defaults = devices.retrieveDeviceConfiguration(USER, device.getDeviceId(), DeviceType.PC);
        assertEquals(EffectiveBackupPolicy.DEFAULT_BACKUP_INTERVAL_MINUTES, defaults.getBackupIntervalMinutes());
        // a setting of the owner's group reaches the device; the PC column gives sync over metered
        sql("insert into device_configurations (node_permanent_id, backup_interval_mins, sync_over_metered_pc,"
                + " sync_over_metered_mobile) values (?, 60, false, true)", GROUP.value());
        // After the insert, the group's row is expected to override the default interval with 60.
        DeviceConfiguration configured = devices.retrieveDeviceConfiguration(USER, device.getDeviceId(), DeviceType.PC);
        assertEquals(Integer.valueOf(60), configured.getBackupIntervalMinutes());
        // The row stores false in the PC column and true in the mobile column, so asking with
        // DeviceType.PC gives false and asking with MOBILE gives true.
        assertFalse(configured.getSyncOverMetered());
        assertTrue(devices.retrieveDeviceConfiguration(USER, device.getDeviceId(), DeviceType.MOBILE).getSyncOverMetered());
    }

    @Test
    public void refusalsAreMappedToTheirExceptions() {
        // This device is the fixture for the refusals and status changes below.
        Device device = devices.create(device("desktop " + USER, "WINDOWS"), USER, USER);
        // The same name in another case on another platform is a conflict, so device names are
        // compared without case for one user.
        expect(CoreConflictException.class, () -> devices.create(device("DESKTOP " + USER, "MAC"), USER, USER));
        // A platform type the storage does not accept is expected to be refused as a bad request.
        expect(BadRequestException.class, () -> devices.create(device("phone " + USER, "AMIGA"), USER, USER));
        // An owner id that matches no user row is reported as a conflict, not as not-found.
        expect(CoreConflictException.class, () -> devices.create(device("tablet", "IOS"), IdGenerator.newId(), USER));
        expect(ObjectNotFoundException.class, () -> devices.retrieveByDeviceId(USER, IdGenerator.newId(), REALMS));
        // The device exists, but the realm set does not hold its customer, so the result is
        // forbidden rather than not-found.
        expect(AccessForbiddenException.class,
                () -> devices.retrieveByDeviceId(USER, device.getDeviceId(), Collections.singleton(IdGenerator.newId())));

        // The update returns the new version; device still holds the old one.
        Device renamed = devices.update(new Device.Builder(device).name("workstation " + USER).build(), USER, REALMS);
        assertEquals("workstation " + USER, renamed.getName());
        // the version read before the rename is stale now
        expect(StaleObjectStateException.class, () -> devices.update(device, USER, REALMS));

        // After pendingDeleteDevice, a lookup in the right realm is forbidden. activateDevice
        // takes no realm set and brings the status back to ACTIVE.
        assertEquals(DeviceStatus.PENDING_DELETE, devices.pendingDeleteDevice(USER, device.getDeviceId(), REALMS).getStatus());
        expect(AccessForbiddenException.class, () -> devices.retrieveByDeviceId(USER, device.getDeviceId(), REALMS));
        assertEquals(DeviceStatus.ACTIVE, devices.activateDevice(USER, device.getDeviceId()).getStatus());
    }

    @Test
    public void dataHostIsFoundUnderItsCustomerWithItsCollectorAndPath() throws Exception {
        // A device is needed first because a data host is created for a device id.
        Device collector = devices.create(device("collector " + USER, "WINDOWS"), USER, USER);
        DataHostStorage dataHosts = new DataHostStorage();
        // The host is created in GROUP, and its group reference is expected to carry the name
        // Sales inserted by owner().
        DataHost host = dataHosts.create(new DataHost.Builder().deviceId(collector.getDeviceId()).description("file server")
                .dataHostType(DataHostType.FILESERVER).platformType("WINDOWS").fileSystemType("NTFS").build(), GROUP, USER);
        assertEquals("Sales", host.getGroupObjectRef().getName());

        // A recursive search from the customer, with "file" matching the description. Only this
        // test creates data hosts under this run's customer, so exactly one result is expected.
        List<DataHost> found = dataHosts.retrieveDataHostListByParentId(USER, new DataHostQueryParams.Builder()
                .ancestorId(CUSTOMER).recursive(true).search("file").build());
        assertEquals(1, found.size());
        assertEquals(host.getDataHostId(), found.get(0).getDataHostId());

        // The details are expected to join the collector device, its user, and the path from the
        // customer down to the group, in that order.
        DataHostDetails details = dataHosts.retrieveDataHostDetails(USER, GROUP, host.getDataHostId());
        assertEquals(collector.getName(), details.getDevice().getName());
        assertEquals(USER, details.getCollectorUserId());
        List<BaseObjectRef> path = details.getHierarchyList();
        assertEquals(2, path.size());
        assertEquals(CUSTOMER, path.get(0).getId());
        assertEquals(GROUP, path.get(1).getId());
        expect(ObjectNotFoundException.class, () -> dataHosts.retrieveDataHostDetailsById(USER, IdGenerator.newId()));

        // the admin profile search finds the group and, one level further down, the data host
        ProfileSearchResults profiles = DataAccessor.executeAndClose(AdminDbContextBuilder.buildDbContext(),
                (context, connection) -> AdminDao.retrieveProfilesByParentId(context, connection, new ProfileQueryParams.Builder()
                        .parentId(CUSTOMER).nodeTypeIds(new ArrayList<>(Arrays.asList(2, 11))).name("").recursive(true)
                        .sortOrder(true).build(), USER));
        // Two profiles, the group and the host, are expected, with the data host listed before the
        // group under this sort order.
        assertEquals(2, profiles.getTotalCount());
        assertEquals(host.getDataHostId(), profiles.getProfiles().get(0).getId());
        assertEquals(GROUP, profiles.getProfiles().get(1).getId());
    }

    /**
     * Every test device is a PC with the same OS and agent fields; only the name and platform type
     * vary.
     */
    private static Device device(String name, String platformType) {
        return new Device.Builder().name(name).operatingSystemName("Windows").operatingSystemVersion("10")
                .deviceType(DeviceType.PC).platformType(platformType).agentVersion("1.2.3").build();
    }

    /**
     * fail() throws an AssertionError, which is not a RuntimeException, so it passes through the
     * catch. A thrown subclass of the expected type fails the equality check because the class
     * must match exactly.
     */
    private static void expect(Class<? extends RuntimeException> type, Runnable call) {
        try {
            call.run();
            fail("expected " + type.getSimpleName());
        } catch (RuntimeException e) {
            assertEquals(type, e.getClass());
        }
    }

    /**
     * Binds each value by position; JDBC parameters start at 1, hence i + 1. Each call runs one
     * update in its own context from AdminDbContextBuilder and returns the row count to
     * executeAndClose.
     */
    static void sql(String sql, Object... values) throws Exception {
        DataAccessor.executeAndClose(AdminDbContextBuilder.buildDbContext(), (context, connection) -> {
            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                for (int i = 0; i < values.length; i++) {
                    statement.setObject(i + 1, values[i]);
                }
                return statement.executeUpdate();
            }
        });
    }
}
