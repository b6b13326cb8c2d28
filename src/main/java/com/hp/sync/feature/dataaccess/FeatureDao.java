/*
 * Static JDBC helpers that call a stored procedure for a partner or feature id and turn the rows
 * into model values. getPartnerFeatures is the involved one: it groups feature rows by product,
 * sorts each group and folds child features under earlier entries to build one ProductFeature per
 * product, while the other methods map each row to an enum value. Each method binds the id as a
 * long to the procedure's single parameter and closes the result set and then the statement in
 * finally blocks. Each maps a NO_DATA SQL state to ObjectNotFoundException and any other
 * SQLException to DataAccessException. The connection belongs to the caller and is not closed
 * here.
 */
package com.hp.sync.feature.dataaccess;

import com.hp.cmx.model.metadata.FeatureTree;
import com.hp.sync.common.model.FeatureType;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.ProductFeature;
import com.hp.cmx.model.metadata.ProductType;
import com.hp.cmx.model.policy.PolicyType;
import com.hp.cmx.model.policy.compiled.OperationType;
import com.hp.sync.common.db.DbContext;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.exceptions.ObjectNotFoundException;
import com.hp.sync.exceptions.PostgresErrorCode;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Feature Data Access Object
 * 
 */
public final class FeatureDao {

    /**
     * The class holds only static methods, so the private constructor keeps it from being
     * instantiated.
     */
    private FeatureDao() {

    }

    /**
     * Get Feature list of a partner
     * 
     * @param con
     *            the connection
     * @param partnerId
     *            the partner identifier
     * @return the list of features
     * @throws SQLException
     *             when data access layer was interrupted
     */
    public static List<ProductFeature> getPartnerFeatures(DbContext context, Connection con, Id partnerId)
        throws SQLException {
        List<ProductFeature> productFeatures = new ArrayList<>();
        // Rows are bucketed per product in a HashMap, so the returned ProductFeature entries
        // follow hash order, not result set order.
        Map<ProductType, List<FeatureTree>> productMap = new HashMap<ProductType, List<FeatureTree>>();
        final String spSql = "{call feature_retrieve_by_partner_id(?) }";
        // prepareCall sits outside the try, so a failure while preparing propagates as a raw
        // SQLException instead of being translated by the catch below.
        CallableStatement callableStatement = con.prepareCall(spSql);
        try {
            callableStatement.setLong(1, partnerId.value());
            ResultSet rs = callableStatement.executeQuery();
            ProductType productType = null;
            try {
                while (rs.next()) {
                    productType = ProductType.fromValue(rs.getInt("product_id"));
                    // The first row for a product creates its bucket; later rows for the same
                    // product are appended to it.
                    if (!productMap.containsKey(productType)) {
                        List<FeatureTree> features = new ArrayList<>();
                        features.add(rowToObject(rs));
                        productMap.put(productType, features);
                    } else {
                        productMap.get(productType).add(rowToObject(rs));
                    }
                }

                Iterator<FeatureTree> featureIterator = null;
                for (Map.Entry<ProductType, List<FeatureTree>> productFeature : productMap.entrySet()) {
                    List<FeatureTree> featureList = productFeature.getValue();
                    // A child can attach only to an entry already in featuresTree, so the natural
                    // ordering of FeatureTree decides which parents are present when each child is
                    // reached.
                    Collections.sort(featureList);
                    List<FeatureTree> featuresTree = new ArrayList<FeatureTree>();
                    for (FeatureTree feature : featureList) {
                        // A row whose parent type value is 0 is added straight into the tree as a
                        // top-level entry.
                        if (feature.getParentFeatureType().getValue() == 0) {
                            featuresTree.add(feature);
                        } else {
                            // For any other row, the entries collected so far are scanned for one
                            // whose feature type equals this row's parent type.
                            featureIterator = featuresTree.iterator();
                            FeatureTree newParent = null;
                            while (featureIterator.hasNext()) {
                                FeatureTree parent = featureIterator.next();
                                if (parent.getFeatureType().equals(feature.getParentFeatureType())) {
                                    // The matching parent is rebuilt with its existing
                                    // sub-features plus this child and then removed, so the
                                    // rebuilt node is appended at the end. Example: the tree is
                                    // [A]; child B with parent A turns it into [A'] holding B, and
                                    // a later child C with parent A turns it into [A''] holding B
                                    // and C.
                                    newParent = new FeatureTree.Builder().featureType(parent.getFeatureType())
                                        .optional(parent.isOptional()).subFeatures(parent.getSubFeatures())
                                        .parentFeatureType(parent.getParentFeatureType()).subFeature(feature)
                                        .parentFeatureType(parent.getParentFeatureType()).build();
                                    featureIterator.remove();
                                    break;
                                } // If ends
                            }
                            // With no match, the feature itself is appended at top level and can
                            // be matched as a parent by later rows; sub-features already nested
                            // inside another node are never searched.
                            featuresTree.add(newParent != null ? newParent : feature);
                        } // Else - for Non - Parent Features ends.
                    } // For Ends
                    // Replacing the value of an existing key while iterating entrySet is allowed
                    // for HashMap, because the map's structure does not change.
                    productMap.put(productFeature.getKey(), featuresTree);
                } // Outer for ends
            } finally {
                // The result set is closed before the statement, whose close happens in the outer
                // finally.
                rs.close();
            }
        } catch (SQLException e) {
            // This catch also covers SQLExceptions raised while reading rows or closing the result
            // set. NO_DATA is reported as an unknown partner, with the partner id as the message
            // argument.
            switch (PostgresErrorCode.fromValue(e.getSQLState())) {
            case NO_DATA:
                throw new ObjectNotFoundException(CoreMessageCode.NoSuchPartner, new String[] { partnerId.toString() });
            default:
                throw new DataAccessException(e);
            }
        } finally {
            // The statement is closed even after the catch has thrown; an exception thrown by
            // close itself would replace the one already in flight.
            callableStatement.close();
        }
        // The ProductFeature objects are built after both closes, from the folded trees stored
        // back into productMap; a partner with no rows yields an empty list.
        for (Map.Entry<ProductType, List<FeatureTree>> entry : productMap.entrySet()) {
            productFeatures.add(new ProductFeature.Builder().productType(entry.getKey()).features(entry.getValue())
                .build());
        }
        return productFeatures;
    }

    /**
     * Return set of products for a partner
     * @param context
     *            the db context
     * @param con
     *            the connection
     * @param partnerId
     *            the partner identifier
     * @return the set of products
     * @throws SQLException
     *             when data access layer was interrupted
     */
    public static Set<ProductType> getPartnerProducts(DbContext context, Connection con, Id partnerId)
        throws SQLException {

        // A HashSet drops repeated product ids, so each product appears at most once.
        Set<ProductType> productSet = new HashSet<>();
        final String spSql = "{call product_retrieve_by_partner_id(?) }";
        CallableStatement callableStatement = con.prepareCall(spSql);
        try {
            callableStatement.setLong(1, partnerId.value());
            ResultSet rs = callableStatement.executeQuery();
            try {
                while (rs.next()) {
                    productSet.add(rowToProduct(rs));
                }
            } finally {
                rs.close();
            }
        } catch (SQLException e) {
            // The translation matches getPartnerFeatures: NO_DATA is reported as an unknown
            // partner.
            switch (PostgresErrorCode.fromValue(e.getSQLState())) {
                case NO_DATA:
                    throw new ObjectNotFoundException(CoreMessageCode.NoSuchPartner, new String[] { partnerId.toString() });
                default:
                    throw new DataAccessException(e);
            }
        } finally {
            callableStatement.close();
        }
        return productSet;
    }

    /**
     * Return the policy types mapped with the specified feature
     * 
     * @param con
     *            the connection
     * @param featureId
     *            Feature Id
     * @return the list of policy types
     * @throws SQLException
     *             when data access layer was interrupted
     */
    public static List<PolicyType> getPolicyTypeByFeatureId(DbContext context, Connection con, Id featureId)
        throws SQLException {
        List<PolicyType> policyTypes = new ArrayList<>();
        final String spSql = "{call policy_type_retrieve_by_feature_id(?) }";
        CallableStatement callableStatement = con.prepareCall(spSql);
        try {
            // The procedure is called with the feature id bound as a long.
            callableStatement.setLong(1, featureId.value());
            ResultSet rs = callableStatement.executeQuery();
            try {
                while (rs.next()) {
                    // Only the first column is read; each int becomes a PolicyType, keeping the
                    // procedure's row order and any duplicates.
                    policyTypes.add(PolicyType.fromValue(rs.getInt(1)));
                }
            } finally {
                rs.close();
            }
        } catch (SQLException e) {
            switch (PostgresErrorCode.fromValue(e.getSQLState())) {
            case NO_DATA:
                // Here NO_DATA refers to the feature id, so NoSuchFeature is used rather than
                // NoSuchPartner.
                throw new ObjectNotFoundException(CoreMessageCode.NoSuchFeature, new String[] { featureId.toString() });
            default:
                throw new DataAccessException(e);
            }
        } finally {
            callableStatement.close();
        }
        return policyTypes;
    }

    /**
     * Return the operation types mapped with the specified feature
     * 
     * @param con
     *            the connection
     * @param featureId
     *            Feature Id
     * @return the list of operation Types
     * @throws SQLException
     *             when data access layer was interrupted
     */
    public static List<OperationType> getOperationTypesByFeatureId(DbContext context, Connection con, Id featureId)
        throws SQLException {
        List<OperationType> operationTypes = new ArrayList<>();
        final String spSql = "{call operation_type_retrieve_by_feature_id(?) }";
        CallableStatement callableStatement = con.prepareCall(spSql);
        try {
            callableStatement.setLong(1, featureId.value());
            ResultSet rs = callableStatement.executeQuery();
            try {
                while (rs.next()) {
                    // Only the first column is read, and each value becomes an OperationType in
                    // row order.
                    operationTypes.add(OperationType.fromValue(rs.getInt(1)));
                }
            } finally {
                rs.close();
            }
        } catch (SQLException e) {
            switch (PostgresErrorCode.fromValue(e.getSQLState())) {
            case NO_DATA:
                throw new ObjectNotFoundException(CoreMessageCode.NoSuchFeature, new String[] { featureId.toString() });
            default:
                throw new DataAccessException(e);
            }
        } finally {
            callableStatement.close();
        }
        return operationTypes;
    }

    private static FeatureTree rowToObject(ResultSet rs) throws SQLException {
        // Both type ids are read as long and narrowed to int before lookup, so a value outside the
        // int range would wrap. getLong returns 0 for SQL NULL, so a NULL parent id is looked up
        // as FeatureType.fromValue(0).
        return new FeatureTree.Builder().featureType(FeatureType.fromValue((int) rs.getLong("feature_type_id")))
            .optional(rs.getBoolean("optional"))
            .parentFeatureType(FeatureType.fromValue((int) rs.getLong("parent_feature_type_id"))).build();
    }

    private static ProductType rowToProduct(ResultSet rs) throws SQLException {
        // product_id is the only column used; this helper serves getPartnerProducts, while
        // getPartnerFeatures reads the same column inline.
        return ProductType.fromValue(rs.getInt("product_id"));
    }
}
