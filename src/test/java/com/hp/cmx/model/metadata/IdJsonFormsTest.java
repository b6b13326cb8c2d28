/*
 * Checks the JSON forms of ids through JsonSerializer. Id is written quoted, RevId as a bare
 * number, and ChangeId.NONE as a 32-character string that reads back equal and valid, with
 * workspace Id.NONE and timestamp 0. Stored AssetMetadata writes its asset and parent ids as the
 * scoped id's string followed by a 16-character customer part, the revision as a number and dates
 * in ISO form with milliseconds. Reading it back restores the customer id.
 */
package com.hp.cmx.model.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.sync.util.DateTimeSupport;
import com.hp.sync.util.JsonSerializer;
import com.hp.test.TestSettings;

import java.util.Date;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The JSON forms written to the API and to the metadata store, read back through the same
 * JsonSerializer.
 */
public class IdJsonFormsTest {

    @BeforeClass
    public static void settings() {
        TestSettings.load();
    }

    @Test
    public void idsAndChangeIdNoneRoundTrip() throws Exception {
        // Id is quoted, while RevId below is not.
        assertEquals("\"42\"", JsonSerializer.serializeToString(new Id(42L)));
        assertEquals(new Id(42L), JsonSerializer.deserialize("\"42\"", Id.class));

        assertEquals("7", JsonSerializer.serializeToString(new RevId(7L)));
        assertEquals(new RevId(7L), JsonSerializer.deserialize("7", RevId.class));

        // ChangeId.NONE must read back not only equal but valid, with its workspace and timestamp
        // parts intact.
        String none = JsonSerializer.serializeToString(ChangeId.NONE);
        assertEquals("\"00000000000000000000000000000000\"", none);
        ChangeId read = JsonSerializer.deserialize(none, ChangeId.class);
        assertEquals(ChangeId.NONE, read);
        assertTrue(read.isValid());
        assertEquals(Id.NONE, read.getWorkspaceId());
        assertEquals(Long.valueOf(0L), read.getTimestamp());
    }

    @Test
    public void storedAssetMetadataKeepsCustomerScopedIdsRevisionAndDates() throws Exception {
        // Fixed UUID halves, one of them negative, make the expected strings the same on every
        // run.
        LocalityId locality = new LocalityId(new UUID(1L, 2L));
        ScopedAssetId assetId = ScopedAssetId.fromParts(new Id(255L), locality, new AssetId(new UUID(3L, -4L)));
        // The parent uses Id.NONE as its customer, so its customer part differs from the asset's.
        ScopedAssetId parentId = ScopedAssetId.fromParts(Id.NONE, locality, new AssetId(new UUID(5L, 6L)));
        Date created = DateTimeSupport.parseIso("2015-03-04T05:06:07.089Z");

        AssetMetadata metadata = new AssetMetadata();
        metadata.setScopedAssetId(assetId);
        metadata.setScopedParentId(parentId);
        metadata.setRevId(new RevId(9L));
        metadata.setCreatedWhen(created);

        String json = new String(JsonSerializer.serialize(metadata), "UTF-8");
        // In the stored form, the customer id of 255 is appended to the scoped id's toString().
        assertTrue(json, json.contains("\"assetId\":\"" + assetId.toString() + "00000000000000ff\""));
        assertTrue(json, json.contains("\"parentId\":\"" + parentId.toString() + "0000000000000000\""));
        assertTrue(json, json.contains("\"revId\":9"));
        // The stored date keeps its milliseconds, unlike the metadata signature text.
        assertTrue(json, json.contains("\"createdWhen\":\"2015-03-04T05:06:07.089Z\""));

        AssetMetadata read = JsonSerializer.deserialize(json.getBytes("UTF-8"), AssetMetadata.class);
        assertEquals(assetId, read.getScopedAssetId());
        // The customer id is recovered from the stored string.
        assertEquals(new Id(255L), read.getScopedAssetId().getCustomerId());
        assertEquals(parentId, read.getScopedParentId());
        assertEquals(new RevId(9L), read.getRevId());
        assertEquals(created, read.getCreatedWhen());
    }
}
