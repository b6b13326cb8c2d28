package com.hp.cmx.util;

import com.hp.cmx.model.metadata.EntityType;
import com.hp.cmx.model.metadata.Feature;
import com.hp.cmx.model.metadata.FeatureTree;
import com.hp.sync.common.model.FeatureType;
import com.hp.cmx.model.metadata.ProductFeature;
import com.hp.cmx.model.metadata.ProductFeatureList;
import com.hp.cmx.model.metadata.ProductType;
import com.hp.sync.exceptions.BadRequestException;
import com.hp.sync.exceptions.CoreMessageCode;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Validates requested features against the product catalogue and expands them into the full
 * per-product feature set.
 */
public final class FeatureUtil {

    private FeatureUtil() {
    }

    /**
     * Validates the given features and builds the full set of features for the given products.
     *
     * Features produced for each product:
     *    CMX:                         backup enabled, the other CMX features as given (disabled if absent)
     *    Server Protection:           server protection enabled
     *    PPS:                         collaboration as given (disabled if absent)
     *
     * Throws if a feature is duplicated, unknown for its product, or if a default feature is disabled.
     *
     * @param features the "full" list of features that should be on the Customer
     * @return the "full" list of features that should map to the Customer
     */
    public static Set<Feature> normalizeFeatures(Set<Feature> features, Set<ProductType> products,
                                                 ProductFeatureList productFeatureList) {
        Set<Feature> map = new HashSet<>();

        // A type that the catalogue does not list passes this check and is judged only by the
        // rules below.
        for (Feature f : features) {
            checkIfValidFeature(f, productFeatureList);
        }

        // these variables track which features and sub-features are in the full list of features
        boolean contentAwareSharingInFullFeatures = false;
        boolean syncShareInFullFeatures = false;
        boolean backupInFullFeatures = false;
        boolean fullTextSearchInFullFeatures = false;
        boolean customerIdentityProviderInFullFeatures = false;
        boolean serverProtectionFeatureSelected = false;
        boolean collaborationInFullFeatures = false;
        boolean customerManagedKeysInFullFeatures = false;

        // these variables store if the feature is enabled in the "full" list
        boolean contentAwareSharingFullFeatures = false;
        boolean syncShareFullFeatures = false;
        boolean fullTextSearchFullFeatures = false;
        boolean customerIdentityProviderFullFeatures = false;
        boolean collaborationFullFeatures = false;
        boolean customerManagedKeysFullFeatures = false;

        // Each feature may appear at most once. Any product/type pair not handled below is
        // rejected, even if the catalogue lists it.
        for (Feature feature : features) {
            if (feature.getProductType() == ProductType.CMX) {
                if (feature.getFeatureType() == FeatureType.FULL_TEXT_SEARCH) {
                    if (fullTextSearchInFullFeatures) {
                        throw new BadRequestException(CoreMessageCode.InvalidFeatureSet);
                    }
                    fullTextSearchInFullFeatures = true;
                    fullTextSearchFullFeatures = feature.isEnabled();
                } else if (feature.getFeatureType() == FeatureType.CUSTOMER_IDENTITY_PROVIDER) {
                    if (customerIdentityProviderInFullFeatures) {
                        throw new BadRequestException(CoreMessageCode.InvalidFeatureSet);
                    } else {
                        customerIdentityProviderInFullFeatures = true;
                        customerIdentityProviderFullFeatures = feature.isEnabled();
                    }
                } else if (feature.getFeatureType() == FeatureType.BACKUP) {
                    // BACKUP may be omitted, but if sent it must be enabled. The output always has
                    // it enabled.
                    if (backupInFullFeatures) {
                        throw new BadRequestException(CoreMessageCode.InvalidFeatureSet);
                    } else if (!feature.isEnabled()) {
                        throw new BadRequestException(CoreMessageCode.CannotDisableDefaultFeature);
                    } else {
                        backupInFullFeatures = true;
                    }
                } else if (feature.getFeatureType() == FeatureType.SYNC_SHARE) {
                    if (syncShareInFullFeatures) {
                        throw new BadRequestException(CoreMessageCode.InvalidFeatureSet);
                    } else {
                        syncShareInFullFeatures = true;
                        syncShareFullFeatures = feature.isEnabled();
                    }
                } else if (feature.getFeatureType() == FeatureType.CONTENT_AWARE_SHARING) {
                    if (contentAwareSharingInFullFeatures) {
                        throw new BadRequestException(CoreMessageCode.InvalidFeatureSet);
                    } else {
                        contentAwareSharingInFullFeatures = true;
                        contentAwareSharingFullFeatures = feature.isEnabled();
                    }
                } else if (feature.getFeatureType() == FeatureType.COLLABORATION) {
                    if (collaborationInFullFeatures) {
                        throw new BadRequestException(CoreMessageCode.InvalidFeatureSet);
                    } else {
                        collaborationInFullFeatures = true;
                        collaborationFullFeatures = feature.isEnabled();
                    }
                } else if (feature.getFeatureType() == FeatureType.CUSTOMER_MANAGED_KEYS) {
                    if (customerManagedKeysInFullFeatures) {
                        throw new BadRequestException(CoreMessageCode.InvalidFeatureSet);
                    } else {
                        customerManagedKeysInFullFeatures = true;
                        customerManagedKeysFullFeatures = feature.isEnabled();
                    }
                } else {
                    throw new BadRequestException(CoreMessageCode.InvalidFeatureSet);
                }
            } else if (feature.getProductType() == ProductType.SP) {
                if (feature.getFeatureType() == FeatureType.SERVER_PROTECTION) {
                    if (serverProtectionFeatureSelected) {
                        throw new BadRequestException(CoreMessageCode.InvalidFeatureSet);
                    } else if (!feature.isEnabled()) {
                        throw new BadRequestException(CoreMessageCode.CannotDisableDefaultFeature);
                    } else {
                        serverProtectionFeatureSelected = true;
                    }
                } else {
                    throw new BadRequestException(CoreMessageCode.InvalidFeatureSet);
                }
            } else if (feature.getProductType() == ProductType.PPS) {
                // This shares its flag with CMX COLLABORATION, so sending COLLABORATION under both
                // CMX and PPS is rejected as a duplicate.
                if (feature.getFeatureType() == FeatureType.COLLABORATION) {
                    // Customer using PPS can only use collaboration feature
                    if (collaborationInFullFeatures) {
                        throw new BadRequestException(CoreMessageCode.InvalidFeatureSet);
                    } else {
                        collaborationInFullFeatures = true;
                        collaborationFullFeatures = feature.isEnabled();
                    }
                } else {
                    throw new BadRequestException(CoreMessageCode.InvalidFeatureSet);
                }
            } else {
                throw new BadRequestException(CoreMessageCode.InvalidFeatureSet);
            }
        }
        /*When a Customer Managed Keys feature is enabled, the set of features can't include Full Text Search, Collaboration
        and Content Aware Sharing */
        if (customerManagedKeysFullFeatures &&
                (collaborationFullFeatures || fullTextSearchFullFeatures || contentAwareSharingFullFeatures)) {
            // Only enabled values count, so disabled FULL_TEXT_SEARCH, COLLABORATION or
            // CONTENT_AWARE_SHARING may accompany customer managed keys.
            throw new BadRequestException(CoreMessageCode.InvalidFeatureSet);
        }
        // Output is driven by products alone. Features for a product not in this set are validated
        // but contribute nothing.
        for (ProductType productType : products) {
            // handle CMX features
            if (productType.equals(ProductType.CMX)) {

                // construct features for CMX to check if sync and share
                Feature syncShareFeature = new Feature.Builder()
                        .featureType(FeatureType.SYNC_SHARE)
                        .enabled(syncShareFullFeatures)
                        .build();
                Feature contentAwareSharingFeature = new Feature.Builder()
                        .featureType(FeatureType.CONTENT_AWARE_SHARING)
                        .enabled(contentAwareSharingFullFeatures)
                        .build();

                // validates the sub-features based on parent feature
                if (!validateSubFeatures(syncShareFeature, contentAwareSharingFeature)) {
                    // Enabled content-aware sharing with sync-share disabled or absent is
                    // rejected. This check runs only when CMX is among the products.
                    throw new BadRequestException(CoreMessageCode.InvalidFeatureSet);
                }

                // create default Backup for all CMX's
                Feature backupFeature = new Feature.Builder()
                        .featureType(FeatureType.BACKUP)
                        .enabled(true)
                        .build();

                // create Customer Identity Provider (ie. LDAP)
                Feature ldapFeature = new Feature.Builder()
                        .featureType(FeatureType.CUSTOMER_IDENTITY_PROVIDER)
                        .enabled(customerIdentityProviderFullFeatures)
                        .build();

                // create Full Text Search for all CMX's
                Feature fullTextSearchFeature = new Feature.Builder()
                        .featureType(FeatureType.FULL_TEXT_SEARCH)
                        .enabled(fullTextSearchFullFeatures)
                        .build();

                // add the features to the map
                map.add(backupFeature);
                // Features that were not sent default to disabled, because the flags above start
                // as false.
                map.add(ldapFeature);
                map.add(fullTextSearchFeature);
                map.add(syncShareFeature);
                map.add(contentAwareSharingFeature);
                map.add(new Feature.Builder()
                        .featureType(FeatureType.COLLABORATION)
                        .enabled(collaborationFullFeatures)
                        .build());
                map.add(new Feature.Builder()
                        .featureType(FeatureType.CUSTOMER_MANAGED_KEYS)
                        .enabled(customerManagedKeysFullFeatures)
                        .build());

            } else if (productType.equals(ProductType.SP)) {
                // Always enabled, whatever was sent, because a disabled SERVER_PROTECTION was
                // already rejected.
                map.add(new Feature.Builder()
                        .featureType(FeatureType.SERVER_PROTECTION)
                        .enabled(true)
                        .build());
            } else if (productType.equals(ProductType.PPS)) {
                // This uses the shared collaboration flag, so the value may come from a CMX
                // COLLABORATION entry. With both CMX and PPS present, COLLABORATION is added twice
                // with the same enabled value.
                map.add(new Feature.Builder()
                        .featureType(FeatureType.COLLABORATION)
                        .enabled(collaborationFullFeatures)
                        .build());
            }
        }

        return map;
    }

    /*Validates to make sure the features that the user is sending is legitimate.
     *The feature/sub-feature should match the parent product the feature belongs to
     * Also parent feature for this sub-feature should match.
     */
    public static void checkIfValidFeature(Feature feature, ProductFeatureList productFeatureList) {
        // Only the top-level entries of each product are searched, not getSubFeatures(). Every
        // matching entry is checked, and a type with no match passes silently.
        for (ProductFeature pf : productFeatureList.getEntries()) {
            for (FeatureTree f : pf.getFeatures()) {
                if (feature.getFeatureType() == f.getFeatureType()) {
                    FeatureType actualParentFeatureTypeInFeatures = null;

                    // UNKNOWN in the catalogue means the entry has no parent, so it is treated
                    // like a null parent below.
                    if (f.getParentFeatureType() != FeatureType.UNKNOWN) {
                        actualParentFeatureTypeInFeatures = f.getParentFeatureType();
                    }

                    /* verify that the feature belongs to the product it is listed under */
                    if (feature.getProductType() != pf.getProductType()) {
                        throw new BadRequestException(CoreMessageCode.UnableAddCustomerInvalidProductTypeInFeatureSet);
                    }

                    /* validate path - if feature has parent feature then does it match with original parent feature type*/
                    if (feature.getParentFeatureType() != null && actualParentFeatureTypeInFeatures != null &&
                            feature.getParentFeatureType() != actualParentFeatureTypeInFeatures) {
                        throw new BadRequestException(CoreMessageCode.InvalidFeatureSet);
                    }
                    /* validate path - if feature does not have parent feature then the original should not have either. and vice versa */
                    if ((feature.getParentFeatureType() == null && actualParentFeatureTypeInFeatures != null)
                            || (feature.getParentFeatureType() != null && actualParentFeatureTypeInFeatures == null)) {
                        throw new BadRequestException(CoreMessageCode.InvalidFeatureSet);
                    }
                }
            }
        }
    }

    /**
     * Custom validator for sub-fields of a feature.
     */
    public static boolean validateSubFeatures(Feature parentFeature, Feature subFeature) {
        // Returns false only for a disabled parent with an enabled sub-feature. Every other
        // combination, including both disabled, is accepted.
        if (!parentFeature.isEnabled() && subFeature.isEnabled()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * @param features List<Feature> - for a given customer/tenant
     * @return Set<FeatureType> - enabled features for the customer
     */
    public static Set<FeatureType> retrieveCustomerFeatureTypes(List<Feature> features) {
        // Disabled features are dropped, and repeated types collapse into one entry.
        Set<FeatureType> customerFeatureCodes = new HashSet<>();

        for (Feature f : features) {
            if (!f.isEnabled()) {
                continue;
            }
            customerFeatureCodes.add(f.getFeatureType());
        }

        return customerFeatureCodes;
    }

    /**
     * @param productFeatures ProductFeatureList - includes all possible features of the partner.
     * @return Set<FeatureType> - features and sub-features available to the partner
     */
    public static Set<FeatureType> retrievePartnerFeatureTypes(ProductFeatureList productFeatures) {
        Set<FeatureType> features = new HashSet<>();

        for (ProductFeature pf : productFeatures.getEntries()) {
            for (FeatureTree fTree : pf.getFeatures()) {
                features.add(fTree.getFeatureType());

                // Only one level of sub-features is collected. A null list is skipped.
                List<FeatureTree> subFeatures = fTree.getSubFeatures();
                if (subFeatures != null) {
                    for (FeatureTree subFTree : subFeatures) {
                        features.add(subFTree.getFeatureType());
                    }
                }
            }
        }
        return features;
    }

    public static boolean isFeatureEnabled(Set<Feature> featureSet, FeatureType featureBeingSearched) {
        // The first entry of the searched type decides the result. If several entries share a
        // type, the iterator order picks which one.
        Iterator<Feature> featureSetIterator = featureSet.iterator();
        while (featureSetIterator.hasNext()) {
            Feature feature = featureSetIterator.next();
            if (feature.getFeatureType() == featureBeingSearched) {
                if (feature.isEnabled()) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * A type missing from featureSet returns false even for CUSTOMER.
     */
    public static boolean isFeatureEnabled(EntityType type, Set<FeatureType> featureSet, FeatureType featureToSearch) {
        Iterator<FeatureType> featureTypeSetIterator = featureSet.iterator();
        while (featureTypeSetIterator.hasNext()) {
            if (featureTypeSetIterator.next() == featureToSearch) {
                // customers get any listed feature, other entity types only the backup feature
                if (type == EntityType.CUSTOMER) {
                    return true;
                } else if (featureToSearch == FeatureType.BACKUP) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

}
