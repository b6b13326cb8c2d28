/*
 * Reads OAuth client records by client type or by client id through stored procedures on a
 * Connection supplied by the caller. The first row returned is mapped into an OAuthClient, and the
 * stored client secret is decrypted with CryptoMEK first. NO_DATA becomes ObjectNotFoundException,
 * other SQL errors are wrapped in DataAccessException, and an empty result returns null.
 */
package com.hp.sync.authentication.dataaccess;

import com.hp.sync.common.db.DbContext;
import com.hp.sync.common.model.OAuthClient;
import com.hp.sync.common.model.OAuthClientType;
import com.hp.sync.crypto.CryptoMEK;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.exceptions.ObjectNotFoundException;
import com.hp.sync.exceptions.PostgresErrorCode;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class OAuthClientDao {

	private OAuthClientDao() {}
	
	/**
	 * The type is bound by its integer value from getValue(). The not-found exception carries
	 * clientType.toString().
	 */
	public static OAuthClient retrieveByType(final DbContext context,
            final Connection con,
            final OAuthClientType clientType) throws SQLException {
		final String spSql = "{call fedauth_oauth_client_retrieve_by_type(?) }";
		OAuthClient oAuthClient = null;
		try (final CallableStatement callableStatement = con.prepareCall(spSql)) {
			callableStatement.setInt(1, clientType.getValue());
			try (final ResultSet rs = callableStatement.executeQuery()) {
				if (rs.next()) {
					oAuthClient = rowToOauthClientObject(rs);
				}
			}
		}
		catch (final SQLException e) {
			switch (PostgresErrorCode.fromValue(e.getSQLState())) {
				case NO_DATA:
					throw new ObjectNotFoundException(CoreMessageCode.NoSuchAsset, clientType.toString());
				default:
					throw new DataAccessException(e);
			}
		}
		return oAuthClient;
		
	}
	
	public static OAuthClient retrieveByClientId(final DbContext context,
            final Connection con,
            final String clientId) throws SQLException {
		final String spSql = "{call fedauth_oauth_client_retrieve_by_client_id(?) }";
		OAuthClient oAuthClient = null;
		try (final CallableStatement callableStatement = con.prepareCall(spSql)) {
			callableStatement.setString(1, clientId);
			try (final ResultSet rs = callableStatement.executeQuery()) {
				if (rs.next()) {
					oAuthClient = rowToOauthClientObject(rs);
				}
			}
		}
		catch (final SQLException e) {
			switch (PostgresErrorCode.fromValue(e.getSQLState())) {
				case NO_DATA:
					throw new ObjectNotFoundException(CoreMessageCode.NoSuchClientId, clientId);
				default:
					throw new DataAccessException(e);
			}
		}
		return oAuthClient;
		
	}
	
	/**
	 * An empty stored secret skips decryption and yields an empty secret. The column must not be
	 * SQL NULL, because isEmpty() is called on it directly. The integer type column is turned back
	 * into an enum through OAuthClientType.fromValue.
	 */
	private static OAuthClient rowToOauthClientObject(final ResultSet results) throws SQLException {
		final String encryptedpwd = results.getString("client_secret");
		String secret = "";
		if (!encryptedpwd.isEmpty()){
			secret = CryptoMEK.decrypt(encryptedpwd);
		}
		return new OAuthClient.Builder().clientId(results.getString("client_id"))
				.type(OAuthClientType.fromValue(results.getInt("type")))
				.clientSecret(secret).build();
	}
	
}
