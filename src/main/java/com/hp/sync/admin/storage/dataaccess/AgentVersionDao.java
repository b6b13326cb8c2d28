/*
 * Reads and writes agent-version records by calling database stored procedures over a JDBC
 * connection that the caller supplies. Each public static method prepares a callable statement,
 * binds its parameters in the procedure's positional order and runs it as a query; returned rows
 * pass through rowToObject. The statement is closed in a finally block, and the connection is left
 * open for the caller. SQL failures are sorted by SQLSTATE into application exceptions such as
 * not-found, forbidden, bad-request or illegal-argument, or are wrapped in DataAccessException.
 * Supported-platform text is escaped on write and unescaped on read, so the two directions must be
 * changed together.
 */
package com.hp.sync.admin.storage.dataaccess;

import com.hp.cmx.model.metadata.AgentVersion;
import com.hp.cmx.model.metadata.AgentVersionIdList;
import com.hp.cmx.model.metadata.AgentVersionList;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.IdGenerator;
import com.hp.cmx.model.metadata.ProductType;
import com.hp.sync.common.db.DbContext;
import com.hp.sync.exceptions.AccessForbiddenException;
import com.hp.sync.exceptions.BadRequestException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.exceptions.ObjectNotFoundException;
import com.hp.sync.exceptions.PostgresErrorCode;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static methods; the private constructor keeps callers from creating instances.
 */
public final class AgentVersionDao {

	// Hide the constructor
	private AgentVersionDao() {}
	/**
	 * Maps the current row to an AgentVersion by column name, so the procedures must return these
	 * exact column names. The supported_platforms column stores line breaks as the two characters
	 * backslash and n, and they are turned back into real newlines here. For example, a stored
	 * value of Win10\nWin11 comes back as two lines. That column must not be SQL NULL, because
	 * getString would then return null and the replace call would throw NullPointerException.
	 */
	private static AgentVersion rowToObject( ResultSet rs ) throws SQLException {
		AgentVersion returnAgentVersion;
		returnAgentVersion = new AgentVersion.Builder()
			.agentVersionId( new Id( rs.getLong( "agent_version_id" ) ) )
			.productType( ProductType.fromValue( rs.getInt( "product_type_id" ) ) )
			.version( rs.getString( "version" ) )
			.component( rs.getString( "component_name" ) )
			.operatingSystem( rs.getString( "operating_system_name" ) )
			.configuration( rs.getString( "config" ) )
			.downloadUrl( rs.getString( "download_url" ) )
			.checksum( rs.getString( "checksum" ) )
			.supportedOperatingSystems( rs.getString( "supported_platforms" ).replace("\\n", "\n") )
			.createdDate( rs.getTimestamp( "sys_created_when" ) )
			.modifiedDate( rs.getTimestamp( "sys_modified_when" ) )
			.build();
		return returnAgentVersion;
	}

	/**
	 * Collects every row the procedure returns, in result order; no rows gives an empty list
	 * rather than null.
	 */
	public static AgentVersionList retrieveAllAgentVersions( final DbContext context, final Connection con )
		throws SQLException {
		final String spSql = "{call agent_version_retrieve_all() }";
		// prepareCall sits outside the try, so a failure here propagates as a raw SQLException
		// instead of being wrapped.
		CallableStatement callableStatement =
			con.prepareCall( spSql );
		List< AgentVersion > list = new ArrayList<>();

		// try-with-resources closes the result set first, and the finally block then closes the
		// statement on both the success and the failure path.
		try( ResultSet rs = callableStatement.executeQuery() ) {
			while( rs.next() ) {
				list.add( rowToObject( rs ) );
			}
		} catch ( SQLException e ) {
			throw new DataAccessException( e );
		} finally {
			callableStatement.close();
		}

		return new AgentVersionList.Builder().entries(list).build();
	}
	
	/**
	 * Returns null when the procedure yields no row; if it yields several, only the first is
	 * mapped.
	 */
	public static AgentVersion retrieveByAgentVersionId( final DbContext context,
			Connection con, final Id primaryId ) throws SQLException {
		AgentVersion returnAgentVersion = null;
		final String spSql = "{call agent_version_retrieve_by_agent_version_id(?) }";

		CallableStatement callableStatement =
				con.prepareCall( spSql );
		// primaryId must be non-null, since value() is called on it before the query runs.
		callableStatement.setLong( 1, primaryId.value() );
		try( ResultSet rs = callableStatement.executeQuery() ) {
			if( rs.next() ) {
				returnAgentVersion = rowToObject( rs );
			}
		} catch ( SQLException e ) {
			throw new DataAccessException( e );
		} finally {
			callableStatement.close();
		}

		return returnAgentVersion;

	}
	
	/**
	 * Inserts a new record whose primary key is generated here, not by the database. Returns the
	 * row the procedure echoes back, or null if it returns none.
	 */
	public static AgentVersion create( final DbContext context, Connection con,
			final AgentVersion agentVersion )
		throws SQLException {

		final String spSql = "{call agent_version_create(?,?,?,?,?,?,?,?,?) }";

		CallableStatement callableStatement =
			con.prepareCall( spSql );
		AgentVersion addedAgentVersion = null;
		int paramCount = 1;

		// load the parameters
		callableStatement.setLong( paramCount++, IdGenerator.newId().value() );
		// The binding order is id, product type, component, version, operating system,
		// configuration, download URL, supported platforms, checksum. This order differs from the
		// column order read in rowToObject and must match the procedure's signature.
		callableStatement.setInt( paramCount++, agentVersion.getProductType().getValue() );
		callableStatement.setString( paramCount++, agentVersion.getComponent() );
		callableStatement.setString( paramCount++, agentVersion.getVersion() );
		callableStatement.setString( paramCount++, agentVersion.getOperatingSystem() );
		callableStatement.setString( paramCount++, agentVersion.getConfiguration() );
		callableStatement.setString( paramCount++, agentVersion.getDownloadUrl() );
		// Escapes real newlines to backslash-n, the reverse of rowToObject; Win10 newline Win11 is
		// stored as Win10\nWin11. getSupportedOperatingSystems must be non-null.
		callableStatement.setString( paramCount++, agentVersion.getSupportedOperatingSystems().replace("\n", "\\n") );
		callableStatement.setString( paramCount++, agentVersion.getChecksum() );
		
		try( ResultSet rs = callableStatement.executeQuery() ) {
			if( rs.next() ) {
				addedAgentVersion = rowToObject( rs );
			}
		} catch ( SQLException e ) {
			// A check-constraint violation is reported as an IllegalArgumentException naming the
			// download URL and the rejected version. Every other SQLSTATE is wrapped in
			// DataAccessException.
			switch ( PostgresErrorCode.fromValue( e.getSQLState() ) ) {
				case CHECK_VIOLATION: // invalid version format
					throw new IllegalArgumentException(
							"Installer at URL: " + agentVersion.getDownloadUrl() +
							" has invalid version format: " + agentVersion.getVersion() + " . Version should contain only numbers separated by periods." );
				default:
					throw new DataAccessException( e );
			}
		} finally {
			callableStatement.close();
		}

		return addedAgentVersion;
	}

	/**
	 * Overwrites an existing record, binding its id and then the same eight values in the same
	 * order as create. Returns the row the procedure returns, or null.
	 */
	public static AgentVersion update( final DbContext context, Connection con,
			final AgentVersion agentVersion )
		throws SQLException {

		final String spSql = "{call agent_version_update(?,?,?,?,?,?,?,?,?) }";

		CallableStatement callableStatement =
			con.prepareCall( spSql );
		AgentVersion updatedAgentVersion = null;
		int paramCount = 1;

		// load the parameters
		if( agentVersion.getAgentVersionId() == null ) {
			// The id check runs before the try/finally, so the statement has to be closed by hand
			// here or it would stay open when the exception leaves the method.
			callableStatement.close();
			throw new DataAccessException();
		}
		callableStatement.setLong( paramCount++, agentVersion.getAgentVersionId().value() );
		callableStatement.setInt( paramCount++, agentVersion.getProductType().getValue() );
		callableStatement.setString( paramCount++, agentVersion.getComponent() );
		callableStatement.setString( paramCount++, agentVersion.getVersion() );
		callableStatement.setString( paramCount++, agentVersion.getOperatingSystem() );
		callableStatement.setString( paramCount++, agentVersion.getConfiguration() );
		callableStatement.setString( paramCount++, agentVersion.getDownloadUrl() );
		callableStatement.setString( paramCount++, agentVersion.getSupportedOperatingSystems().replace("\n", "\\n") );
		callableStatement.setString( paramCount++, agentVersion.getChecksum() );
		
		try( ResultSet rs = callableStatement.executeQuery() ) {
			if( rs.next() ) {
				updatedAgentVersion = rowToObject( rs );
			}
		} catch ( SQLException e ) {
			throw new DataAccessException( e );
		} finally {
			callableStatement.close();
		}

		return updatedAgentVersion;

	}
	
	/**
	 * The procedure's result set is opened only so the call executes; no rows are read from it.
	 */
	public static AgentVersion delete( final DbContext context, Connection con,
			Id agentVersionId ) throws SQLException {

		final String spSql = "{call agent_version_delete(?) }";

		CallableStatement callableStatement =
			con.prepareCall( spSql );
		int paramCount = 1;
		// agentVersionId must be non-null.
		callableStatement.setLong( 1, agentVersionId.value() );
		
		AgentVersion deletedAgentVersion = null;

		try( ResultSet rs = callableStatement.executeQuery() ) {
		} catch ( SQLException e ) {
			throw new DataAccessException( e );
		} finally {
			callableStatement.close();
		}

		return deletedAgentVersion;
	}
	
	/**
	 * The authenticated user's id is passed so the procedure can reject callers who lack access to
	 * this customer. The procedure signals an unknown customer with NO_DATA, which becomes
	 * ObjectNotFoundException carrying the customer id. NOT_AUTHORIZED becomes
	 * AccessForbiddenException.
	 */
	public static AgentVersionList retrieveByCustomerId( final DbContext context,
			Connection con, final Id customerId, Id authUserId ) throws SQLException {

		final String spSql = "{call agent_version_retrieve_by_customer_id(?, ?) }";

		CallableStatement callableStatement =
				con.prepareCall( spSql );
		int paramCount = 1;
		// load the parameters
 		callableStatement.setLong( paramCount++, customerId.value() );
		callableStatement.setLong( paramCount++, authUserId.value() );
		List< AgentVersion > list = new ArrayList<>();

		try( ResultSet rs = callableStatement.executeQuery() ) {
			while( rs.next() ) {
				list.add( rowToObject( rs ) );
			}
		} catch ( SQLException e ) {
			switch ( PostgresErrorCode.fromValue( e.getSQLState() ) ) {
				case NO_DATA:
					throw new ObjectNotFoundException( CoreMessageCode.NoSuchCustomer, new String[] { customerId.toString() } );
				case NOT_AUTHORIZED:
					throw new AccessForbiddenException();				
				default:
					throw new DataAccessException( e );
			}
		} finally {
			callableStatement.close();
		}

		return new AgentVersionList.Builder().entries(list).build();
	}
	
	/**
	 * Lists versions for an admin realm, checked against the authenticated user. Only
	 * NOT_AUTHORIZED is mapped here, so a NO_DATA state falls through to DataAccessException.
	 */
	public static AgentVersionList retrieveAllAgentVersionsForProduct( final DbContext context,
			Connection con, final Id adminRealmId, Id authUserId ) throws SQLException {

		final String spSql = "{call agent_version_retrieve_by_realm_id(?, ?) }";

		CallableStatement callableStatement =
				con.prepareCall( spSql );
		int paramCount = 1;
		// load the parameters
 		callableStatement.setLong( paramCount++, adminRealmId.value() );
		callableStatement.setLong( paramCount++, authUserId.value() );
		List< AgentVersion > list = new ArrayList<>();

		try( ResultSet rs = callableStatement.executeQuery() ) {
			while( rs.next() ) {
				list.add( rowToObject( rs ) );
			}
		} catch ( SQLException e ) {
			switch ( PostgresErrorCode.fromValue( e.getSQLState() ) ) {
				case NOT_AUTHORIZED:
					throw new AccessForbiddenException();				
				default:
					throw new DataAccessException( e );
			}
		} finally {
			callableStatement.close();
		}

		return new AgentVersionList.Builder().entries(list).build();
	}
	
	/**
	 * Links an agent version to a customer under a newly generated link id. Returns the id read
	 * back from customer_agent_version_id, or null if no row comes back.
	 */
	public static Id createCustomerAgentVersion( final DbContext context, Connection con,
			final Id customerId, Id agentVersionId, Id authUserId ) throws SQLException {
		
		Id returnCustomerAgentVersionId = null;
		final String spSql = "{call customer_agent_version_create(?,?,?,?) }";

		CallableStatement callableStatement =
				con.prepareCall( spSql );
		int paramCount = 1;
		// load the parameters
		callableStatement.setLong( paramCount++, IdGenerator.newId().value() );
		callableStatement.setLong( paramCount++, customerId.value() );
		callableStatement.setLong( paramCount++, agentVersionId.value() );
 		callableStatement.setLong( paramCount++, authUserId.value() );

		try( ResultSet rs = callableStatement.executeQuery() ) {
			if( rs.next() ) {
				returnCustomerAgentVersionId = 
						new Id( rs.getLong( "customer_agent_version_id" ) );
			}
		} catch ( SQLException e ) {
			// Unknown customer and forbidden access are reported as in retrieveByCustomerId. An
			// invalid product or a foreign-key violation gives not-found, while a duplicate link
			// or an invalid mapping gives bad-request; all four of these use the same message
			// code.
			switch ( PostgresErrorCode.fromValue( e.getSQLState() ) ) {
				case NO_DATA:
					throw new ObjectNotFoundException( 
							CoreMessageCode.NoSuchCustomer, 
								new String[] { customerId.toString() } );
				case NOT_AUTHORIZED:
					throw new AccessForbiddenException();
				case AGENT_VERSION_INVALID_PRODUCT:
					throw new ObjectNotFoundException( 
						CoreMessageCode.UnableUpdateCustomerAgentVersions );
				case FOREIGN_KEY_VIOLATION:
					throw new ObjectNotFoundException( 
							CoreMessageCode.UnableUpdateCustomerAgentVersions );
				case DUPLICATE_OBJECT:
					throw new BadRequestException(
							CoreMessageCode.UnableUpdateCustomerAgentVersions );
				case AGENT_VERSION_INVALID_MAPPING:
					throw new BadRequestException(
							CoreMessageCode.UnableUpdateCustomerAgentVersions );
				default:
					throw new DataAccessException( e );
			}
		} finally {
			callableStatement.close();
		}

		return returnCustomerAgentVersionId;
	}
	
	/**
	 * Removes every version link for the customer in one procedure call, after the procedure
	 * checks the authenticated user.
	 */
	public static Id deleteCustomerAgentVersions( final DbContext context, Connection con,
			final Id customerId, Id authUserId ) throws SQLException {
		
		Id returnCustomerAgentVersionId = null;
		final String spSql = "{call customer_agent_version_delete_by_customer_id(?, ?) }";

		CallableStatement callableStatement =
				con.prepareCall( spSql );
		int paramCount = 1;
		// load the parameters
		callableStatement.setLong( paramCount++, customerId.value() );
 		callableStatement.setLong( paramCount++, authUserId.value() );

		// The result set is opened only to run the call; nothing is read from it.
		try( ResultSet rs = callableStatement.executeQuery() ) {
		} catch ( SQLException e ) {
			switch ( PostgresErrorCode.fromValue( e.getSQLState() ) ) {
				case NO_DATA:
					throw new ObjectNotFoundException( 
						CoreMessageCode.NoSuchCustomer, new String[] { customerId.toString() } );
				case NOT_AUTHORIZED:
					throw new AccessForbiddenException();
				default:
					throw new DataAccessException( e );
			}
		} finally {
			callableStatement.close();
		}

		return returnCustomerAgentVersionId;
	}
	
	/**
	 * Same flow and error mapping as createCustomerAgentVersion, applied to a group. An unknown
	 * group is reported with NoSuchGroup and the group id.
	 */
	public static Id createGroupAgentVersion( final DbContext context, Connection con,
			final Id groupId, Id agentVersionId, Id authUserId ) throws SQLException {
		
		Id returnGroupAgentVersionId = null;
		final String spSql = "{call group_agent_version_create(?,?,?,?) }";

		CallableStatement callableStatement =
				con.prepareCall( spSql );
		int paramCount = 1;
		// load the parameters
		callableStatement.setLong( paramCount++, IdGenerator.newId().value() );
		callableStatement.setLong( paramCount++, groupId.value() );
		callableStatement.setLong( paramCount++, agentVersionId.value() );
 		callableStatement.setLong( paramCount++, authUserId.value() );

		try( ResultSet rs = callableStatement.executeQuery() ) {
			if( rs.next() ) {
				returnGroupAgentVersionId = 
						new Id( rs.getLong( "group_agent_version_id" ) );
			}
		} catch ( SQLException e ) {
			switch ( PostgresErrorCode.fromValue( e.getSQLState() ) ) {
				case NO_DATA:
					throw new ObjectNotFoundException( 
							CoreMessageCode.NoSuchGroup, 
								new String[] { groupId.toString() } );
				case NOT_AUTHORIZED:
					throw new AccessForbiddenException();
				case AGENT_VERSION_INVALID_PRODUCT:
					throw new ObjectNotFoundException( 
						CoreMessageCode.UnableUpdateGroupAgentVersions );
				case FOREIGN_KEY_VIOLATION:
					throw new ObjectNotFoundException( 
							CoreMessageCode.UnableUpdateGroupAgentVersions );
				case DUPLICATE_OBJECT:
					throw new BadRequestException(
							CoreMessageCode.UnableUpdateGroupAgentVersions );
				case AGENT_VERSION_INVALID_MAPPING:
					throw new BadRequestException(
							CoreMessageCode.UnableUpdateGroupAgentVersions );
				default:
					throw new DataAccessException( e );
			}
		} finally {
			callableStatement.close();
		}

		return returnGroupAgentVersionId;
	}
	
	/**
	 * Removes all version links for the group; the error mapping matches the customer form with
	 * NoSuchGroup.
	 */
	public static Id deleteGroupAgentVersions( final DbContext context, Connection con,
			final Id groupId, Id authUserId ) throws SQLException {
		
		Id returnGroupAgentVersionId = null;
		final String spSql = "{call group_agent_version_delete_by_group_id(?, ?) }";

		CallableStatement callableStatement =
				con.prepareCall( spSql );
		int paramCount = 1;
		// load the parameters
		callableStatement.setLong( paramCount++, groupId.value() );
 		callableStatement.setLong( paramCount++, authUserId.value() );

		try( ResultSet rs = callableStatement.executeQuery() ) {
		} catch ( SQLException e ) {
			switch ( PostgresErrorCode.fromValue( e.getSQLState() ) ) {
				case NO_DATA:
					throw new ObjectNotFoundException( 
						CoreMessageCode.NoSuchGroup, new String[] { groupId.toString() } );
				case NOT_AUTHORIZED:
					throw new AccessForbiddenException();
				default:
					throw new DataAccessException( e );
			}
		} finally {
			callableStatement.close();
		}

		return returnGroupAgentVersionId;
	}
	
	/**
	 * Lists the versions linked to one group, checked against the authenticated user; the error
	 * mapping matches deleteGroupAgentVersions.
	 */
	public static AgentVersionList retrieveByGroupId( final DbContext context,
			Connection con, final Id groupId, Id authUserId ) throws SQLException {

		final String spSql = "{call agent_version_retrieve_by_group_id(?, ?) }";

		CallableStatement callableStatement =
				con.prepareCall( spSql );
		int paramCount = 1;
		// load the parameters
 		callableStatement.setLong( paramCount++, groupId.value() );
		callableStatement.setLong( paramCount++, authUserId.value() );
		List< AgentVersion > list = new ArrayList<>();

		try( ResultSet rs = callableStatement.executeQuery() ) {
			while( rs.next() ) {
				list.add( rowToObject( rs ) );
			}
		} catch ( SQLException e ) {
			switch ( PostgresErrorCode.fromValue( e.getSQLState() ) ) {
				case NO_DATA:
					throw new ObjectNotFoundException( 
							CoreMessageCode.NoSuchGroup, new String[] { groupId.toString() } );
				case NOT_AUTHORIZED:
					throw new AccessForbiddenException();				
				default:
					throw new DataAccessException( e );
			}
		} finally {
			callableStatement.close();
		}

		return new AgentVersionList.Builder().entries(list).build();
	}
	
	/**
	 * Delegates with null operating system and configuration. Note that the argument order puts
	 * authUserId before groupId, unlike the other group methods.
	 */
	public static AgentVersionList retrieveEffectiveAgentVersionByGroupId(
			final DbContext context, Connection con, Id authUserId, Id groupId, boolean queryParent ) 
					throws SQLException {
		return retrieveEffectiveAgentVersionByGroupId( context, con, authUserId, groupId, 
				null, null, queryParent );
	}
	
	/**
	 * Returns the versions the procedure resolves as effective for the group. The operating system
	 * and configuration filters and the queryParent flag are passed through unchanged for the
	 * procedure to interpret.
	 */
	public static AgentVersionList retrieveEffectiveAgentVersionByGroupId(
			final DbContext context, Connection con, Id authUserId, Id groupId, 
			String operatingSystem, String configuration, boolean queryParent ) throws SQLException {

		final String spSql = "{call agent_version_retrieve_effective_by_group_id(?, ?, ?, ?, ?) }";

		CallableStatement callableStatement =
				con.prepareCall( spSql );
		int paramCount = 1;
		// load the parameters
 		callableStatement.setLong( paramCount++, authUserId.value() );
		callableStatement.setLong( paramCount++, groupId.value() );
		callableStatement.setString( paramCount++, operatingSystem );
		callableStatement.setString( paramCount++, configuration );
		callableStatement.setBoolean( paramCount++, queryParent );
		
		List< AgentVersion > list = new ArrayList<>();

		try( ResultSet rs = callableStatement.executeQuery() ) {
			while( rs.next() ) {
				list.add( rowToObject( rs ) );
			}
		} catch ( SQLException e ) {
			switch ( PostgresErrorCode.fromValue( e.getSQLState() ) ) {
				case NO_DATA:
					throw new ObjectNotFoundException( 
							CoreMessageCode.NoSuchGroup, new String[] { groupId.toString() } );
				case NOT_AUTHORIZED:
					throw new AccessForbiddenException();				
				default:
					throw new DataAccessException( e );
			}
		} finally {
			callableStatement.close();
		}

		return new AgentVersionList.Builder().entries(list).build();
	}

	/**
	 * Reads only the first column of each row as a string and returns those values as an id list
	 * rather than full AgentVersion objects.
	 */
	public static AgentVersionIdList retrieveRecentVersionIdByProductId( 
			final DbContext context, Connection con, int productId) throws SQLException {

		final String spSql = "{call agent_version_retrieve_recent_version(?) }";

		CallableStatement callableStatement =
				con.prepareCall( spSql );
		int paramCount = 1;
		// load the parameters
 		callableStatement.setInt( 1, productId );
		
		List<String> list = new ArrayList<>();

		try( ResultSet rs = callableStatement.executeQuery() ) {
			while( rs.next() ) {
				list.add( rs.getString( 1 ) );
			}
		} catch ( SQLException e ) {
			// NO_DATA is treated as an empty answer, not an error, unlike the other lookups in
			// this class.
			switch ( PostgresErrorCode.fromValue( e.getSQLState() ) ) {
				case NO_DATA: 
					// A fresh list replaces the old one so that any values added before the
					// failure are dropped and the caller gets an empty result.
					list = new ArrayList<>();
					break;
				default:
					throw new DataAccessException( e );
			}
		} finally {
			callableStatement.close();
		}

		return new AgentVersionIdList.Builder().agentVersionIds(list).build();
	}
}
