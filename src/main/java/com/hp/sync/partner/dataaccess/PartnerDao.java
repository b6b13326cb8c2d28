/*
 * Static helpers that read, create and update partner records by calling Postgres stored
 * procedures over a JDBC connection the caller supplies. Each method prepares a call and binds its
 * parameters by position. It then maps each result row to a Partner through rowToObject, or reads
 * a single column, and turns SQLState codes into domain exceptions through PostgresErrorCode.
 * Nothing is shared between calls: the caller owns the connection and its transaction, and
 * try-with-resources closes every statement and result set. The DbContext parameters are accepted
 * but not read here.
 */
package com.hp.sync.partner.dataaccess;

import com.hp.cmx.model.metadata.Id;
import com.hp.sync.common.db.DbContext;
import com.hp.sync.common.model.Partner;
import com.hp.sync.common.model.PartnerStatus;
import com.hp.sync.crypto.CryptoAlgorithm;
import com.hp.sync.crypto.CryptoKey;
import com.hp.sync.crypto.CryptoKeyStack;
import com.hp.sync.crypto.CryptoMEK;
import com.hp.sync.crypto.WrappedKey;
import com.hp.sync.exceptions.AccessForbiddenException;
import com.hp.sync.exceptions.CoreConflictException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.exceptions.ObjectNotFoundException;
import com.hp.sync.exceptions.PostgresErrorCode;
import com.hp.sync.exceptions.StaleObjectStateException;
import com.hp.sync.partner.search.PartnerQueryParams;

import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public final class PartnerDao {

    /**
     * The private constructor and the final class leave only the static methods usable.
     */
    private PartnerDao() {
    }

    /**
     * Reads the row the cursor is already on, so the caller must have advanced it with next(). The
     * stored PARTNER_KEY bytes are pushed as a still-wrapped key under a stack labelled with
     * KEY_GENERATION as a string, so nothing is unwrapped here. Per JDBC, a SQL NULL read through
     * getLong or getInt comes back as 0, so a row with no parent yields new Id(0).
     */
    private static Partner rowToObject(final ResultSet rs) throws SQLException {
        return new Partner.Builder().partnerId(new Id(rs.getLong("PERMANENT_ID")))
            .partnerKey(new CryptoKeyStack(String.valueOf(rs
                .getInt("KEY_GENERATION"))).pushWrapped(new WrappedKey(
                    rs.getBytes("PARTNER_KEY"))))
            .name(rs.getString("NAME"))
            .webUrlSuffix(rs.getString("WEB_URL_SUFFIX"))
            .status(PartnerStatus.fromValue(rs.getInt("STATUS")))
            .sysCreatedWhen(rs.getTimestamp("SYSCREATEDWHEN"))
            .sysModifiedWhen(rs.getTimestamp("SYSMODIFIEDWHEN"))
            .version(rs.getString("VERSION"))
            .identityProviderId(rs.getInt("IDENTITY_PROVIDER_ID"))
            .partnerDn(rs.getString("PARTNER_DN")).parentId(new Id(rs.getLong("PARENT_PERMANENT_ID"))).build();
    }

    public static List<Partner> search(final DbContext context, final Connection con, final PartnerQueryParams queryParams,
        final Id authUserId) throws SQLException {
        final List<Partner> partners = new ArrayList<Partner>();
        // The seven placeholders must match the binding order below: name, sort, realms, limit,
        // skip, order flag and requesting user.
        final String spSql = "{call partner_retrieve_by_name(?,?,?,?,?,?,?) }";
        try (CallableStatement callableStatement = con.prepareCall(spSql);) {
            // The realm ids go to the procedure as one SQL bigint array. This line sits inside the
            // try, so a failure here is also wrapped below.
            final Array array = con.createArrayOf("bigint", queryParams.getRealms().toArray());
            // The counter increases after each use, so the name binds at 1, the realms array at 3
            // and authUserId at 7. Inserting a parameter shifts every later position.
            int paramCount = 1;
            callableStatement.setString(paramCount++, queryParams.getName());
            callableStatement.setString(paramCount++, queryParams.getSort());
            callableStatement.setArray(paramCount++, array);
            callableStatement.setInt(paramCount++, queryParams.getLimit());
            callableStatement.setInt(paramCount++, queryParams.getSkip());
            callableStatement.setBoolean(paramCount++, queryParams.getOrder());
            callableStatement.setLong(paramCount++, authUserId.value());
            try (ResultSet rs = callableStatement.executeQuery();) {
                while (rs.next()) {
                    partners.add(rowToObject(rs));
                }
            }
        } catch (final SQLException e) {
            // Both branches wrap the error the same way, so every SQLException from the call
            // leaves as a DataAccessException rather than a checked SQLException.
            switch (PostgresErrorCode.fromValue(e.getSQLState())) {
            case INVALID_COLUMN_REFERENCE:
                throw new DataAccessException(e);
            default:
                throw new DataAccessException(e);
            }
        }
        return partners;
    }

    /**
     * Sends the requesting user along with the partner id, so the database decides access. Its
     * refusal comes back as the NOT_AUTHORIZED state, which becomes AccessForbiddenException.
     */
    public static Partner retrieveByPartnerId(final DbContext context, final Connection con, final Id partnerId, final Id authUserId) {
        final String spSql = "{call partner_retrieve_by_permanent_id(?,?) }";
        Partner retrievedPartner = null;
        try (CallableStatement callableStatement = con.prepareCall(spSql);) {
            callableStatement.setLong(1, partnerId.value());
            callableStatement.setLong(2, authUserId.value());
            try (ResultSet rs = callableStatement.executeQuery();) {
                // The result of next() is not checked, so a missing partner is left to surface as
                // the NO_DATA state, which is turned into ObjectNotFoundException below.
                rs.next();
                retrievedPartner = rowToObject(rs);
            }
        } catch (final SQLException e) {
            switch (PostgresErrorCode.fromValue(e.getSQLState())) {
            case NOT_AUTHORIZED:
                throw new AccessForbiddenException();
            case NO_DATA:
                throw new ObjectNotFoundException(CoreMessageCode.NoSuchPartner, new String[]{partnerId.toString()});
            default:
                throw new DataAccessException(e);
            }
        }
        return retrievedPartner;
    }
    
    /**
     * Returns the whole Partner built from the single row the procedure yields. With no user id
     * passed, only NO_DATA gets its own exception and every other state becomes
     * DataAccessException.
     */
    public static Partner retrieveParentIdForDepth(final DbContext dbContext, final Connection con, final Id partnerId) { 
    	 final String spSql = "{call partner_retrieve_parent_for_depth_by_permanent_id(?) }";
         Partner retrievedPartner = null;
         try (CallableStatement callableStatement = con.prepareCall(spSql);) {
             callableStatement.setLong(1, partnerId.value());
             try (ResultSet rs = callableStatement.executeQuery();) {
                 rs.next();
                 retrievedPartner = rowToObject(rs);
             }
         } catch (final SQLException e) {		
             switch (PostgresErrorCode.fromValue(e.getSQLState())) {
            	 case NO_DATA:
                     throw new ObjectNotFoundException(CoreMessageCode.NoSuchPartner, new String[]{partnerId.toString()});
            	 default:
                     throw new DataAccessException(e);
             }
         }
         return retrievedPartner;
    }

    /**
     * Reads the first column of each row as a long. No catch is present, so SQLExceptions reach
     * the caller unchanged, and an empty result gives an empty list.
     */
    public static List<Id> getPartnerIds(final DbContext context, final Connection con) throws SQLException {
        final List<Id> partnerIds = new ArrayList<Id>();
        final String spSql = "{call partner_id_retrieve()}";
        // Both resources are opened in one try and closed in reverse order: the result set first,
        // then the statement.
        try (final CallableStatement callableStatement = con.prepareCall(spSql); final ResultSet rs = callableStatement.executeQuery();) {
            while (rs.next()) {
                partnerIds.add(new Id(rs.getLong(1)));
            }
        }
        return partnerIds;
    }

    /**
     * Stores a newly generated partner key, wrapped by the master key, together with the current
     * master-key generation. The stored bytes can then be tied to the master key that wrapped
     * them.
     */
    public static Partner addEncryption(final DbContext context, final Connection con, final Id partnerId) throws SQLException {
        Partner partner = null;
        final String spSql = "{call partner_set_encryption(?,?,?) }";
        try (final CallableStatement callableStatement = con.prepareCall(spSql);) {
            int paramCount = 1;
            callableStatement.setLong(paramCount++, partnerId.value());
            // generatePartnerKey runs during binding, so each call produces a different key.
            callableStatement.setBytes(paramCount++, generatePartnerKey());
            callableStatement.setInt(paramCount++, CryptoMEK.getMEKGeneration());
            try (ResultSet rs = callableStatement.executeQuery();) {
                // If several rows come back, the last one wins. If none come back, the method
                // returns null.
                while (rs.next()) {
                    partner = rowToObject(rs);
                }
            }
        } catch (final SQLException e) {
            switch (PostgresErrorCode.fromValue(e.getSQLState())) {
            case INVALID_COLUMN_REFERENCE:
                throw new DataAccessException(e);
            case NO_DATA:
                throw new ObjectNotFoundException(CoreMessageCode.PartnerNotFound, new String[]{partnerId.toString()});
            default:
                throw new DataAccessException(e);
            }
        }
        return partner;
    }

    /**
     * Creates a REV1KEY key and returns only its bytes wrapped with the master key, so the
     * unwrapped key never reaches the database.
     */
    private static byte[] generatePartnerKey() {
        final CryptoKey partnerCryptoKey = new CryptoKey(CryptoAlgorithm.REV1KEY);
        final WrappedKey wrappedPartnerKey = partnerCryptoKey.wrapWith(CryptoMEK.getMasterKey());
        return wrappedPartnerKey.getKeyData();
    }

    public static String retrievePartnerNameByCustomerId(final DbContext dbContext, final Connection connection, final Id customerId) {
        final String spSql = "{call partner_name_retrieve_by_customer_id(?) }";
        String partnerName = null;
        try (CallableStatement callableStatement = connection.prepareCall(spSql);) {
            callableStatement.setLong(1, customerId.value());
            try (ResultSet rs = callableStatement.executeQuery();) {
                // Reads column 1 of the first row and relies on NO_DATA for the case where no
                // partner matches the customer.
                rs.next();
                partnerName = rs.getString(1);
            }
        } catch (final SQLException e) {
            switch (PostgresErrorCode.fromValue(e.getSQLState())) {
            case NO_DATA:
                // The message argument is fixed text rather than the customer id.
                throw new ObjectNotFoundException(CoreMessageCode.NoSuchPartner, new String[]{"No Partner exists for given customer Id"});
            default:
                throw new DataAccessException(e);
            }
        }
        return partnerName;
    }

    /**
     * Creates a child partner under subPartnerInfo's parent id. The database checks the requesting
     * user, and the new partner row is read straight from the call's result.
     */
    public static Partner createSubPartner(final Connection con, final Partner subPartnerInfo, final Id authUserId) {
        final String spSql = "{call create_and_initialize_subpartner(?,?,?,?,?,?) }";
        Partner retrievedPartner = null;
        try (CallableStatement callableStatement = con.prepareCall(spSql);) {
            int paramCount = 1;
            callableStatement.setString(paramCount++, subPartnerInfo.getName());
            callableStatement.setString(paramCount++, subPartnerInfo.getPartnerDn());
            // An empty suffix falls back to the partner name. For example, name "Acme" with suffix
            // "" binds "Acme" as the third parameter.
            if (subPartnerInfo.getWebUrlSuffix().isEmpty()) {
                callableStatement.setString(paramCount++, subPartnerInfo.getName());
            } else {
                callableStatement.setString(paramCount++, subPartnerInfo.getWebUrlSuffix());
            }
            callableStatement.setInt(paramCount++, subPartnerInfo.getIdentityProviderId());
            callableStatement.setLong(paramCount++, authUserId.value());
            callableStatement.setLong(paramCount++, subPartnerInfo.getParentId().value());
            try (ResultSet rs = callableStatement.executeQuery();) {
                rs.next();
                retrievedPartner = rowToObject(rs);
            }

        } catch (final SQLException e) {		
            // A duplicate name becomes a name conflict naming the partner. NODE_VIOLATION becomes
            // a generic add-partner conflict with no arguments.
            switch (PostgresErrorCode.fromValue(e.getSQLState())) {		
            case NOT_AUTHORIZED:		  	
                throw new AccessForbiddenException();
            case UNIQUE_VIOLATION:
                throw new CoreConflictException(CoreMessageCode.PartnerNameConflict, new String[]{subPartnerInfo.getName()});
            case NODE_VIOLATION:		
                throw new CoreConflictException(CoreMessageCode.UnableAddPartner);
            default:
                throw new DataAccessException(e);
            }
        }
        return retrievedPartner;
    }

    /**
     * Changes only the name and passes the caller's version string. The procedure compares that
     * version and reports a mismatch as EXCLUSION_VIOLATION, which becomes
     * StaleObjectStateException.
     */
    public static Partner update(final Connection con, final Partner subPartner, final Id modifiedBy) {
        final String spSql = "{call update_subpartner(?,?,?,?) }";
        Partner updatedPartner = null;
        try (CallableStatement callableStatement = con.prepareCall(spSql);) {
            int paramCount = 1;
            callableStatement.setLong(paramCount++, subPartner.getPartnerId().value());
            // StringUtils.trim strips leading and trailing whitespace and returns null for null.
            // For example, "  Acme " is sent as "Acme", while the conflict message at the name
            // check still uses the untrimmed name.
            callableStatement.setString(paramCount++, StringUtils.trim(subPartner.getName()));
            callableStatement.setString(paramCount++, subPartner.getVersion());
            callableStatement.setLong(paramCount++, modifiedBy.value());
            try (ResultSet rs = callableStatement.executeQuery();) {
                // Unlike the lookups, this checks next(), so an empty result returns null instead
                // of failing in rowToObject.
                if (rs.next()) {
                    updatedPartner = rowToObject(rs);
                }
            }
        } catch (final SQLException e) {
            switch (PostgresErrorCode.fromValue(e.getSQLState())) {
            case NOT_AUTHORIZED:
                throw new AccessForbiddenException();
            case NO_DATA:
                throw new ObjectNotFoundException(CoreMessageCode.NoSuchPartner, new String[]{subPartner.getPartnerId().toString()});
            case UNIQUE_VIOLATION:
                throw new CoreConflictException(CoreMessageCode.PartnerNameConflict, new String[]{subPartner.getName()});
            case EXCLUSION_VIOLATION:
                throw new StaleObjectStateException();
            default:
                throw new DataAccessException(e);
            }
        }
        return updatedPartner;
    }

    /**
     * Works the same way as the name lookup by customer id, but reads the partner DN from column
     * 1.
     */
    public static String retrievePartnerDnByCustomerId(final DbContext dbContext, final Connection connection,
        final Id customerId) {
        final String spSql = "{call partner_dn_retrieve_by_customer_id(?) }";
        String partnerDn = null;
        try (CallableStatement callableStatement = connection.prepareCall(spSql);) {
            callableStatement.setLong(1, customerId.value());
            try (ResultSet rs = callableStatement.executeQuery();) {
                rs.next();
                partnerDn = rs.getString(1);
            }
        } catch (final SQLException e) {
            switch (PostgresErrorCode.fromValue(e.getSQLState())) {
            case NO_DATA:
                throw new ObjectNotFoundException(CoreMessageCode.NoSuchPartner, new String[]{"No Partner exists for given customer Id"});
            default:
                throw new DataAccessException(e);
            }
        }
        return partnerDn;
    }
}
