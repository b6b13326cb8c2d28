/*
 * Checks FeatureUtil against a fixed catalogue. normalizeFeatures expands a requested set to a
 * full set of features for the listed products, or throws BadRequestException with a message code.
 * The isFeatureEnabled overloads answer from a normalized set, or from a set of types for an
 * entity type.
 */
package com.hp.cmx.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.cmx.model.metadata.EntityType;
import com.hp.cmx.model.metadata.Feature;
import com.hp.cmx.model.metadata.FeatureTree;
import com.hp.sync.common.model.FeatureType;
import com.hp.cmx.model.metadata.ProductFeature;
import com.hp.cmx.model.metadata.ProductFeatureList;
import com.hp.cmx.model.metadata.ProductType;
import com.hp.sync.exceptions.BadRequestException;
import com.hp.sync.exceptions.CoreMessageCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class FeatureUtilTest {

    /**
     * CMX lists five feature trees, where CONTENT_AWARE_SHARING has SYNC_SHARE as its parent and
     * the others have UNKNOWN. SP lists only SERVER_PROTECTION.
     */
    private static final ProductFeatureList CATALOGUE = new ProductFeatureList.Builder().entries(Arrays.asList(
            new ProductFeature.Builder().productType(ProductType.CMX).features(Arrays.asList(
                    tree(FeatureType.BACKUP, FeatureType.UNKNOWN),
                    tree(FeatureType.SYNC_SHARE, FeatureType.UNKNOWN),
                    tree(FeatureType.CONTENT_AWARE_SHARING, FeatureType.SYNC_SHARE),
                    tree(FeatureType.FULL_TEXT_SEARCH, FeatureType.UNKNOWN),
                    tree(FeatureType.CUSTOMER_MANAGED_KEYS, FeatureType.UNKNOWN))).build(),
            new ProductFeature.Builder().productType(ProductType.SP).features(Arrays.asList(
                    tree(FeatureType.SERVER_PROTECTION, FeatureType.UNKNOWN))).build())).build();

    private static FeatureTree tree(FeatureType type, FeatureType parent) {
        return new FeatureTree.Builder().featureType(type).parentFeatureType(parent).build();
    }

    private static Feature feature(ProductType product, FeatureType type, boolean enabled) {
        // A parent is set only for CONTENT_AWARE_SHARING, which matches its entry in the
        // catalogue.
        return new Feature.Builder().productType(product).featureType(type).enabled(enabled)
                .parentFeatureType(type == FeatureType.CONTENT_AWARE_SHARING ? FeatureType.SYNC_SHARE : null).build();
    }

    private static Set<Feature> normalize(Set<ProductType> products, Feature... features) {
        // Every call validates and expands against CATALOGUE.
        return FeatureUtil.normalizeFeatures(new HashSet<>(Arrays.asList(features)), products, CATALOGUE);
    }

    @Test
    public void requestedFeaturesExpandToTheFullSetOfEachProduct() {
        Set<Feature> full = normalize(EnumSet.of(ProductType.CMX, ProductType.SP),
                feature(ProductType.CMX, FeatureType.SYNC_SHARE, true),
                feature(ProductType.CMX, FeatureType.CONTENT_AWARE_SHARING, true),
                feature(ProductType.SP, FeatureType.SERVER_PROTECTION, true));
        // The result holds 8 features, although only three were requested.
        assertEquals(8, full.size());
        // BACKUP counts as enabled without being requested. FULL_TEXT_SEARCH and
        // CUSTOMER_MANAGED_KEYS are missing because they were not requested.
        assertEquals(EnumSet.of(FeatureType.BACKUP, FeatureType.SYNC_SHARE, FeatureType.CONTENT_AWARE_SHARING,
                FeatureType.SERVER_PROTECTION), FeatureUtil.retrieveCustomerFeatureTypes(new ArrayList<>(full)));
    }

    @Test
    public void inconsistentFeatureSetsAreRejected() {
        Set<ProductType> cmx = EnumSet.of(ProductType.CMX);
        // CONTENT_AWARE_SHARING is requested without its parent SYNC_SHARE.
        assertRejected(CoreMessageCode.InvalidFeatureSet, cmx,
                feature(ProductType.CMX, FeatureType.CONTENT_AWARE_SHARING, true));
        // BACKUP cannot be switched off.
        assertRejected(CoreMessageCode.CannotDisableDefaultFeature, cmx,
                feature(ProductType.CMX, FeatureType.BACKUP, false));
        // CUSTOMER_MANAGED_KEYS and FULL_TEXT_SEARCH together are refused.
        assertRejected(CoreMessageCode.InvalidFeatureSet, cmx,
                feature(ProductType.CMX, FeatureType.CUSTOMER_MANAGED_KEYS, true),
                feature(ProductType.CMX, FeatureType.FULL_TEXT_SEARCH, true));
        // SERVER_PROTECTION is tagged with CMX, but the catalogue lists it only under SP.
        assertRejected(CoreMessageCode.UnableAddCustomerInvalidProductTypeInFeatureSet, cmx,
                feature(ProductType.CMX, FeatureType.SERVER_PROTECTION, true));
    }

    @Test
    public void enabledChecksFollowTheSetAndTheEntityType() {
        Set<Feature> full = normalize(EnumSet.of(ProductType.CMX), feature(ProductType.CMX, FeatureType.FULL_TEXT_SEARCH, true));
        assertTrue(FeatureUtil.isFeatureEnabled(full, FeatureType.FULL_TEXT_SEARCH));
        assertFalse(FeatureUtil.isFeatureEnabled(full, FeatureType.SYNC_SHARE));
        // SERVER_PROTECTION is false because only CMX was normalized.
        assertFalse(FeatureUtil.isFeatureEnabled(full, FeatureType.SERVER_PROTECTION));

        Set<FeatureType> types = EnumSet.of(FeatureType.BACKUP, FeatureType.FULL_TEXT_SEARCH);
        assertTrue(FeatureUtil.isFeatureEnabled(EntityType.CUSTOMER, types, FeatureType.FULL_TEXT_SEARCH));
        assertFalse(FeatureUtil.isFeatureEnabled(EntityType.CUSTOMER, types, FeatureType.SYNC_SHARE));
        // For USER, FULL_TEXT_SEARCH is false even though it is in the set, while BACKUP is true.
        // The answer depends on the entity type as well as on membership.
        assertFalse(FeatureUtil.isFeatureEnabled(EntityType.USER, types, FeatureType.FULL_TEXT_SEARCH));
        assertTrue(FeatureUtil.isFeatureEnabled(EntityType.USER, types, FeatureType.BACKUP));
    }

    private static void assertRejected(CoreMessageCode code, Set<ProductType> products, Feature... features) {
        try {
            normalize(products, features);
            // fail throws an AssertionError, which the catch below does not catch, so a missing
            // rejection makes the test fail.
            fail("expected " + code);
        } catch (BadRequestException e) {
            assertEquals(code, e.getMessageCode());
        }
    }
}
