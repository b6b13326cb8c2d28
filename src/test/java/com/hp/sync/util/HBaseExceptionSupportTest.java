/*
 * Provokes real coprocessor exceptions by installing a region observer that throws on every get.
 * It then checks how HBaseExceptionSupport classifies the IOException the client receives. The row
 * key sets the message, so the row "CONFLICT:asset-7" yields a conflict whose value parses as
 * "asset-7". "parent_not_found" yields a not-found with no value. A DoNotRetryIOException built
 * locally with conflict-like text is not treated as a conflict.
 */
package com.hp.sync.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.test.HBaseMiniCluster;

import java.io.IOException;
import java.util.List;

import org.apache.hadoop.hbase.Cell;
import org.apache.hadoop.hbase.DoNotRetryIOException;
import org.apache.hadoop.hbase.HBaseTestingUtility;
import org.apache.hadoop.hbase.HColumnDescriptor;
import org.apache.hadoop.hbase.HTableDescriptor;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.Table;
import org.apache.hadoop.hbase.coprocessor.BaseRegionObserver;
import org.apache.hadoop.hbase.coprocessor.CoprocessorException;
import org.apache.hadoop.hbase.coprocessor.ObserverContext;
import org.apache.hadoop.hbase.coprocessor.RegionCoprocessorEnvironment;
import org.apache.hadoop.hbase.util.Bytes;
import org.junit.Test;

/**
 * Coprocessor exceptions as a client gets them from the region server of the in-process HBase
 * minicluster.
 */
public class HBaseExceptionSupportTest {

    /** Refuses every get with a CoprocessorException whose message is the row key. */
    public static class RefusingObserver extends BaseRegionObserver {
        /**
         * Runs on the region server before each get is served, so no get on the table returns
         * data.
         */
        @Override
        public void preGetOp(ObserverContext<RegionCoprocessorEnvironment> context, Get get, List<Cell> result)
                throws IOException {
            // The row key becomes the exception message, so each test picks its message by the row
            // it reads.
            throw new CoprocessorException(Bytes.toString(get.getRow()));
        }
    }

    @Test
    public void coprocessorExceptionsAndTheirCodesAreRecognised() throws Exception {
        HBaseTestingUtility hbase = HBaseMiniCluster.start();
        TableName name = TableName.valueOf("coprocessor_refusals");
        // The minicluster is shared within the JVM, so the table is created only when it does not
        // already exist.
        if (!hbase.getHBaseAdmin().tableExists(name)) {
            HTableDescriptor table = new HTableDescriptor(name);
            table.addFamily(new HColumnDescriptor("f"));
            // The region server loads the observer by class name, which needs a public static
            // nested class with a no-argument constructor.
            table.addCoprocessor(RefusingObserver.class.getName());
            hbase.getHBaseAdmin().createTable(table);
        }
        try (Table table = hbase.getConnection().getTable(name)) {
            IOException conflict = refusal(table, "CONFLICT:asset-7");
            assertTrue(HBaseExceptionSupport.isConflictCoprocessorException(conflict));
            assertFalse(HBaseExceptionSupport.isNotFoundCoprocessorException(conflict));
            // The value is the text after the "CONFLICT:" marker.
            assertEquals("asset-7", HBaseExceptionSupport.parseCoprocessorExceptionValue(conflict));

            IOException notFound = refusal(table, "parent_not_found");
            assertTrue(HBaseExceptionSupport.isNotFoundCoprocessorException(notFound));
            assertNull(HBaseExceptionSupport.parseCoprocessorExceptionValue(notFound));
        }
        assertFalse(HBaseExceptionSupport.isConflictCoprocessorException(new DoNotRetryIOException("x: CONFLICT:1")));
    }

    private static IOException refusal(Table table, String row) {
        try {
            // The get is sent to the region server, and the observer throws before any read.
            table.get(new Get(Bytes.toBytes(row)));
        } catch (IOException e) {
            return e;
        }
        fail("get of " + row + " not refused");
        // fail always throws; this return only meets Java's rule that the method return a value.
        return null;
    }
}
