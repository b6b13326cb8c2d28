/*
 * Takes one locality through its life in LocalityStorage and LocalityWorkspaceStorage. The
 * locality is created and read back, and three workspaces are added and queried by workspace id,
 * type, owner and device. Deleting the locality is refused while workspaces remain. One backup is
 * migrated onto another device, and then the workspaces and the locality are deleted. Owner,
 * customer and device ids are fresh, so every count asserted sees only this test's rows.
 */
package com.hp.sync.localityworkspace;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.hp.cmx.model.metadata.AssetId;
import com.hp.cmx.model.metadata.ConflictDetectionType;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.IdGenerator;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.metadata.LocalityType;
import com.hp.sync.common.model.Locality;
import com.hp.sync.common.model.LocalityStatus;
import com.hp.sync.common.model.LocalityWorkspace;
import com.hp.sync.crypto.WrappedKey;
import com.hp.sync.exceptions.BadRequestException;
import com.hp.sync.exceptions.CoreConflictException;
import com.hp.sync.exceptions.ObjectNotFoundException;
import com.hp.sync.locality.LocalityStorage;
import com.hp.test.TestSettings;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A locality and its workspaces in the PostgreSQL admin database that .ci/service-postgres.sh starts.
 */
public class LocalityWorkspaceStorageTest {
    private final LocalityStorage localities = new LocalityStorage();
    private final LocalityWorkspaceStorage workspaces = new LocalityWorkspaceStorage();

    @BeforeClass
    public static void settings() {
        TestSettings.load();
    }

    @Test
    public void localityHoldsItsWorkspacesUntilTheyAreGone() {
        Id owner = IdGenerator.newId();
        Id customer = IdGenerator.newId();
        // The locality gets a generated id, and the returned locality's id is used for every later
        // call.
        Locality locality = localities.create(new Locality.Builder().localityId(LocalityId.generate()).ownerId(owner)
                .realmId(customer).status(LocalityStatus.ACTIVE).localityType(LocalityType.DEFAULT).build());
        LocalityId localityId = locality.getLocalityId();
        Locality read = localities.retrieveByLocalityId(localityId);
        assertEquals(owner, read.getOwnerId());
        assertEquals(LocalityType.DEFAULT, read.getLocalityType());

        Id laptop = IdGenerator.newId();
        Id desktop = IdGenerator.newId();
        // The laptop gets a BACKUP and a SYNC workspace and the desktop a second BACKUP: two
        // backups for the locality, three workspaces for the owner, one for the desktop.
        LocalityWorkspace backup = workspaces.create(workspace(localityId, "BACKUP", laptop, customer));
        LocalityWorkspace sync = workspaces.create(workspace(localityId, "SYNC", laptop, customer));
        LocalityWorkspace newBackup = workspaces.create(workspace(localityId, "BACKUP", desktop, customer));
        // The wrapped key bytes stored with the workspace come back unchanged on a read by
        // workspace id.
        assertArrayEquals(backup.getWrappedWorkspaceKey().getKeyData(),
                workspaces.retrieveByWorkspaceId(backup.getWorkspaceId()).getWrappedWorkspaceKey().getKeyData());
        assertEquals(2, workspaces.retrieveByLocalityIdAndType(localityId, "BACKUP").size());
        // The workspaces carry no owner of their own, so retrieveByUserId finds all three through
        // the owner of their locality.
        assertEquals(3, workspaces.retrieveByUserId(owner).size());
        assertEquals(newBackup.getWorkspaceId(), workspaces.retrieveByLocalityIdAndDeviceId(localityId, desktop).getWorkspaceId());
        try {
            // Deleting a locality that still has workspaces throws CoreConflictException and
            // leaves it in place.
            localities.delete(localityId);
            fail("locality deleted with its workspaces");
        } catch (CoreConflictException expected) {
        }

        // the laptop's backup moves to the desktop, whose own backup workspace goes
        LocalityWorkspace moved = workspaces.migrate(backup, newBackup);
        assertEquals(backup.getWorkspaceId(), moved.getWorkspaceId());
        assertEquals(desktop, moved.getDeviceId());
        List<LocalityWorkspace> backups = workspaces.retrieveByLocalityIdAndType(localityId, "BACKUP");
        // Only one BACKUP remains after the migration, and it now belongs to the desktop.
        assertEquals(1, backups.size());
        assertEquals(desktop, backups.get(0).getDeviceId());

        // Only the migrated backup and the sync workspace are left to delete; deleting the
        // locality then succeeds and returns null.
        workspaces.delete(localityId, backup.getWorkspaceId());
        workspaces.delete(localityId, sync.getWorkspaceId());
        assertNull(localities.delete(localityId));
        try {
            localities.retrieveByLocalityId(localityId);
            fail("deleted locality found");
        } catch (ObjectNotFoundException expected) {
        }
        try {
            // A type query on a deleted locality throws BadRequestException instead of returning
            // an empty list.
            workspaces.retrieveByLocalityIdAndType(localityId, "BACKUP");
            fail("workspaces of a deleted locality");
        } catch (BadRequestException expected) {
        }
    }

    private static LocalityWorkspace workspace(LocalityId localityId, String type, Id deviceId, Id customer) {
        // Each workspace gets its own workspace id and root asset id; the customer passed in is
        // the locality's realm.
        return new LocalityWorkspace.Builder().localityId(localityId).workspaceType(type).workspaceId(IdGenerator.newId())
                .deviceId(deviceId).rootAssetId(AssetId.generate()).wrappedWorkspaceKey(new WrappedKey(new byte[] { 1, 2, 3 }))
                .conflictDetectionType(ConflictDetectionType.NAME_CASE_INSENSITIVE).customerId(customer).build();
    }
}
