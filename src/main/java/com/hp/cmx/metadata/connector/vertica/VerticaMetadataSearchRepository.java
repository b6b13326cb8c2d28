/*
 * Implements the metadata search repository over Vertica by taking a connection from one shared
 * factory on each call, handing it to a data-access helper, and closing it quietly in a finally
 * block. The two insert paths unwrap the pooled handle to the underlying VerticaConnection and
 * turn any exception into a DataAccessException. Each search path passes the connection unchanged
 * to VerticaSearchDao. Only an SQLException is logged, with the AssetSearchFailed message and the
 * query parameters, and then rethrown as a MetadataException; other runtime exceptions pass
 * through as they are. No state lives between calls apart from the static factory.
 */
package com.hp.cmx.metadata.connector.vertica;

import com.google.common.base.Preconditions;
import com.hp.cmx.metadata.connector.MetadataSearchRepository;
import com.hp.cmx.model.metadata.AssetMetadata;
import com.hp.cmx.model.metadata.AssetQueryParams;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.LocalityId;
import com.hp.cmx.model.metadata.ScopedAssetId;
import com.hp.cmx.model.metadata.SearchHits;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.exceptions.MetadataException;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;
import com.hp.sync.util.MessageCodeManager;
import com.vertica.jdbc.VerticaConnection;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import javax.sql.PooledConnection;

import org.apache.commons.dbutils.DbUtils;

public class VerticaMetadataSearchRepository implements MetadataSearchRepository
{

	final static private ISyncLogger LOGGER = LogManager.getLogger(VerticaMetadataSearchRepository.class);

    /**
     * One factory is shared by every instance of this class, so all repositories draw connections
     * from the same source and the instances themselves carry no state.
     */
    static private VerticaConnectionFactory connectionFactory = new VerticaConnectionFactory();
    
    /**
     * Nothing to set up, since the only collaborator is the static connection factory.
     */
    public VerticaMetadataSearchRepository() {
    		// do nothing
    }
    
	@Override
	public long insert( AssetMetadata assetMetadata )
	{
		// Both checks throw IllegalArgumentException before any connection is taken, so a bad
		// argument never costs a connection checkout.
		Preconditions.checkArgument( assetMetadata != null, "assetMetadata cannot be null" );
		Preconditions.checkArgument( assetMetadata.getRevId() != null, "revId cannot be null." );
		
		Connection conn = null;

		try
		{
			conn = connectionFactory.getConnection();
			// The DAO needs the Vertica-specific connection type, so the handle from the factory
			// is treated as a PooledConnection and its physical connection is fetched; if the
			// factory returns an object that is not both types, the ClassCastException is caught
			// just below.
			VerticaConnection actualConn = (VerticaConnection) ( (PooledConnection) conn ).getConnection();
			return VerticaAssetMetadataSearchDao.insert( actualConn, assetMetadata );
		}
		catch ( Exception e )
		{
			// Catching Exception means runtime errors, including a failed cast or anything the DAO
			// throws, are wrapped as well, unlike the search methods, which translate only
			// SQLException.
			throw new DataAccessException( e );
		}
		finally
		{
			// closeQuietly accepts null and swallows an SQLException from close, so a failed
			// getConnection or close does not hide the exception already being thrown.
			DbUtils.closeQuietly( conn );
		}
        
     }
	
	@Override
	public long insert( List<AssetMetadata> assetMetadataList )
	{
		// Only null is rejected; an empty list still goes to the DAO, which decides what count to
		// return.
		Preconditions.checkArgument( assetMetadataList != null, "assetMetadataList cannot be null" );
		
		Connection conn = null;

		try
		{
			conn = connectionFactory.getConnection();
			// Same unwrapping as the single-asset insert; the whole list is written through this
			// one connection.
			VerticaConnection actualConn = (VerticaConnection) ( (PooledConnection) conn ).getConnection();
			return VerticaAssetMetadataSearchDao.insert( actualConn, assetMetadataList );
		}
		catch ( Exception e )
		{
			throw new DataAccessException( e );
		}
		finally
		{
			DbUtils.closeQuietly( conn );
		}
        
     }
		
	@Override
	public SearchHits searchWithinLocality( Id realmId, LocalityId localityId, AssetQueryParams queryParams )
	{
		Connection conn = null;
		
		try {
			// Search paths pass the factory's connection as-is, without the PooledConnection
			// unwrapping that the insert paths do.
			conn = connectionFactory.getConnection();
			return VerticaSearchDao.searchWithinLocality( conn, realmId, localityId, queryParams );
		} catch (SQLException e) {
			// The failure is logged before the rethrow, so the query parameters are recorded even
			// if a caller swallows the MetadataException; the same string is the exception's
			// message argument.
			LOGGER.error( e, MessageCodeManager.getString( CoreMessageCode.AssetSearchFailed ),
					queryParams.toString() );
			throw new MetadataException( CoreMessageCode.AssetSearchFailed, 
					new String [] { queryParams.toString() }, e ); 
		}
		finally
		{
			DbUtils.closeQuietly( conn );
		}
	}
	
	@Override
	public SearchHits searchWithinLocalities( Id realmId, Set<LocalityId> localityIdSet, AssetQueryParams queryParams )
	{
		Connection conn = null;
		
		try {
			conn = connectionFactory.getConnection();
			// Same pattern as the single-locality search, but the DAO receives the whole locality
			// set in one call.
			return VerticaSearchDao.searchWithinLocalities( conn, realmId, localityIdSet, queryParams );
		} catch (SQLException e) {
			LOGGER.error( e, MessageCodeManager.getString( CoreMessageCode.AssetSearchFailed ),
					queryParams.toString() );
			throw new MetadataException( CoreMessageCode.AssetSearchFailed, new String [] { queryParams.toString() }, e ); 
		}
		finally
		{
			DbUtils.closeQuietly( conn );
		}
	}

	@Override
	public SearchHits searchWithinLocalities(Id realmId,
			Set<LocalityId> localityIdSet, AssetQueryParams queryParams,
			Set<Id> toBeExcludedWorkSpaceId) {
		Connection conn = null;
		try {
			conn = connectionFactory.getConnection();
			// Differs from the overload above only by forwarding the set of workspace ids to
			// exclude.
			return VerticaSearchDao.searchWithinLocalities( conn, realmId, localityIdSet, queryParams,toBeExcludedWorkSpaceId );
		} catch (SQLException e) {
			LOGGER.error( e, MessageCodeManager.getString( CoreMessageCode.AssetSearchFailed ),
					queryParams.toString() );
			throw new MetadataException( CoreMessageCode.AssetSearchFailed, new String [] { queryParams.toString() }, e ); 
		}
		finally
		{
			DbUtils.closeQuietly( conn );
		}
	}
	
	@Override
	public SearchHits searchWithinLocality( Id realmId, LocalityId localityId, Set<Id> workspaceIds, AssetQueryParams queryParams )
	{
		Connection conn = null;
		
		try {
			conn = connectionFactory.getConnection();
			// The workspace id set travels with the single locality to the DAO.
			return VerticaSearchDao.searchWithinLocality( conn, realmId, localityId, workspaceIds, queryParams );
		} catch (SQLException e) {
			LOGGER.error( e, MessageCodeManager.getString( CoreMessageCode.AssetSearchFailed ),
					queryParams.toString() );
			throw new MetadataException( CoreMessageCode.AssetSearchFailed, new String [] { queryParams.toString() }, e ); 
		}
		finally
		{
			DbUtils.closeQuietly( conn );
		}
	}
        
    @Override
	public SearchHits searchWithinAsset( Id realmId, LocalityId localityId, Set<ScopedAssetId> parentIds,  AssetQueryParams queryParams )
    {
        Connection conn = null;
        
        try {
			conn = connectionFactory.getConnection();
			return VerticaSearchDao.searchWithinAsset( conn, realmId, localityId, parentIds, queryParams );
		}
		catch ( SQLException e )
		{
			LOGGER.error( e, MessageCodeManager.getString( CoreMessageCode.AssetSearchFailed ),
					queryParams.toString() );
			throw new MetadataException( CoreMessageCode.AssetSearchFailed, new String [] { queryParams.toString() }, e ); 
		}
        finally
		{
			DbUtils.closeQuietly( conn );
		}
    }
    
    @Override
	public SearchHits searchWithinUsersAndOrGroups( Id realmId, AssetQueryParams queryParams )
    {
        Connection conn = null;
        
        try {
			conn = connectionFactory.getConnection();
			// No locality is involved here; only the realm and the query parameters reach the DAO.
			return VerticaSearchDao.searchWithinUsersAndOrGroups( conn, realmId, queryParams );
		}
		catch ( SQLException e )
		{
			LOGGER.error( e, MessageCodeManager.getString( CoreMessageCode.AssetSearchFailed ),
					queryParams.toString() );
			throw new MetadataException( CoreMessageCode.AssetSearchFailed, new String [] { queryParams.toString() }, e ); 
		}
        finally
		{
			DbUtils.closeQuietly( conn );
		}
    }
    
    @Override
	public SearchHits searchWithinWorkspace( Id realmId, LocalityId localityId, Id workspaceId, AssetQueryParams queryParams )
    {
        Connection conn = null;
        
        try {
			conn = connectionFactory.getConnection();
			return VerticaSearchDao.searchWithinWorkspace( conn, realmId, localityId, workspaceId, queryParams );
		}
		catch ( SQLException e )
		{
			LOGGER.error( e, MessageCodeManager.getString( CoreMessageCode.AssetSearchFailed ),
					queryParams.toString() );
			throw new MetadataException( CoreMessageCode.AssetSearchFailed, new String [] { queryParams.toString() }, e ); 
		}
        finally
		{
			DbUtils.closeQuietly( conn );
		}
    }
        
    @Override
	public SearchHits searchWithinAssetOneLevelAsOfDate( Id realmId, LocalityId localityId,  ScopedAssetId parentId,  
                                    AssetQueryParams queryParams,  String typeFilter )
    {
        Connection conn = null;
        
        try {
			conn = connectionFactory.getConnection();
			// typeFilter is forwarded untouched; this repository neither checks nor interprets it.
			return VerticaSearchDao.searchWithinAssetOneLevelAsOfDate( conn, realmId, localityId, parentId, queryParams, typeFilter );
		}
		catch ( SQLException e )
		{
			LOGGER.error( e, MessageCodeManager.getString( CoreMessageCode.AssetSearchFailed ),
					queryParams.toString() );
			throw new MetadataException( CoreMessageCode.AssetSearchFailed, new String [] { queryParams.toString() }, e ); 
		}
        finally
		{
			DbUtils.closeQuietly( conn );
		}
    }

	@Override
	public ResultSet searchWithinLocalitiesStream(Id realmId,
			Set<LocalityId> localityIdSet,
			AssetQueryParams queryParams,
			Set<Id> toBeExcludedWorkSpaceId) {
		return null;
	}

	@Override
	public ResultSet searchWithinLocalitiesStream(Id realmId,
			Set<LocalityId> localityIdSet, AssetQueryParams queryParams) {
		return null;
	}

}
