/*
 * Drives PartnerLdap, CustomerLdap and UserLdap against a live directory. The first test takes a
 * partner, a customer under it and two users under the customer through create, lookup, rename and
 * delete. The second test checks how reused passwords, a partner name already taken and deletes of
 * missing entries are reported. Lookups go through LdapSearch with a base DN, an attribute, a
 * value and an object class, and return a DN or null. Container strings are prefixed to the parent
 * DN to build each search base. Names carry fresh IdGenerator ids, so entries left by earlier runs
 * do not collide.
 */
package com.hp.sync.ldap.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.cmx.model.metadata.IdGenerator;
import com.hp.cmx.model.metadata.User;
import com.hp.sync.common.model.Partner;
import com.hp.sync.common.model.v2.Customer;
import com.hp.sync.customer.v2.dataaccess.CustomerLdap;
import com.hp.sync.exceptions.BadRequestException;
import com.hp.sync.exceptions.CoreConflictException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.partner.dataaccess.PartnerLdap;
import com.hp.sync.partner.storage.PartnerStorage;
import com.hp.sync.user.dataaccess.UserLdap;
import com.hp.test.TestSettings;

import javax.naming.NamingException;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Partners, customers and users in the slapd that .ci/service-slapd.sh starts; the root entry of
 * the base entries is the top partner.
 */
public class LdapDirectoryTest {
    /**
     * Base DN of the top partner, passed as the parent of every partner created here.
     */
    private static final String ROOT = "dc=vendor,dc=example";
    private final PartnerLdap partnerLdap = new PartnerLdap();
    private final CustomerLdap customerLdap = new CustomerLdap();
    private final UserLdap userLdap = new UserLdap();
    private final LdapSearch ldapSearch = new LdapSearch();

    @BeforeClass
    public static void settings() {
        TestSettings.load();
    }

    @Test
    public void partnerCustomerAndUsersAreCreatedFoundChangedAndDeleted() throws NamingException {
        String partnerName = unique("partner");
        // create returns the new entry's DN, which is the handle for every later update, search
        // and delete.
        String partnerDn = partnerLdap.create(partnerName, new Partner.Builder().partnerDn(ROOT).build());
        assertEquals(partnerDn, findPartner(partnerName));
        partnerLdap.update(partnerName + " renamed", partnerDn);
        assertEquals(partnerDn, findPartner(partnerName + " renamed"));
        // After the rename the old name no longer matches, so update replaced the name value
        // rather than adding a second one.
        assertNull(findPartner(partnerName));

        // The customers container prefixed to the partner DN is the search base for this partner's
        // customers only.
        String customers = CustomerLdap.getCustomersContainer() + partnerDn;
        String customerDn = customerLdap.create(new Customer.Builder().name("Acme").build(), partnerDn);
        // Customers, like partners, are found through the extensibleObject class and their name
        // attribute.
        assertEquals(customerDn, ldapSearch.search(customers, "name", "Acme", "extensibleObject"));
        customerLdap.update("Acme (Ltd)", customerDn);
        assertEquals(customerDn, ldapSearch.search(customers, "name", "Acme (Ltd)", "extensibleObject"));

        String mail = unique("ann") + "@example.com";
        String annDn = userLdap.create(user(mail), customerDn);
        String bobDn = userLdap.create(user(unique("bob") + "@example.com"), customerDn);
        // found by mail in the whole tree, within this customer's users, as UserStorage looks up a login
        assertEquals(annDn, findUser(mail));
        // getUsersContainer is a format pattern whose placeholder takes the customer DN, and the
        // user's DN must lie below the result.
        assertTrue(annDn.contains(String.format(UserLdap.getUsersContainer(), customerDn)));
        userLdap.update(new User.Builder().loginName("new." + mail).build(), annDn);
        // Changing the login name also changes the mail the user is found by, so the old mail no
        // longer matches.
        assertNull(findUser(mail));
        assertEquals(annDn, findUser("new." + mail));
        // an update that names nothing leaves the entry as it is
        userLdap.update(new User.Builder().build(), annDn);
        // Only ann gets a password, so isPasswordSet tells the two users apart.
        userLdap.setPassword("Secret-1", annDn);
        assertTrue(userLdap.isPasswordSet(annDn));
        assertFalse(userLdap.isPasswordSet(bobDn));

        // Entries are deleted children first: the users, then the customer, then the partner.
        userLdap.delete(annDn);
        userLdap.delete(bobDn);
        assertNull(findUser("new." + mail));
        customerLdap.delete(customerDn);
        assertNull(ldapSearch.search(customers, "name", "Acme (Ltd)", "extensibleObject"));
        partnerLdap.delete(partnerDn);
        assertNull(findPartner(partnerName + " renamed"));
    }

    @Test
    public void reusedPasswordsTakenNamesAndMissingEntriesAreMapped() throws NamingException {
        String partnerName = unique("partner");
        Partner root = new Partner.Builder().partnerDn(ROOT).build();
        // Both partners sit under the same root, so their names share one partners container.
        String partnerDn = partnerLdap.create(partnerName, root);
        String otherDn = partnerLdap.create(unique("other"), root);
        String customerDn = customerLdap.create(new Customer.Builder().name("Acme").build(), partnerDn);
        String userDn = userLdap.create(user(unique("cy") + "@example.com"), customerDn);

        // the password policy keeps a history: an old password and the current one are refused
        userLdap.setPassword("Secret-1", userDn);
        userLdap.setPassword("Secret-2", userDn);
        // Both the earlier password and the current one fail with CheckPasswordArgumentError in a
        // BadRequestException.
        for (String reused : new String[] { "Secret-1", "Secret-2" }) {
            try {
                userLdap.setPassword(reused, userDn);
                fail(reused);
            } catch (BadRequestException e) {
                assertEquals(CoreMessageCode.CheckPasswordArgumentError, e.getMessageCode());
            }
        }

        // a name another partner already has in the directory
        try {
            // Asks to give otherDn the name that the first partner already holds; the storage
            // layer reports this as a CoreConflictException with LdapUnableUpdatePartner.
            new PartnerStorage().updatePartner(new Partner.Builder().name(partnerName).build(), ROOT, otherDn, null);
            fail();
        } catch (CoreConflictException e) {
            assertEquals(CoreMessageCode.LdapUnableUpdatePartner, e.getMessageCode());
        }

        // entries already gone: deletes return normally, no password is reported
        userLdap.delete(userDn);
        userLdap.delete(userDn);
        // isPasswordSet on a DN that no longer exists returns false rather than throwing.
        assertFalse(userLdap.isPasswordSet(userDn));
        customerLdap.delete(customerDn);
        customerLdap.delete(customerDn);
        partnerLdap.delete(partnerDn);
        partnerLdap.delete(partnerDn);
        // otherDn is deleted once, since it was never removed before.
        partnerLdap.delete(otherDn);
    }

    /**
     * Searches only the partners container under the root, so partners elsewhere in the tree are
     * not matched.
     */
    private String findPartner(String name) throws NamingException {
        return ldapSearch.search(PartnerLdap.getPartnersContainer() + ROOT, "name", name, "extensibleObject");
    }

    /**
     * Searches from the directory's root container with class inetorgperson, so a user is found by
     * mail whichever customer it belongs to.
     */
    private String findUser(String mail) throws NamingException {
        return ldapSearch.search(CustomerLdap.getRootContainer(), "mail", mail, "inetorgperson");
    }

    private static User user(String mail) {
        // Every user shares one first and last name. Only the login name differs, and it is also
        // what findUser matches as mail.
        return new User.Builder().firstName("Ann").lastName("Lee").loginName(mail).build();
    }

    private static String unique(String prefix) {
        // The generated id after the prefix keeps names apart between runs.
        return prefix + "-" + IdGenerator.newId();
    }
}
