/*
 * Adapts the content reference storage interface to HBase. Each method wraps one
 * HBaseContentReferenceDao call in an HBaseDaoCommand, passes it to
 * HBaseDataAccessor.executeAndClose, and returns the command's result unchanged. The DAO call
 * receives the HConnection that executeAndClose hands to execute.
 */
package com.hp.sync.sendonce.connector.hbase;

import com.hp.sync.common.hbase.HBaseDaoCommand;
import com.hp.sync.common.hbase.HBaseDataAccessor;
import com.hp.sync.common.model.ContentReferenceInfo;
import com.hp.sync.sendonce.connector.ContentReferenceStorage;

import java.io.IOException;

import org.apache.hadoop.hbase.client.HConnection;

public final class ContentReferenceStorageInHBase implements ContentReferenceStorage {

    @Override
    public boolean storeContentReferenceInfo(final ContentReferenceInfo info) throws IOException {
        Boolean success = HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<Boolean>() {
            @Override
            public Boolean execute(HConnection conn) throws IOException {
                return HBaseContentReferenceDao.addContentReferenceInfo(conn, info);
            }
        });
        // True only when no content ID was stored yet for this customer and signature. False means
        // an earlier record already existed and was left as it was.
        return success;
    }

    @Override
    public ContentReferenceInfo retrieveContentReferenceInfo(final long customerId, final String contentSignature) throws IOException {
        ContentReferenceInfo contentReferenceInfo = HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<ContentReferenceInfo>() {
            @Override
            public ContentReferenceInfo execute(HConnection connection) throws IOException {
                // Returns null when no row exists for this customer and signature.
                return HBaseContentReferenceDao.getContentReferenceInfo(connection, customerId, contentSignature);
            }
        });
        return contentReferenceInfo;
    }
}
