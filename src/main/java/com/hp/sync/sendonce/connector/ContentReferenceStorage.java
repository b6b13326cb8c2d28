package com.hp.sync.sendonce.connector;

import com.hp.sync.common.model.ContentReferenceInfo;

import java.io.IOException;

/**
 * Store references for Documents in SendOnce
 * layer above {@link com.hp.sync.sendonce.connector.hbase.HBaseContentReferenceDao HBaseContentReferenceDao}
 */
public interface ContentReferenceStorage {
    
    /**
     * Perform an "insert if not exists" type insert on 
     * {@link com.hp.sync.common.model.ContentReferenceInfo ContentReferenceInfo}.
     * @param contentReferenceInfo full ContentReferenceInfo object
     * @return if insert is successful
     * @throws IOException
     */
    boolean storeContentReferenceInfo(ContentReferenceInfo contentReferenceInfo) throws IOException;
    
    /**
     * Retrieve ContentReferenceInfo for this signature & customer
     * @param customerId customer
     * @param signature signature for the document
     * @return ContentReferenceInfo if found, null if not
     * @throws IOException
     */
    ContentReferenceInfo retrieveContentReferenceInfo(long customerId, String signature) throws IOException;
}
