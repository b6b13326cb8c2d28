/*
 * Creates, renames and deletes customer entries in an LDAP directory, and each operation opens its
 * own DirContext from LdapDirContextBuilder and closes it in a finally block through closeContext.
 * A customer is an organization entry named o=<generated id> under ou=Customers of a partner DN,
 * and it is created with a child organizational unit ou=Users. delete removes that child before
 * the parent. The static fields hold the object class names, attribute IDs and container prefixes
 * used to assemble these DNs. Failures surface as NamingException, except that an attribute
 * conflict in update becomes CoreConflictException and a missing entry in delete is only logged.
 */
package com.hp.sync.customer.v2.dataaccess;

import com.hp.cmx.model.metadata.IdGenerator;
import com.hp.sync.common.model.v2.Customer;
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

public class CustomerLdap {
	private static String objectClass = "objectclass";
	private static String organizationalUnit = "organizationalUnit";
	private static String extensibleObject = "extensibleObject";
	private static String organization = "organization";
	private static String organizationAttribute = "o";
	private static String organizationalUnitAttribute = "ou";
	private static String nameAttribute = "name";
	private static String users = "Users";
	private static String rootContainer = "dc=vendor, dc=example";
	/**
	 * Ends with a comma so it can be placed directly in front of a partner DN, giving
	 * ou=Customers,<partnerDn>.
	 */
	private static String customersContainer = "ou=Customers,";
	private final ISyncLogger logger = LogManager.getLogger(getClass());
	
	public static String getRootContainer() {
		return rootContainer;
	}

	public static String getCustomersContainer() {
		return customersContainer;
	}
	
	/**
	 * Replaces every value of the name attribute on the entry at customerdn with the single value
	 * customerName; the DN is used as given, for example the value returned by create.
	 */
	public void update(String customerName, String customerdn) throws NamingException {
		DirContext ctx = null;

		try {

			ctx = LdapDirContextBuilder.buildDirContext();
			ArrayList<ModificationItem> mods = new ArrayList<ModificationItem>();
			ModificationItem[] modsArray = new ModificationItem[1];

			mods.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("name",
                                customerName)));            
			ctx.modifyAttributes(customerdn, mods.toArray(modsArray));

		} catch (AttributeModificationException e) {
			// AttributeModificationException is a NamingException subclass, so it has to be caught
			// before the general clause; its explanation and the DN are carried into a
			// CoreConflictException.
			throw new CoreConflictException(CoreMessageCode.LdapAttrUpdateFailed,
					new String[] { e.getExplanation() }, e, customerdn);
		} catch (NamingException e) {
			throw e;
		} finally {
			closeContext(ctx);
		}
	}

	/**
	 * Deletes the customer's ou=Users child first and then the customer entry, because LDAP
	 * refuses to delete an entry that still has children.
	 */
	public void delete(String customerDn) throws NamingException {

		DirContext ctx = null;

		try {
			ctx = LdapDirContextBuilder.buildDirContext();
			ctx.destroySubcontext(organizationalUnitAttribute + "=" + users + "," + customerDn);
			ctx.destroySubcontext(customerDn);

		} catch (NameNotFoundException e) {
			// A missing entry is logged and not rethrown; if ou=Users is already absent, the
			// exception is raised before the second delete runs, so the customer entry itself
			// stays.
			logger.error(e, e.getMessage());
		} catch (NamingException e) {
			throw e;
		} finally {
			closeContext(ctx);
		}

	}

	/**
	 * Closes a context only if one was opened, and logs a close failure instead of throwing it, so
	 * a finally block calling it cannot replace an exception already in flight.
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
	
	/**
	 * Creates the customer organization entry and its ou=Users child and returns the full DN of
	 * the customer entry. For generated id <id> and partner DN P, the entries are
	 * o=<id>,ou=Customers,P and ou=Users,o=<id>,ou=Customers,P.
	 */
	public String create(Customer customer, String partnerDn) throws NamingException {
		
		DirContext customerSubCtx = null;
		DirContext userSubCtx = null;
		String customerdn = null;
		String uniqueId = null;
		
		DirContext dirCtx = null;
		
		try {
			
			dirCtx = LdapDirContextBuilder.buildDirContext();
			// A fresh id on each call gives the entry its own RDN, so two customers with the same
			// name do not collide.
			uniqueId = IdGenerator.newId().toString();
			
			// The true argument makes attribute IDs case-insensitive, matching how LDAP compares
			// attribute names.
			Attributes attrs = new BasicAttributes(true);

			Attribute objclass = new BasicAttribute(objectClass);
			objclass.add(organization);
			// extensibleObject lets the entry hold any attribute, which includes the name
			// attribute added below.
			objclass.add(extensibleObject);

			Attribute org = new BasicAttribute(organizationAttribute);
			org.add(uniqueId);
			
			Attribute customerName = new BasicAttribute(nameAttribute);
			customerName.add(customer.getName());

			attrs.put(objclass);
			attrs.put(org);
			attrs.put(customerName);

			customerSubCtx = dirCtx.createSubcontext(organizationAttribute + "=" + uniqueId + "," + customersContainer + partnerDn, attrs);

			// Guards against a provider returning no context; customerSubCtx is still null here,
			// so the catch block skips the rollback.
			if (customerSubCtx == null) {
				throw new NamingException("AddCustomer: error adding parent organization.");
			}

			Attributes attributes = new BasicAttributes(true);

			Attribute objClass = new BasicAttribute(objectClass);
			objClass.add(organizationalUnit);

			Attribute orgUnit = new BasicAttribute(organizationalUnitAttribute);
			orgUnit.add(users);

			attributes.put(objClass);
			attributes.put(orgUnit);

			userSubCtx = dirCtx.createSubcontext(organizationalUnitAttribute + "=" + users	+ "," + organizationAttribute + "=" + uniqueId + "," + customersContainer + partnerDn, attributes);

			// The DN is read only after both entries exist; any earlier failure goes to the catch
			// block, which rethrows, so the method never returns null from a failed attempt.
			customerdn = customerSubCtx.getNameInNamespace();
			
		} catch (NamingException e) {
			logger.error("AddCustomer: error adding entry {0} " + e, customer.getName());

			// A non-null customerSubCtx means the parent entry was created and a later step
			// failed, so the parent is removed rather than left without its Users unit.
			if (customerSubCtx != null) {

				logger.warn("AddCustomer: error adding organizational unit Users. Deleting the parent organization: {0}",customer.getName());

				try {
					
					if (dirCtx != null) {
						// the parent organization entry is named by its generated id
						dirCtx.destroySubcontext(organizationAttribute + "=" + uniqueId + ","	+ customersContainer + partnerDn);
					}
					logger.info("AddCustomer: Deleted the parent organization: {0}", customer.getName());
				}
				catch (NamingException ex) {
					// A failed rollback is only logged, and the original exception is still
					// rethrown below.
					logger.error("AddCustomer: error deleting the parent organization {0} " +  ex, customer.getName());
				}
			}
			throw e;
		}		
		finally {
			// closeContext ignores nulls, so all three contexts are closed whichever step failed.
			closeContext(dirCtx);
			closeContext(userSubCtx);
			closeContext(customerSubCtx);
		}
		
		return customerdn;
		
	}
}
