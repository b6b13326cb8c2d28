/*
 * Creates, renames and removes partner entries in an LDAP directory. create adds an organization
 * entry under the parent's "ou=partners," container, then adds partners, Customers and Users
 * organizational units beneath it; if any step fails, it removes the entries it already made. The
 * entry's DN uses a generated id in "o", and the display name is kept in the "name" attribute.
 * update replaces only that name, and delete removes the three units and then the entry. Each
 * method opens its own DirContext through LdapDirContextBuilder and closes it in finally, so calls
 * share only the static naming constants.
 */
package com.hp.sync.partner.dataaccess;

import com.hp.cmx.model.metadata.IdGenerator;
import com.hp.sync.common.model.Partner;
import com.hp.sync.exceptions.CoreConflictException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.ldap.storage.LdapDirContextBuilder;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;

import java.util.ArrayList;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.AttributeModificationException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;

public class PartnerLdap {
    private static String objectClass = "objectclass";
    private static String organizationalUnit = "organizationalUnit";
    private static String extensibleObject = "extensibleObject";
    private static String organization = "organization";
    private static String organizationAttribute = "o";
    private static String organizationalUnitAttribute = "ou";
    private static String nameAttribute = "name";
    private static String partners = "partners";
    private static String customers = "Customers";
    private static String users = "Users";
    /**
     * Only read through getRootContainer; no method here builds a DN from it.
     */
    private static String rootContainer = "dc=hp, dc=com";
    /**
     * The trailing comma lets callers put this directly in front of a parent DN, e.g.
     * "ou=partners," + "o=P,dc=hp, dc=com" gives "ou=partners,o=P,dc=hp, dc=com".
     */
    private static String partnersContainer = "ou=partners,";

    private final ISyncLogger logger = LogManager.getLogger(getClass());

    public static String getRootContainer() {
        return rootContainer;
    }

    public static String getPartnersContainer() {
        return partnersContainer;
    }

    /**
     * Returns the full DN of the new organization entry, read from the directory once all four
     * entries exist. The parent's DN must name an entry that already has an ou=partners child,
     * since the new entry is placed beneath it.
     */
    public String create(String subPartnerName, Partner parentPartner) throws NamingException {
        DirContext partnerSubCtx = null;
        DirContext subPartnerSubCtx = null;
        DirContext customerSubCtx = null;
        DirContext userSubCtx = null;
        String subPartnerDN = null;

        DirContext dirCtx = null;

        // create subpartner
        try {
            dirCtx = LdapDirContextBuilder.buildDirContext();

            // The generated id, not the partner name, forms the entry's RDN, so two partners with
            // the same name never collide on DN and a later rename leaves the DN unchanged.
            String uniqueId = IdGenerator.newId().toString();

            Attributes attrs = new BasicAttributes(true);  // Case ignore

            Attribute subPartnerObjClass = new BasicAttribute(objectClass);
            subPartnerObjClass.add(organization);
            // extensibleObject lets an organization entry carry the "name" attribute, which the
            // organization class alone does not list.
            subPartnerObjClass.add(extensibleObject);

            // uniqueId as place-holder for o; the partner name goes into the name attribute
            Attribute org = new BasicAttribute(organizationAttribute);
            org.add(uniqueId);

            Attribute subPartner = new BasicAttribute(nameAttribute);
            subPartner.add(subPartnerName);

            attrs.put(subPartnerObjClass);
            attrs.put(org);
            attrs.put(subPartner);

            // Example: id X and parent DN "o=P,dc=hp, dc=com" give "o=X,ou=partners,o=P,dc=hp,
            // dc=com"; the three units below are built on this same suffix.
            String name = organizationAttribute + "=" + uniqueId + ","
                    + partnersContainer + parentPartner.getPartnerDn();

            partnerSubCtx = dirCtx.createSubcontext(name, attrs);
            // A null context is treated as a failure, so the catch block below can run its
            // rollback.
            if (partnerSubCtx == null) {
                throw new NamingException("AddPartner: error adding sub-partner organization.");
            }

            // create Partners container
            Attributes attributes = new BasicAttributes(true);
            Attribute objClass = new BasicAttribute(objectClass);
            objClass.add(organizationalUnit);

            Attribute orgUnit = new BasicAttribute(organizationalUnitAttribute);
            orgUnit.add(partners);

            attributes.put(objClass);
            attributes.put(orgUnit);

            // The units are children of the organization entry, so they can only be created after
            // it exists.
            subPartnerSubCtx = dirCtx.createSubcontext(organizationalUnitAttribute + "=" + partners + ","
                    + organizationAttribute + "=" + uniqueId + "," + partnersContainer + parentPartner.getPartnerDn(),
                    attributes);
            if (subPartnerSubCtx == null) {
                throw new NamingException("AddPartner: error adding partners organization unit.");
            }

            // create Customers container
            attributes = new BasicAttributes(true);
            objClass = new BasicAttribute(objectClass);
            objClass.add(organizationalUnit);

            orgUnit = new BasicAttribute(organizationalUnitAttribute);
            orgUnit.add(customers);

            attributes.put(objClass);
            attributes.put(orgUnit);

            customerSubCtx = dirCtx.createSubcontext(organizationalUnitAttribute + "=" + customers + ","
                    + organizationAttribute + "=" + uniqueId + "," + partnersContainer + parentPartner.getPartnerDn(),
                    attributes);

            if (customerSubCtx == null) {
                throw new NamingException("AddCustomer: error adding customers organization unit.");
            }

            // create Users container
            attributes = new BasicAttributes(true);
            objClass = new BasicAttribute(objectClass);
            objClass.add(organizationalUnit);

            orgUnit = new BasicAttribute(organizationalUnitAttribute);
            orgUnit.add(users);

            attributes.put(objClass);
            attributes.put(orgUnit);

            userSubCtx = dirCtx.createSubcontext(organizationalUnitAttribute + "=" + users + ","
                    + organizationAttribute + "=" + uniqueId + "," + partnersContainer + parentPartner.getPartnerDn(),
                    attributes);

            if (userSubCtx == null) {
                throw new NamingException("AddCustomer: error adding users organization unit.");
            }

            // getNameInNamespace yields the absolute DN; PartnerStorage stores this value as the
            // partner's DN.
            subPartnerDN = partnerSubCtx.getNameInNamespace();
        } catch (NamingException e) {
            // After logging, any rollback runs and then the original exception is rethrown, so
            // callers always see the first failure, not a cleanup error.
            logger.error("AddPartner: error adding entry {0} " + e, subPartnerName);

            // A non-null partnerSubCtx means the organization entry exists. Any units already
            // created beneath it are removed first, then the entry itself.
            if (partnerSubCtx != null) {
                logger.warn("AddPartner: error adding organizational unit Users. Deleting the parent organization: {0}",
                        subPartnerName);
                try {
                    if (dirCtx != null) {
                        // Units are removed before the organization because LDAP will not delete
                        // an entry that still has children; each unit is removed only if its
                        // context was created.
                        if (userSubCtx != null) {
                            dirCtx.destroySubcontext(userSubCtx.getNameInNamespace());
                        }
                        if (customerSubCtx != null) {
                            dirCtx.destroySubcontext(customerSubCtx.getNameInNamespace());
                        }
                        if (subPartnerSubCtx != null) {
                            dirCtx.destroySubcontext(subPartnerSubCtx.getNameInNamespace());
                        }
                        dirCtx.destroySubcontext(partnerSubCtx.getNameInNamespace());
                    }
                    logger.info("AddPartner: Deleted the parent organization: {0}", subPartnerName);
                } catch (NamingException ex) {
                    logger.error("AddPartner: error deleting the parent organization {0} " + ex, subPartnerName);
                }
            }
            throw e;
        } finally {
            // Runs on success as well as failure. closeContext skips nulls, so contexts that were
            // never created are passed safely.
            closeContext(dirCtx);
            closeContext(userSubCtx);
            closeContext(customerSubCtx);
            closeContext(subPartnerSubCtx);
            closeContext(partnerSubCtx);
        }

        return subPartnerDN;
    }

    /**
     * Only the name attribute is replaced. The DN holds the generated id, so the entry stays where
     * it is and partnerDN remains valid after the rename.
     */
    public void update(String partnerName, String partnerDN) throws NamingException {
        DirContext ctx = null;

        try {
            ctx = LdapDirContextBuilder.buildDirContext();

            ArrayList<ModificationItem> mods = new ArrayList<>();
            // The list always holds one item, so toArray fills this one-slot array exactly.
            ModificationItem[] modsArray = new ModificationItem[1];

            // Replace the old PartnerName with the new name
            mods.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
                    new BasicAttribute(nameAttribute, partnerName)));

            ctx.modifyAttributes(partnerDN, mods.toArray(modsArray));
        } catch (AttributeModificationException e) {
            // A rejected attribute change becomes a CoreConflictException carrying the directory's
            // explanation and the DN. Any other NamingException reaches the caller unchanged.
            throw new CoreConflictException(CoreMessageCode.LdapAttrUpdateFailed,
                    new String[]{e.getExplanation()}, e, partnerDN);
        } catch (NamingException e) {
            throw e;
        } finally {
            closeContext(ctx);
        }
    }

    /**
     * Removes the Customers, Partners and Users units first, then the entry itself, since the entry is
     * their parent. A NameNotFoundException at any step is logged and swallowed, the remaining
     * steps are skipped, and the method returns normally.
     */
    public void delete(String partnerDN) throws NamingException {
        DirContext ctx = null;

        try {
            ctx = LdapDirContextBuilder.buildDirContext();
            ctx.destroySubcontext(organizationalUnitAttribute + "=" + customers + "," + partnerDN);
            ctx.destroySubcontext(organizationalUnitAttribute + "=" + partners + "," + partnerDN);
            // If a unit still holds entries, for example a sub-partner under ou=partners, the
            // directory refuses to remove it. That NamingException is rethrown, and removals
            // already done stay done.
            ctx.destroySubcontext(organizationalUnitAttribute + "=" + users + "," + partnerDN);
            ctx.destroySubcontext(partnerDN);
        } catch (NameNotFoundException e) {
            logger.error(e, e.getMessage());
        } catch (NamingException e) {
            throw e;
        } finally {
            closeContext(ctx);
        }
    }

    /**
     * Close failures are logged and not thrown, so cleanup in a finally block never replaces the
     * exception that is already propagating.
     */
    private void closeContext(DirContext context) {
        if (context != null) {
            try {
                context.close();
            } catch (NamingException e) {
                logger.error(e, e.getMessage());
            }
        }
    }

}
