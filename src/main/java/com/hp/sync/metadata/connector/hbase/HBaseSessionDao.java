package com.hp.sync.metadata.connector.hbase;

import com.hp.cmx.metadata.model.SessionsMetadataList;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.metadata.SessionMetadata;
import com.hp.sync.common.hbase.HBaseSessionTable;
import com.hp.sync.util.JsonSerializer;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.hadoop.hbase.client.Delete;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.HConnection;
import org.apache.hadoop.hbase.client.HTableInterface;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.ResultScanner;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.util.Bytes;

/**
 * DAO for exchanging session data in HBase.
 * 
 */
public final class HBaseSessionDao {
    
    /**
     * Holds only static methods, so the class is never instantiated.
     */
    private HBaseSessionDao() { }

    /**
     * Adds SessionMetadata to the Session table.
     * 
     * @param conn HBaseConnection connection.
     * @param localityId LocalityId locality id of the session.
     * @param workspaceId Id The customer workspace Id.
     * @param sessionMetadata SessionMetadata to store.
     * @exception IOException exception.
     */
    public static void addSession(final HConnection conn, 
                                  final LocalityId localityId,
                                  final Id workspaceId, 
                                  final SessionMetadata sessionMetadata) throws IOException {    
        try (HTableInterface table = conn.getTable("session")) {
            // The scan methods below fill the third key part with Long.MAX_VALUE minus a
            // timestamp. They can reach this row only if the session id value follows that form.
            byte[] rowKey = HBaseSessionTable.createRowKey(localityId, workspaceId, sessionMetadata.getSessionId().value());
            Put putSession = new Put(rowKey);
            putSession.add(HBaseSessionTable.FAMILY_SESSION_METADATA_BYTE, 
                           HBaseSessionTable.COLUMN_SESSION_METADATA_BYTE,  
                           JsonSerializer.serialize(sessionMetadata));
            // This put is unconditional, so adding the same session id again overwrites the stored
            // metadata.
            table.put(putSession);
        }    
    }


    /**
     * Retrieve the SessionMetadata from the given workspaceId and sessionId.
     * 
     * @param conn HBaseConnection
     * @param localityId LocalityId locality id of the session
     * @param workspaceId Id the customer workspace Id.
     * @param sessionId Id sessionId to get the SessionMetadata.
     * @return SessionMetadata the requested session metadata or null if the session could not be found
     * @throws IOException exceptions
     */
    public static SessionMetadata getSessionMetadata(final HConnection conn, 
                                                     final LocalityId localityId,
                                                     final Id workspaceId, 
                                                     final Id sessionId) throws IOException {
        try (HTableInterface table = conn.getTable("session")) {
            byte[] rowKey = HBaseSessionTable.createRowKey(localityId, workspaceId, sessionId.value());
            Get getSessionMeta = new Get(rowKey);
            getSessionMeta.addColumn(HBaseSessionTable.FAMILY_SESSION_METADATA_BYTE, 
                                     HBaseSessionTable.COLUMN_SESSION_METADATA_BYTE);
            Result result = table.get(getSessionMeta);
            
            if (result == null || result.isEmpty()) {
                return null;
            }
            
            return JsonSerializer.deserialize(
                            result.getValue(HBaseSessionTable.FAMILY_SESSION_METADATA_BYTE,
                                            HBaseSessionTable.COLUMN_SESSION_METADATA_BYTE), 
                            SessionMetadata.class);    
        }
    }
    

    /**
     * Retrieve list of SessionMetadata from the given workspaceId and last processed session timestamp
     * value.
     *  
     * @param conn HBaseConnection connection.
     * @param localityId LocalityId locality id of the session
     * @param workspaceId Id the customer workspace Id.
     * @param timestampValue long last processed timestamp value
     * @return SessionsMetadataList a list of session metadata for the customer that have the timestamp later
     * than the last processed session timestamp or an empty list if none
     * @throws IOException exception
     */
    public static SessionsMetadataList getSessionsMetadataList(
                                           final HConnection conn, 
                                           final LocalityId localityId,
                                           final Id workspaceId,
                                           final long timestampValue) throws IOException {
        
        ArrayList<SessionMetadata> sessionMetadataList = new ArrayList<SessionMetadata>();
        
        try (HTableInterface table = conn.getTable("session")) {
            // The third key part is Long.MAX_VALUE - timestampValue; for example, 1000 gives
            // Long.MAX_VALUE - 1000. A negative timestampValue overflows: -1 gives Long.MIN_VALUE.
            byte[] startRowKey = HBaseSessionTable.createRowKey(localityId, 
                                                                workspaceId, 
                                                                Long.MAX_VALUE - timestampValue);
            
            // The stop row is exclusive. Appending one zero byte puts it just past the key built
            // for Long.MAX_VALUE, so that row is still included. A timestampValue of 0 narrows the
            // range to that single key.
            byte[] stopRowKey = Bytes.padTail(HBaseSessionTable.createRowKey(localityId, 
                                                                             workspaceId,
                                                                             Long.MAX_VALUE), 1);
            
            Scan requestScan = new Scan();
            requestScan.setStartRow(startRowKey);
            requestScan.setStopRow(stopRowKey);
            requestScan.addFamily(HBaseSessionTable.FAMILY_SESSION_METADATA_BYTE);
            // Only the newest version of each row's cell is read.
            requestScan.setMaxVersions(1);
            
            try (ResultScanner scanner = table.getScanner(requestScan)) {
                Result result = scanner.next();
                
                // Reading stops when the scanner returns null at the end of the range.
                while (result != null && !result.isEmpty()) {
                    SessionMetadata sessionMetadata = 
                            JsonSerializer.deserialize(
                                result.getValue(HBaseSessionTable.FAMILY_SESSION_METADATA_BYTE,
                                                HBaseSessionTable.COLUMN_SESSION_METADATA_BYTE), 
                                SessionMetadata.class);
                    
                    sessionMetadataList.add(sessionMetadata);
                    result = scanner.next();
                }

                // When no row lies in the range, this builds a list with no entries rather than
                // returning null.
                SessionsMetadataList sessionsMetadataList =
                                            new SessionsMetadataList.Builder()
                                                .entries(sessionMetadataList).build();
                return sessionsMetadataList;
            }
        }
    }
    

    /**
     * Retrieve the latest SessionMetadata entry from the given workspaceId and last processed
     * session timestamp value.
     * 
     * @param conn HBaseConnection connection.
     * @param localityId LocalityId locality id of the session
     * @param workspaceId Id the customer workspace Id.
     * @param timestampValue long last processed timestamp value.
     * @return SessionMetadata the requested session metadata or null if the session could not be found
     * @throws IOException exception
     */    
    public static SessionMetadata getLatestSession(final HConnection conn, 
                                                   final LocalityId localityId,
                                                   final Id workspaceId,
                                                   final long timestampValue) throws IOException {
        // Both branches below assign this, so it is always set before the return.
        SessionMetadata sessionMetadata;
        
        try (HTableInterface table = conn.getTable("session")) {
            byte[] startRowKey =  HBaseSessionTable.createRowKey(localityId, 
                                                                 workspaceId, 
                                                                 Long.MAX_VALUE - timestampValue);
            byte[] stopRowKey = Bytes.padTail(HBaseSessionTable.createRowKey(localityId,
                                                                             workspaceId, 
                                                                             Long.MAX_VALUE), 1);
            
            Scan requestScan = new Scan();
            requestScan.setStartRow(startRowKey);
            requestScan.setStopRow(stopRowKey);
            // This caps the cells returned per row and family, not the number of rows. Only one
            // row is read below.
            requestScan.setMaxResultsPerColumnFamily(1);
            requestScan.addFamily(HBaseSessionTable.FAMILY_SESSION_METADATA_BYTE);
            
            try (ResultScanner scanner = table.getScanner(requestScan)) {
                // A single next() returns the first row in key order from the start key. The
                // scanner is then closed without reading further rows.
                Result result = scanner.next();
                
                if (result != null && !result.isEmpty()) {
                    sessionMetadata = 
                            JsonSerializer.deserialize(
                               result.getValue(HBaseSessionTable.FAMILY_SESSION_METADATA_BYTE,
                                               HBaseSessionTable.COLUMN_SESSION_METADATA_BYTE), 
                                SessionMetadata.class);
                } else {
                    sessionMetadata = null;
                }
            }
        }
        
        return sessionMetadata;
    }

    /**
     * Deletes session metadata.
     * 
     * @param conn HBaseConnection connection.
     * @param localityId LocalityId locality id of the session
     * @param workspaceId Id the customer workspace Id.
     * @param sessionId Id the session id to delete
     *                  
     * @throws IOException exception
     */ 
    public static void purgeSessionMetadata(final HConnection conn,
                                              final LocalityId localityId,
                                              final Id workspaceId,
                                              final Id sessionId) throws IOException {
        try (HTableInterface table = conn.getTable("session")) {
            byte[] rowKey = HBaseSessionTable.createRowKey(localityId, workspaceId, sessionId.value());
            
            Delete requestDelete = new Delete(rowKey);            
            // Removes the whole session row. Nothing fails if the row is absent.
            table.delete(requestDelete);
        }    
    }
}
