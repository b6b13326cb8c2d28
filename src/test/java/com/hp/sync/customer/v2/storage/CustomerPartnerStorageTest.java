/*
 * Runs CustomerStorage, PartnerStorage and WebUrlSuffixStorage against a live database and
 * directory. Each write is checked by reading it back another way: by id, by feature, by suffix,
 * by search, or through a raw directory search with LdapSearch. Names get a random UUID suffix, so
 * reruns against the same database never collide with rows left from earlier runs. Refusals use a
 * try, fail, catch pattern in which the empty catch block is the pass. The customer test deletes
 * what it made; the partner test leaves its partners in place.
 */
package com.hp.sync.customer.v2.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.cmx.model.metadata.CMKServiceProperties;
import com.hp.cmx.model.metadata.Feature;
import com.hp.sync.common.model.FeatureType;
import com.hp.cmx.model.metadata.GroupObjectRef;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.IdGenerator;
import com.hp.cmx.model.metadata.ProductType;
import com.hp.sync.common.model.Partner;
import com.hp.sync.common.model.v2.Customer;
import com.hp.sync.customer.v2.dataaccess.CustomerLdap;
import com.hp.sync.customer.v2.search.CustomerQueryParams;
import com.hp.sync.exceptions.CoreConflictException;
import com.hp.sync.exceptions.ObjectNotFoundException;
import com.hp.sync.exceptions.StaleObjectStateException;
import com.hp.sync.ldap.storage.LdapSearch;
import com.hp.sync.partner.search.PartnerQueryParams;
import com.hp.sync.partner.storage.PartnerStorage;
import com.hp.sync.weburlsuffix.storage.WebUrlSuffixStorage;
import com.hp.test.TestSettings;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.naming.NamingException;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Customers and partners in the PostgreSQL admin database and the directory that
 * .ci/service-postgres.sh and .ci/service-slapd.sh start; partner 1 is the top partner the schema
 * ships, at the root entry of the directory.
 */
public class CustomerPartnerStorageTest {
    /**
     * Parent DN passed to customer create, update and delete. A customer under partner TOP is
     * expected to report it as its partner DN. Directory searches use
     * CustomerLdap.getCustomersContainer() followed directly by this string as their base.
     */
    private static final String ROOT = "dc=vendor,dc=example";
    /**
     * Partner id 1, used as the parent of new customers and partners and as the only realm in
     * searches and suffix lookups.
     */
    private static final Id TOP = new Id(1);
    private final CustomerStorage customers = new CustomerStorage();
    private final PartnerStorage partners = new PartnerStorage();
    private final WebUrlSuffixStorage suffixes = new WebUrlSuffixStorage();
    /**
     * A new random id for each test instance, passed as the acting user. JUnit builds one instance
     * per test method, so no two tests share it.
     */
    private final Id admin = IdGenerator.newId();

    /**
     * Runs once, before the first storage object in the class is used by any test.
     */
    @BeforeClass
    public static void settings() {
        TestSettings.load();
    }

    @Test
    public void customerIsCreatedReadChangedAndDeleted() throws NamingException {
        // The UUID suffix makes the duplicate-name check below refer only to the customer made in
        // this run.
        String name = unique("Acme");
        // Both features are built by feature(), so both are enabled and tied to ProductType.CMX;
        // this is what the product and feature checks below rely on.
        Customer customer = new Customer.Builder().customerId(IdGenerator.newId()).name(name).webUrlSuffix(name)
                .defaultGroup(new GroupObjectRef.Builder().name("Everyone").build()).parentId(TOP)
                .features(Arrays.asList(feature(FeatureType.BACKUP), feature(FeatureType.CUSTOMER_MANAGED_KEYS)))
                .userLimit(5L).build();
        Id id = customers.create(customer, admin, ROOT).getCustomerId();
        try {
            // A copy with a fresh id but the same name must be refused as a conflict, so
            // uniqueness is by name, not by id.
            customers.create(new Customer.Builder(customer).customerId(IdGenerator.newId()).build(), admin, ROOT);
            fail("second customer of one name");
        } catch (CoreConflictException expected) {
        }

        Customer read = customers.retrieveByCustomerId(id, admin);
        assertEquals(name, read.getName());
        assertEquals("Everyone", read.getDefaultGroup().getName());
        // Both features carry CMX, so the product set read back is expected to hold exactly that
        // one type.
        assertEquals(Collections.singleton(ProductType.CMX), read.getProducts());
        assertEquals(Long.valueOf(5), read.getUserLimit());
        // CMK properties are expected to be present on read even before updateCmKProperties has
        // stored anything.
        assertNotNull(read.getCMKServiceProperties());
        // Enabling CUSTOMER_MANAGED_KEYS at build time is enough for the customer to be listed by
        // that feature.
        assertTrue(customers.retrieveByEnabledFeature(FeatureType.CUSTOMER_MANAGED_KEYS).stream()
                .anyMatch(c -> c.getCustomerId().equals(id)));
        // A customer created under ROOT with parent TOP resolves to the top partner, both by name
        // and by DN.
        assertEquals("vendor", partners.retrievePartnerNameByCustomerId(id));
        assertEquals(ROOT, partners.retrievePartnerDnByCustomerId(id));
        assertEquals(name, suffixes.retrieveById(id).getSuffix());
        // The suffix is looked up in upper case and still found, so suffix matching is expected to
        // ignore case within the given realms.
        assertEquals(id, suffixes.retrieveBySuffix(name.toUpperCase(), Collections.singleton(TOP)).getCustomerId());
        // An unknown suffix gives null rather than an exception, here with an empty realm set.
        assertNull(suffixes.retrieveBySuffix(unique("none"), Collections.<Id>emptySet()));

        customers.updateCmKProperties(id, admin, new CMKServiceProperties.Builder().serviceUrl("https://kms").build());
        assertEquals("https://kms", customers.retrieveCmKProperties(id, admin, true).getServiceUrl());

        // The update starts from the version held in read, so after this call read is out of date;
        // the stale check below depends on that.
        Customer renamed = customers.update(new Customer.Builder(read).name(name + " Ltd").build(), admin, ROOT);
        assertEquals(name + " Ltd", renamed.getName());
        // Searching the customers container by the new name returns the DN the customer had before
        // the update, so a rename keeps the entry's DN.
        assertEquals(read.getCustomerDn(), new LdapSearch().search(CustomerLdap.getCustomersContainer() + ROOT,
                "name", name + " Ltd", "extensibleObject"));
        try {
            // This sends the same version that was already consumed at the previous update, so
            // StaleObjectStateException is expected.
            customers.update(new Customer.Builder(read).name(name + " Ltd").build(), admin, ROOT);
            fail("update over a stale version");
        } catch (StaleObjectStateException expected) {
        }
        // The trailing % acts as a wildcard after the unique name, so exactly one match is
        // expected even with a limit of 10.
        List<Customer> found = customers.search(new CustomerQueryParams.Builder().name(name + "%").limit(10)
                .realms(Collections.singleton(TOP)).build(), admin, TOP);
        assertEquals(1, found.size());

        // After delete, both the database lookup and the directory search must come back empty.
        customers.delete(id, admin, ROOT);
        try {
            customers.retrieveByCustomerId(id, admin);
            fail("deleted customer found");
        } catch (ObjectNotFoundException expected) {
        }
        assertNull(new LdapSearch().search(CustomerLdap.getCustomersContainer() + ROOT, "name", name + " Ltd",
                "extensibleObject"));
    }

    @Test
    public void subPartnerIsCreatedWithKeyFoundAndRenamed() {
        // createSubPartner takes the parent as an object, so the top partner is read first.
        Partner top = partners.retrieveByPartnerId(TOP, admin);
        String name = unique("Reseller");
        // The suffix is left empty; the assertion below expects the stored suffix to equal the
        // name.
        Partner wanted = new Partner.Builder().name(name).webUrlSuffix("").identityProviderId(1).parentId(TOP).build();
        Partner sub = partners.createSubPartner(wanted, top, admin);
        assertEquals(name, sub.getWebUrlSuffix());
        // A new sub-partner is expected to come with a partner key that already holds a value.
        assertNotNull(sub.getPartnerKey().peekKey());
        assertTrue(partners.getPartnerIds().contains(sub.getPartnerId()));
        assertEquals(TOP, partners.retrieveParentIdForDepth(sub.getPartnerId()).getParentId());
        try {
            // Reusing the same wanted partner repeats the name, which must be refused as a
            // conflict.
            partners.createSubPartner(wanted, top, admin);
            fail("second partner of one name");
        } catch (CoreConflictException expected) {
        }

        // The second argument is the parent's DN and the third is the partner's own DN, which the
        // update needs to find the entry.
        Partner renamed = partners.updatePartner(new Partner.Builder(sub).name(name + " Inc").build(), ROOT,
                sub.getPartnerDn(), admin);
        assertEquals(name + " Inc", renamed.getName());
        try {
            // sub still holds the version from before the rename, so a second update from it must
            // fail as stale.
            partners.updatePartner(new Partner.Builder(sub).name(name + " Inc").build(), ROOT, sub.getPartnerDn(), admin);
            fail("update over a stale version");
        } catch (StaleObjectStateException expected) {
        }
        // a partner of the sub-partner is found under the DN it was stored with
        Partner dealer = partners.createSubPartner(new Partner.Builder().name(unique("Dealer")).webUrlSuffix("")
                .identityProviderId(1).parentId(sub.getPartnerId()).build(), sub, admin);
        // The dealer is updated using sub's DN as its parent, checking that a partner two levels
        // below the top is found.
        assertEquals(dealer.getName(), partners.updatePartner(dealer, sub.getPartnerDn(), dealer.getPartnerDn(), admin)
                .getName());
        // The name prefix matches sub after its rename (the Inc suffix follows the prefix), while
        // the dealer has a different prefix, so sub is expected first.
        List<Partner> found = partners.search(new PartnerQueryParams.Builder().name(name + "%").realm(TOP).limit(10)
                .realms(Collections.singleton(TOP)).build(), admin);
        assertEquals(sub.getPartnerId(), found.get(0).getPartnerId());
        try {
            // A freshly generated id matches no partner, so the lookup must throw rather than
            // return null.
            partners.retrieveByPartnerId(IdGenerator.newId(), admin);
            fail("unknown partner found");
        } catch (ObjectNotFoundException expected) {
        }
    }

    /**
     * Every feature made here is enabled and belongs to CMX; the customer test's product and
     * feature checks depend on both.
     */
    private static Feature feature(FeatureType type) {
        return new Feature.Builder().featureType(type).productType(ProductType.CMX).enabled(true).build();
    }

    /**
     * Appends a hyphen and a random UUID, so "Reseller" becomes "Reseller-" plus 36 characters and
     * never matches a name from another run.
     */
    private static String unique(String prefix) {
        return prefix + "-" + UUID.randomUUID();
    }
}
