/*
 * Walks every asset metadata revision of one customer and locality and hands them back one asset
 * at a time. getFirstAsset clears the state and fetches a first batch of revision rows from HBase.
 * Each getFirstAsset or getNextAsset call then takes rows off the front of that buffer while they
 * share one scoped asset id. Whenever the buffer runs dry, it fetches a further batch starting
 * from the last taken revision. The buffer, the current asset and its last revision are fields
 * kept between calls, so the calls build on one another in order.
 */
package com.hp.sync.metadata.connector.hbase;

import com.hp.cmx.model.metadata.AssetId;
import com.hp.cmx.model.metadata.AssetMetadata;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.metadata.RevId;
import com.hp.cmx.model.metadata.ScopedAssetId;
import com.hp.sync.common.hbase.HBaseDaoCommand;
import com.hp.sync.common.hbase.HBaseDataAccessor;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.exceptions.MetadataException;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;
import com.hp.sync.metadata.connector.AssetMetadataLocalityWalker;
import com.hp.sync.util.MessageCodeManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.NotImplementedException;
import org.apache.hadoop.hbase.client.HConnection;

public class HBaseAssetMetadataLocalityWalker implements AssetMetadataLocalityWalker {
    private final ISyncLogger logger = LogManager.getLogger(getClass());

    private final LocalityId localityId;
    private final Id customerId;
    /**
     * Built in the constructor from the highest possible asset id, it bounds every fetch to this
     * customer and locality.
     */
    private final ScopedAssetId endScanAssetId; // inclusive
        
    // maximum number of revision rows fetched per scan
    private int revisionsPayloadSize = 101;
        
    /**
     * Scoped asset id of the asset whose rows are being collected; null means the next row taken
     * starts a new asset.
     */
    private ScopedAssetId workingAssetId = null;
    /**
     * Revision of the last row taken; with workingAssetId it is the resume point for the next
     * batch fetch.
     */
    private RevId workingAssetRevId = null;
    /**
     * Fetched rows not yet handed out. null means no walk has started, and an empty list after a
     * fetch means the walk is finished.
     */
    private List<AssetMetadata> rawVersionsMetadataList = null;
        
    public HBaseAssetMetadataLocalityWalker(Id customerId, LocalityId localityId) {
        this.customerId = customerId;
        this.localityId = localityId;
        // A null for either id throws IllegalArgumentException, since every scan key is built from
        // both.
        if (null == this.customerId || null == this.localityId) {
            String errorStr = "Both the customerId " + (null == customerId? "null" : customerId.toString()) +
                    "and the locality Id " + (null == localityId? "null" : localityId.toString()) +
                    " must be supplied for a locality scan to work.";
            logger.error(errorStr);
            throw new IllegalArgumentException(errorStr);
        }
        this.endScanAssetId = ScopedAssetId.fromParts(customerId, localityId, AssetId.LEXICOGRAPHIC_BYTE_ORDER_MAX_ID);
    }

    /**
     * Any call throws, so a walker can only be built with a customer and a locality.
     */
    private HBaseAssetMetadataLocalityWalker() {
        throw new NotImplementedException();
    }
        
    protected int getRevisionsPayloadSize() {
        return this.revisionsPayloadSize;
    }
    
    /**
     * There is no bounds check; the value goes unchanged into each getAssetRevisions call.
     */
    protected void setRevisionsPayloadSize(int revsPayloadSize) {
        this.revisionsPayloadSize = revsPayloadSize;
    }
    
    public List<AssetMetadata> getFirstAsset(){
        List<AssetMetadata> assetVersions = new ArrayList<AssetMetadata>();
        
        try{
            // Clearing all state first lets getFirstAsset restart a walk at any point.
            this.workingAssetId = null;
            this.workingAssetRevId = null;
            this.rawVersionsMetadataList = null;
            
            ScopedAssetId startAssetId =
                ScopedAssetId.fromParts(this.customerId, this.localityId, AssetId.LEXICOGRAPHIC_BYTE_ORDER_MIN_ID);
            // The first fetch starts at the lowest possible asset id with Long.MAX_VALUE as the
            // timestamp and INCLUSIVE_STARTANDEND, while later refills resume with
            // INCLUSIVE_ENDONLY.
            initRawRevisionList(startAssetId, Long.MAX_VALUE, HBaseAssetMetadataDao.AssetMatchBehavior.INCLUSIVE_STARTANDEND);
            
            buildAssetVersionList(assetVersions);
            return assetVersions;
        }catch(IOException e){
            // The asset is reported as the text "null" when no row had been taken yet; the
            // IOException is wrapped in MetadataException, which must be unchecked because no
            // throws clause is declared.
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.LocalityScanAssetMetadataFailed),
                    customerId, localityId, null == workingAssetId? "null" : workingAssetId.toString()); 
            throw new MetadataException(CoreMessageCode.LocalityScanAssetMetadataFailed,
                    new String[] { customerId.toString(), localityId.toString(),
                    (null == workingAssetId? "null" : workingAssetId.toString()) }, e);
        }
    }
        
    public List<AssetMetadata> getNextAsset(){
        List<AssetMetadata> assetVersions = new ArrayList<AssetMetadata>();
        try{
            // A walker that was never started delegates to getFirstAsset, so callers may use
            // getNextAsset alone.
            if (null == rawVersionsMetadataList) {
                return getFirstAsset();
            } else if (0 == rawVersionsMetadataList.size()) {
                return assetVersions;
            }
            // Clearing the working asset lets the first buffered row, which belongs to the next
            // asset, start a new group.
            this.workingAssetId = null;
            this.workingAssetRevId = null;
            buildAssetVersionList(assetVersions);
            return assetVersions;
        }catch(IOException e){
            logger.error(e, MessageCodeManager.getString(CoreMessageCode.LocalityScanAssetMetadataFailed),
                    customerId, localityId, null == workingAssetId? "null" : workingAssetId.toString()); 
            throw new MetadataException(CoreMessageCode.LocalityScanAssetMetadataFailed, 
                    new String[] { customerId.toString(), localityId.toString(),
                                   (null == workingAssetId? "null" : workingAssetId.toString()) }, e);
        }    
    }
        
    /**
     * Example with a batch size of 3: the buffer holds A1 A2 A3 for asset A. All three are taken
     * and the buffer empties, so a fetch resumes from A at A3's revision and returns, say, A4 B1.
     * A4 joins the list, B1 stops the parse and waits in the buffer for the next getNextAsset.
     */
    private void buildAssetVersionList(List<AssetMetadata> assetVersions) throws IOException {
        if (!rawVersionsMetadataList.isEmpty()) {
            parseRawListForAssetVersions(assetVersions);
            
            /* Once the fetched revisions are used up, fetch the next batch, resuming from the
             * last record taken via parseRawListForAssetVersions(), and continue if any came back
             */   
            if (rawVersionsMetadataList.isEmpty() &&
                    0 != initRawRevisionList(this.workingAssetId, this.workingAssetRevId.value(),
                            HBaseAssetMetadataDao.AssetMatchBehavior.INCLUSIVE_ENDONLY)) {
                // recurse
                buildAssetVersionList(assetVersions);
            }
        }
    }
        
    /**
     * Must only run on a non-empty buffer, because get(0) is read before any check. Rows are taken
     * from the front in fetch order until one carries a different scoped asset id, and that row
     * stays in the buffer.
     */
    private void parseRawListForAssetVersions(List<AssetMetadata> assetVersions) {
        do {
            AssetMetadata assetMetadata = rawVersionsMetadataList.get(0);
                    
            ScopedAssetId assetMetadataScopedId = assetMetadata.getScopedAssetId();
            if (null == this.workingAssetId) {
                this.workingAssetId = assetMetadataScopedId;
            } else if (!assetMetadataScopedId.equals(this.workingAssetId)) {
                // reached the next working assetId so we're done with the current one
                break;
            }

            assetVersions.add(assetMetadata);
                                    
            // update the version id for the asset being worked on
            workingAssetRevId = assetMetadata.getRevId();
                    
            // get rid of the version we just processed
            rawVersionsMetadataList.remove(0);
        } while (!rawVersionsMetadataList.isEmpty());
    }
    
    /**
     * Replaces the buffer with the next batch, bounded by endScanAssetId at Long.MIN_VALUE, and
     * returns its size; 0 means no rows remain.
     */
    private int initRawRevisionList(final ScopedAssetId startAssetId, final long startTimestamp,
            final HBaseAssetMetadataDao.AssetMatchBehavior behavior) throws IOException {
        HBaseDataAccessor.executeAndClose(new HBaseDaoCommand<List<AssetMetadata>>() {
            @Override
            public List<AssetMetadata> execute(HConnection connection) throws IOException {
                // The field is assigned inside the command so the rows remain after
                // executeAndClose returns; the outer-instance reference supplies the batch size.
                rawVersionsMetadataList = HBaseAssetMetadataDao.getAssetRevisions(connection,startAssetId,
                        startTimestamp, endScanAssetId, Long.MIN_VALUE, behavior, HBaseAssetMetadataLocalityWalker.this.revisionsPayloadSize);
                return rawVersionsMetadataList;
            }
        });
        return rawVersionsMetadataList.size();
    }
}
