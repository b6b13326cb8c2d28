/*
 * Reads partner and feature metadata from the admin database by wrapping each FeatureDao lookup in
 * a DaoCommand that DataAccessor runs against a freshly built admin DbContext. Every public method
 * has the same shape: build the context, run the command through DataAccessor.executeAndClose, log
 * and rethrow a CoreException unchanged, and log then wrap an SQLException in DataAccessException.
 * No state is shared between calls apart from the logger, so the methods can be called in any
 * order. Only the partner feature lookup repackages its result; the other lookups hand back the
 * DAO's collection as is.
 */
package com.hp.sync.feature;

import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.ProductFeature;
import com.hp.cmx.model.metadata.ProductFeatureList;
import com.hp.cmx.model.metadata.ProductType;
import com.hp.cmx.model.policy.PolicyType;
import com.hp.cmx.model.policy.compiled.OperationType;
import com.hp.sync.admin.storage.AdminDbContextBuilder;
import com.hp.sync.common.db.DaoCommand;
import com.hp.sync.common.db.DataAccessor;
import com.hp.sync.common.db.DbContext;
import com.hp.sync.exceptions.CoreException;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.feature.dataaccess.FeatureDao;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

public class FeatureStorage {
    
    /**
     * The logger is obtained for the runtime class, so a subclass logs under its own name; it is
     * used only to record failures just before they are rethrown.
     */
    private final ISyncLogger logger = LogManager.getLogger(getClass());
    
    /**
     * Get the product features which are allowed for the specified Partner
     * 
     * @param partnerId
     *            The partner Id
     */
    public ProductFeatureList getPartnerProductFeatures(final Id partnerId) {
        // A new admin context is built on every call and handed to executeAndClose, so no context
        // is reused between lookups.
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        List<ProductFeature> productFeatures = null;
        try {
            productFeatures =
                DataAccessor.executeAndClose(dbContext, new DaoCommand<List<ProductFeature>>() {
                    @Override
                    public List<ProductFeature> execute(DbContext context, Connection con)
                        throws SQLException {
                        // partnerId is captured from the final parameter; the DAO returns one
                        // ProductFeature per product, each carrying that product's folded feature
                        // tree.
                        return FeatureDao.getPartnerFeatures(context, con, partnerId);
                    }
                });
        } catch (CoreException e) {
            // CoreException must be unchecked, since it is rethrown without a throws clause; it is
            // logged and passed up as is, so callers keep its original type and message.
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            // The DAO signature lets a checked SQLException escape; wrapping it in
            // DataAccessException keeps this public method free of a throws clause.
            throw new DataAccessException(e);
        }
        // This line is reached only on success, because every catch branch throws, so
        // productFeatures is never the null initial value here.
        return new ProductFeatureList.Builder().entries(productFeatures).build();
    }
    
    /**
     * Get the policy types allowed by the specified Feature
     * 
     * @param featureId
     *            The feature Id
     */
    public List<PolicyType> getPolicyTypeByFeatureId(final Id featureId) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        List<PolicyType> policyTypes = null;
        try {
            policyTypes = DataAccessor.executeAndClose(dbContext, new DaoCommand<List<PolicyType>>() {
                @Override
                public List<PolicyType> execute(DbContext context, Connection con)
                    throws SQLException {
                    // Each result row becomes a PolicyType in result order; if the DAO maps a
                    // NO_DATA SQL state to ObjectNotFoundException, it passes through the
                    // CoreException branch above.
                    return FeatureDao.getPolicyTypeByFeatureId(context, con, featureId);
                }
            });
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
        return policyTypes;
    }
    
    /**
     * Get the operation Types allowed by the specified Feature
     * 
     * @param featureId
     *            The feature Id
     */
    public List<OperationType> getOperationTypesByFeatureId(final Id featureId) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        List<OperationType> operationTypes = null;
        try {
            operationTypes =
                DataAccessor.executeAndClose(dbContext, new DaoCommand<List<OperationType>>() {
                    @Override
                    public List<OperationType> execute(DbContext context, Connection con)
                        throws SQLException {
                        // Follows the same pattern as the policy type lookup, but returns
                        // OperationType values for the feature.
                        return FeatureDao.getOperationTypesByFeatureId(context, con, featureId);
                    }
                });
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
        return operationTypes;
    }

    /**
     * Get the product list for the specified Partner
     * 
     * @param partnerId
     *            the id of the partner
     * 
     * @return the set of products.
     */
    public Set<ProductType> getPartnerProducts(final Id partnerId) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        Set<ProductType> productSet = null;
        try {
            productSet = DataAccessor.executeAndClose(dbContext, new DaoCommand<Set<ProductType>>() {
                @Override
                public Set<ProductType> execute(DbContext context, Connection con) throws SQLException {
                    // The DAO collects into a HashSet, so repeated product rows collapse and the
                    // iteration order of the returned set is unspecified.
                    return FeatureDao.getPartnerProducts(context, con, partnerId);
                }
            });
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }
        return productSet;
    }

   
}
