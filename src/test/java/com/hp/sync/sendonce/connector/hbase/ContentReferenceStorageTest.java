/*
 * Stores a content reference through the HBase-backed ContentReferenceStorage and reads it back by
 * customer id and signature. A second store under the same customer and signature, with another
 * content id and manifest, must return false and leave the first record as it was. A lookup under
 * another customer must find nothing.
 */
package com.hp.sync.sendonce.connector.hbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hp.sync.common.model.ContentReferenceInfo;
import com.hp.sync.sendonce.connector.ContentReferenceStorage;
import com.hp.test.HBaseMiniCluster;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Send-once content references in the shared HBase minicluster.
 */
public class ContentReferenceStorageTest {

    @BeforeClass
    public static void startHBase() throws Exception {
        // Runs once for the class, before any test constructs the storage.
        HBaseMiniCluster.start();
    }

    @Test
    public void referenceIsStoredOnceAndFoundByCustomerAndSignature() throws Exception {
        ContentReferenceStorage storage = new ContentReferenceStorageInHBase();
        // The nanoTime suffix gives each run a fresh signature, so records left in the shared
        // cluster by earlier runs cannot make the first store return false.
        String signature = "sha1:" + System.nanoTime();
        ContentReferenceInfo first = new ContentReferenceInfo.Builder().customerId(41).contentSignature(signature)
                .contentId(9001L).manifestId("manifest-1").blockSize(4096).build();

        assertTrue(storage.storeContentReferenceInfo(first));
        // The copy keeps customer 41 and the same signature, so this is a duplicate key; false
        // means it was not stored.
        assertFalse(storage.storeContentReferenceInfo(new ContentReferenceInfo.Builder(first).contentId(9002L)
                .manifestId("manifest-2").build()));

        ContentReferenceInfo found = storage.retrieveContentReferenceInfo(41, signature);
        // The values of the first store survive the refused second one: 9001 and "manifest-1", not
        // 9002 and "manifest-2".
        assertEquals(9001L, found.getContentId());
        assertEquals("manifest-1", found.getManifestId());
        assertEquals(4096, found.getBlockSize());
        assertEquals(signature, found.getContentSignature());
        // Customer 42 has no record for this signature, so references are kept per customer.
        assertNull(storage.retrieveContentReferenceInfo(42, signature));
    }
}
