/*
 * Runs stored procedures over a JDBC Connection supplied by the caller to create, read, update and
 * delete identity-provider rows, and to read authentication-provider rows by several keys. Each
 * public method prepares one call, binds its parameters by position and maps at most the first
 * returned row through one of the two private row mappers. The statement and result set are closed
 * by try-with-resources, while the connection and its transaction remain the caller's. SQLState
 * values are mapped through PostgresErrorCode into domain exceptions, and anything unmatched is
 * wrapped in DataAccessException. The DbContext parameter is accepted by every method but none of
 * them reads it.
 */
package com.hp.sync.authentication.dataaccess;

import com.hp.cmx.model.metadata.Id;
import com.hp.sync.common.db.DbContext;
import com.hp.sync.common.model.AuthenticationProvider;
import com.hp.sync.common.model.IdentityProvider;
import com.hp.sync.exceptions.CoreConflictException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.exceptions.ObjectNotFoundException;
import com.hp.sync.exceptions.PostgresErrorCode;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Holds only static methods, and the private constructor stops instantiation.
 */
public final class IdentityProviderDao {
	
	private IdentityProviderDao() {}
	
	/**
	 * Binds the service provider id, the URL and the internal flag, and returns the row the
	 * procedure hands back, or null if it returns no row. The id is held as a String and parsed,
	 * so "42" is bound as 42. A non-numeric id throws NumberFormatException, which is not an
	 * SQLException and so passes through the catch unchanged.
	 */
	public static IdentityProvider create(final DbContext context,
            final Connection con,
            final IdentityProvider identityProvider)
                    throws SQLException {		
		final String spSql = "{call fedauth_identity_provider_create(?,?,?) }";
		IdentityProvider addedIdentityProvider = null;
		try (final CallableStatement callableStatement = con.prepareCall(spSql)) {
			int paramCount = 1; // JDBC parameters are one-based
			callableStatement.setInt(paramCount++, Integer.valueOf(identityProvider.getServiceProviderId()).intValue());
			callableStatement.setString(paramCount++, identityProvider.getProviderUrl());
			callableStatement.setBoolean(paramCount++, identityProvider.isInternalIdentityProvider());
			try (final ResultSet rs = callableStatement.executeQuery()) {
				if (rs.next()) {
					addedIdentityProvider = rowToIdentityProviderObject(rs);
				}
			}
			return addedIdentityProvider;
		}
		catch (final SQLException e) {
			// Only a foreign-key violation is turned into a NoSuchProvider conflict. Every other
			// SQL error is wrapped.
			switch (PostgresErrorCode.fromValue(e.getSQLState())) {
				case FOREIGN_KEY_VIOLATION:
					throw new CoreConflictException(CoreMessageCode.NoSuchProvider);
				default:
					throw new DataAccessException(e);
			}
		}
	}
	
   /**
    * The String id is parsed to int before binding. Absence can surface in two ways: the procedure
    * raises NO_DATA, which becomes ObjectNotFoundException, or it returns an empty result, which
    * yields null. Callers must handle both.
    */
   public static IdentityProvider retrieveByIdentityProviderId(final DbContext context,
            final Connection con,
            final String identityProviderId) throws SQLException {
		final String spSql = "{call provider_id_get(?) }";
		IdentityProvider storedIdentityProvider = null;
		try (final CallableStatement callableStatement = con.prepareCall(spSql)) {
			callableStatement.setInt(1, Integer.valueOf(identityProviderId).intValue());
			try (final ResultSet rs = callableStatement.executeQuery()) {
				if (rs.next()) {
					storedIdentityProvider = rowToIdentityProviderObject(rs);
				}
			}
		}
		catch (final SQLException e) {
			switch (PostgresErrorCode.fromValue(e.getSQLState())) {
				case NO_DATA:
					throw new ObjectNotFoundException(CoreMessageCode.NoSuchProvider, identityProviderId);
				default:
					throw new DataAccessException(e);
			}
		}
		return storedIdentityProvider;	
	}
	
	/**
	 * The URL is bound exactly as given. Not-found handling has the same two outcomes as the
	 * lookup by id, with the URL carried in the exception.
	 */
	public static IdentityProvider retrieveByIdentityProviderUrl(final DbContext context,
            final Connection con,
            final String identityProviderurl) throws SQLException {
		final String spSql = "{call fedauth_provider_retrieve_by_identity_provider_url(?) }";
		IdentityProvider storedIdentityProvider = null;
		try (final CallableStatement callableStatement = con.prepareCall(spSql)) {
			callableStatement.setString(1, identityProviderurl);
			try (final ResultSet rs = callableStatement.executeQuery()) {
				if (rs.next()) {
					storedIdentityProvider = rowToIdentityProviderObject(rs);
				}
			}
		}
		catch (final SQLException e) {
			switch (PostgresErrorCode.fromValue(e.getSQLState())) {
				case NO_DATA:
					throw new ObjectNotFoundException(CoreMessageCode.NoSuchProvider, identityProviderurl);
				default:
					throw new DataAccessException(e);
			}
		}
		return storedIdentityProvider;	
	}
	  
   /**
    * Sends the identity provider id, the service provider id and the URL, both ids parsed from
    * Strings. The internal flag is not passed, so this call cannot change it. Returns the updated
    * row, or null if none comes back.
    */
   public static IdentityProvider update(final DbContext context,
            final Connection con,
            final IdentityProvider identityProvider) throws SQLException {
		final String spSql = "{call provider_id_update(?,?,?) }";
		IdentityProvider updatedIdentityProvider = null;
		try (final CallableStatement callableStatement = con.prepareCall(spSql)) {
			int paramCount = 1; // JDBC parameters are one-based
			callableStatement.setInt(paramCount++, Integer.valueOf(identityProvider.getIdentityProviderId()).intValue());
			callableStatement.setInt(paramCount++, Integer.valueOf(identityProvider.getServiceProviderId()).intValue());
			callableStatement.setString(paramCount++, identityProvider.getProviderUrl());
			try (final ResultSet rs = callableStatement.executeQuery()) {
				if (rs.next()) {
					updatedIdentityProvider = rowToIdentityProviderObject(rs);
				}
			}
			return updatedIdentityProvider;
		}
		catch (final SQLException e) {
			switch (PostgresErrorCode.fromValue(e.getSQLState())) {
				case NO_DATA:
					throw new ObjectNotFoundException(CoreMessageCode.NoSuchProvider,identityProvider.getIdentityProviderId());
				// A unique violation is reported as a conflict carrying the provider URL. NO_DATA
				// means no row had the given identity provider id.
				case UNIQUE_VIOLATION:
					throw new CoreConflictException(CoreMessageCode.UnableAddAsset,identityProvider.getProviderUrl().toString());
				default:
					throw new DataAccessException(e);
			}
		}
	}
	   
	/**
	 * Deletes by the given id and always returns null. providerId must be non-null, because
	 * intValue() is called on it.
	 */
	public static IdentityProvider delete(	final DbContext context,
											final Connection con, 
											Integer providerId) throws SQLException {
		final String spSql = "{call fedauth_identity_provider_delete_by_service_provider_id(?) }";
		try (final CallableStatement callableStatement = con.prepareCall(spSql)) {
			callableStatement.setInt(1, providerId.intValue());
			// Uses execute() instead of executeQuery() because the procedure returns no row set to
			// read.
			callableStatement.execute(); // don't try and read as this is a 0 result return
		}
		catch (final SQLException e) {
			switch (PostgresErrorCode.fromValue(e.getSQLState())) {
				// NO_DATA is swallowed, so deleting an id that is absent is a silent no-op and not
				// an error.
				case NO_DATA:
					// No identity provider matched; nothing to do.
					break;
				default:
					throw new DataAccessException(e);
			}
		}
	return null;	
	}
	
	   
	/**
	 * Reads the integer id columns and turns them into Strings, so 7 becomes "7". getInt returns 0
	 * for SQL NULL, so a null id column becomes "0" and not null.
	 */
	private static IdentityProvider rowToIdentityProviderObject(final ResultSet results) throws SQLException {
		return new IdentityProvider.Builder().identityProviderId(String.valueOf(results.getInt("identity_provider_id")))
				.serviceProviderId(String.valueOf(results.getInt("service_provider_id")))
				.providerUrl(results.getString("identity_provider_url"))
				.internalIdentityProvider(results.getBoolean("internal_identity_provider"))
				.build();
	}
   	
	/**
	 * The Integer is auto-unboxed when bound, so a null providerId throws NullPointerException
	 * before the call runs. NO_DATA is reported as NoSuchProvider.
	 */
	public static AuthenticationProvider retrieveByProviderId(final DbContext context,
            final Connection con,
            final Integer providerId) throws SQLException {
		final String spSql = "{call fedauth_provider_retrieve_by_identity_provider_id(?) }";
		AuthenticationProvider storedOAuthProvider = null;
		try (final CallableStatement callableStatement = con.prepareCall(spSql)) {
			callableStatement.setInt(1, providerId);
			try (final ResultSet rs = callableStatement.executeQuery()) {
				if (rs.next()) {
					storedOAuthProvider = rowToAuthenticationProviderObject(rs);
				}
			}
		}
		catch (final SQLException e) {
			switch (PostgresErrorCode.fromValue(e.getSQLState())) {
				case NO_DATA:
					throw new ObjectNotFoundException(CoreMessageCode.NoSuchProvider, providerId.toString());
				default:
					throw new DataAccessException(e);
			}
		}
	return storedOAuthProvider;	
	}
   		
	/**
	 * The realm id is bound as a long taken from Id.value(). A missing match is reported as
	 * NoSuchCustomer.
	 */
	public static AuthenticationProvider retrieveByRealmId(final DbContext context,
            final Connection con,
            final Id realmId) throws SQLException {
		final String spSql = "{call fedauth_provider_retrieve_by_realm_id(?) }";
		AuthenticationProvider storedOAuthProvider = null;
		try (final CallableStatement callableStatement = con.prepareCall(spSql)) {
			callableStatement.setLong(1, realmId.value());
			try (final ResultSet rs = callableStatement.executeQuery()) {
				if (rs.next()) {
					storedOAuthProvider = rowToAuthenticationProviderObject(rs);
				}
			}
		}
		catch (final SQLException e) {
			switch (PostgresErrorCode.fromValue(e.getSQLState())) {
				case NO_DATA:
					throw new ObjectNotFoundException(CoreMessageCode.NoSuchCustomer, realmId.toString());
				default:
					throw new DataAccessException(e);
			}
		}
	return storedOAuthProvider;	
	}
   
	
	/**
	 * The suffix is bound as given. NO_DATA is reported as NoSuchWebUrlSuffix, and an empty result
	 * returns null.
	 */
	public static AuthenticationProvider retrieveByWebUrlSuffix(final DbContext context,
            final Connection con,
            final String suffix) throws SQLException {
		final String spSql = "{call fedauth_provider_retrieve_by_web_url_suffix(?) }";
		AuthenticationProvider storedOAuthProvider = null;
		try (final CallableStatement callableStatement = con.prepareCall(spSql)) {
			callableStatement.setString(1, suffix);
			try (final ResultSet rs = callableStatement.executeQuery()) {
				if (rs.next()) {
					storedOAuthProvider = rowToAuthenticationProviderObject(rs);
				}
			}
		}
		catch (final SQLException e) {
			switch (PostgresErrorCode.fromValue(e.getSQLState())) {
				case NO_DATA:
					throw new ObjectNotFoundException(CoreMessageCode.NoSuchWebUrlSuffix, suffix);
				default:
					throw new DataAccessException(e);
			}
		}
	return storedOAuthProvider;	
	}
	
	/**
	 * NO_DATA is reported as NoSuchCustomer with the name supplied.
	 */
	public static AuthenticationProvider retrieveByCustomerName(final DbContext context,
            final Connection con,
            final String customerName) throws SQLException {
		final String spSql = "{call fedauth_provider_retrieve_by_customer_name(?) }";
		AuthenticationProvider storedOAuthProvider = null;
		try (final CallableStatement callableStatement = con.prepareCall(spSql)) {
			callableStatement.setString(1, customerName);
			try (final ResultSet rs = callableStatement.executeQuery()) {
				if (rs.next()) {
					storedOAuthProvider = rowToAuthenticationProviderObject(rs);
				}
			}
		}
		catch (final SQLException e) {
			switch (PostgresErrorCode.fromValue(e.getSQLState())) {
				case NO_DATA:
					throw new ObjectNotFoundException(CoreMessageCode.NoSuchCustomer, customerName);
				default:
					throw new DataAccessException(e);
			}
		}
	return storedOAuthProvider;	
	}
	
	/**
	 * The lookup is by partner name, yet the not-found case still uses NoSuchCustomer, carrying
	 * the partner name.
	 */
	public static AuthenticationProvider retrieveByPartnerName(final DbContext context,
            final Connection con,
            final String partnerName) throws SQLException {
		final String spSql = "{call fedauth_provider_retrieve_by_partner_name(?) }";
		AuthenticationProvider storedOAuthProvider = null;
		try (final CallableStatement callableStatement = con.prepareCall(spSql)) {
			callableStatement.setString(1, partnerName);
			try (final ResultSet rs = callableStatement.executeQuery()) {
				if (rs.next()) {
					storedOAuthProvider = rowToAuthenticationProviderObject(rs);
				}
			}
		}
		catch (final SQLException e) {
			switch (PostgresErrorCode.fromValue(e.getSQLState())) {
				case NO_DATA:
					throw new ObjectNotFoundException(CoreMessageCode.NoSuchCustomer, partnerName);
				default:
					throw new DataAccessException(e);
			}
		}
	return storedOAuthProvider;	
	}
	
	/**
	 * type_id and service_provider_id are read as ints and turned into Strings, so SQL NULL gives
	 * "0". identity_provider_id is read with getString, unlike in rowToIdentityProviderObject, so
	 * a NULL there stays null.
	 */
	private static AuthenticationProvider rowToAuthenticationProviderObject(final ResultSet results) throws SQLException {
		return new AuthenticationProvider.Builder().serviceProviderTypeId(String.valueOf(results.getInt("type_id")))
				.serviceProviderId(String.valueOf(results.getInt("service_provider_id")))
				.externalBaseUrl(results.getString("external_base_url"))
				.internalBaseUrl(results.getString("internal_base_url"))
				.providerUrl(results.getString("provider_url"))
				.identityProviderId(results.getString("identity_provider_id"))
				.internalIdentityProvider(results.getBoolean("internal_identity_provider"))
				.build();
	}
}
