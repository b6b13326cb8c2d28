/*
 * Keeps customer records consistent across the admin database, an LDAP directory and the
 * identity-provider store. Creation first rejects a duplicate name. It then either registers or
 * reuses an external identity provider, or finds or creates the customer's LDAP entry. Finally,
 * one DataAccessor.transaction call writes the customer row, its features, optional CMK
 * properties, a default group and roles copied from templates. Update and delete touch LDAP only
 * when the realm's authentication provider is internal. Most other public methods wrap a single
 * CustomerDao call in DataAccessor.executeAndClose, log and rethrow CoreException, and wrap
 * SQLException in DataAccessException.
 */
package com.hp.sync.customer.v2.storage;

import com.google.common.base.Strings;
import com.hp.cmx.model.metadata.AccessPermission;
import com.hp.cmx.model.metadata.CMKServiceProperties;
import com.hp.cmx.model.metadata.CustomerObjectRef;
import com.hp.cmx.model.metadata.Feature;
import com.hp.sync.common.model.FeatureType;
import com.hp.cmx.model.metadata.GroupObjectRef;
import com.hp.cmx.model.metadata.Id;
import com.hp.cmx.model.metadata.IdGenerator;
import com.hp.cmx.model.metadata.ProductType;
import com.hp.cmx.model.metadata.Schedule;
import com.hp.cmx.model.metadata.ScheduleItem;
import com.hp.cmx.model.metadata.ScheduleList;
import com.hp.cmx.model.metadata.UserObjectRef;
import com.hp.sync.admin.storage.AdminDbContextBuilder;
import com.hp.sync.authentication.IdentityProviderStorage;
import com.hp.sync.common.db.DaoCommand;
import com.hp.sync.common.db.DataAccessor;
import com.hp.sync.common.db.DbContext;
import com.hp.sync.common.model.AuthenticationProvider;
import com.hp.sync.common.model.Group;
import com.hp.sync.common.model.IdentityProvider;
import com.hp.sync.common.model.Organization;
import com.hp.sync.common.model.Role;
import com.hp.sync.common.model.v2.Customer;
import com.hp.sync.customer.v2.dataaccess.CustomerDao;
import com.hp.sync.customer.v2.dataaccess.CustomerLdap;
import com.hp.sync.customer.v2.search.CustomerQueryParams;
import com.hp.sync.exceptions.CoreConflictException;
import com.hp.sync.exceptions.CoreException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.exceptions.NotImplementedException;
import com.hp.sync.exceptions.ObjectNotFoundException;
import com.hp.sync.fedauth.IDPValidator;
import com.hp.sync.group.dataaccess.GroupDao;
import com.hp.sync.ldap.storage.LdapSearch;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;
import com.hp.sync.permission.dataaccess.PermissionDao;
import com.hp.sync.permissiontemplate.dataaccess.PermissionTemplateDao;
import com.hp.sync.role.dataaccess.RoleDao;
import com.hp.sync.roletemplate.dataaccess.RoleTemplateDao;
import com.hp.sync.weburlsuffix.storage.WebUrlSuffixStorage;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.naming.NamingException;

import org.apache.commons.lang.StringUtils;

public class CustomerStorage {

    /**
     * Attribute matched against the customer name in every LDAP lookup here (addCustomerToLdap,
     * updateInLdap, deleteLdapCustomer), so LDAP entries are located by name, not by a stored DN.
     */
    private static String ldapSearchAttribute = "name";

    /**
     * Object class that those same name searches are restricted to.
     */
    private static String ldapObjectClass = "extensibleObject";

    /**
     * Identity provider id written onto customers that take the LDAP path in create, i.e. those
     * given no identity provider URL.
     */
    private static Integer internalIdpId = 1;

    /**
     * Converted to a string and used as the service provider id of every external identity
     * provider created in addIDPPartnerInDB.
     */
    private static Integer defaultServiceProviderID = 1;
    
    private final ISyncLogger logger = LogManager.getLogger(getClass());

    /**
     * LDAP and storage helpers are built once per CustomerStorage instance and shared by all its
     * methods.
     */
    private final CustomerLdap customerLdap = new CustomerLdap();

    private final LdapSearch ldapSearch = new LdapSearch();

    private final IdentityProviderStorage identityProviderStorage = new IdentityProviderStorage();

    private final WebUrlSuffixStorage webUrlSuffixStorage = new WebUrlSuffixStorage();

    /**
     * Collapses features into the distinct product types they belong to, so three features of one
     * product yield a one-element set; an empty list yields an empty set, and a null list throws
     * NullPointerException in the loop.
     */
    private static Set<ProductType> getProducts(List<Feature> features) {
        Set<ProductType> products = new HashSet<ProductType>();
        for (Feature feature : features) {
            products.add(feature.getProductType());
        }
        return products;
    }
    
    /**
     * Runs the name check before any LDAP or identity-provider write, so a conflicting name leaves
     * nothing behind; partnerDn is appended to the customers container to scope the LDAP entry.
     */
    public Customer create(Customer customer, Id createdBy, String partnerDn) {

       // The lookup passes the requested parent id in both the customer-id and parent-id
       // positions, so a duplicate is searched for under that parent.
       if(customerExistsinAdminDB(customer.getName(),createdBy,customer.getParentId(),customer.getParentId()))
           throw new CoreConflictException(CoreMessageCode.CustomerNameConflict, new String[] { customer.getName() });

       Customer customerToCreate = null;
       
        // If an identity provider is given, register it as an external partner IdP.
        // Otherwise add the customer as an LDAP OU and use the internal IdP.
       
        if(!Strings.isNullOrEmpty(customer.getIdentityProvider()))
        {
            // Returns the id of an existing external provider with this URL or of a newly created
            // one; an invalid URL or one registered as internal throws before the database is
            // touched.
            Integer addedIdp = addIDPPartnerInDB(customer.getIdentityProvider());
            customerToCreate = new Customer.Builder(customer).identityProviderId(addedIdp).build();
        }
        else {
            // Add Customer as Ldap OU and get the DN for that OU
            String customerDn = addCustomerToLdap(customer, partnerDn);
           // A blank DN stops creation here, before the customer row is written, so no database
           // customer is created without a directory entry on this path.
           if(Strings.isNullOrEmpty(customerDn))
                    throw new CoreException(CoreMessageCode.UnableAddCustomerCustomerDnEmpty);
           customerToCreate = new Customer.Builder(customer).identityProviderId(internalIdpId)
                    .customerDn(customerDn).build();
        }

        // Add Customer into Customer table

        return createCustomerInAdminDB(customerToCreate, createdBy);
    }

    /**
     * Uses DataAccessor.transaction rather than executeAndClose because it makes several dependent
     * writes (customer, features, CMK properties, group, roles, permissions) on one connection;
     * the customer passed in must already carry its identity provider id and, for internal
     * customers, its DN.
     */
    private Customer createCustomerInAdminDB(Customer customer, Id createdById) {

        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        Customer createdCustomer = null;
        try {
            createdCustomer = DataAccessor.transaction(dbContext, new DaoCommand<Customer>() {
                @Override
                public Customer execute(DbContext dbContext, Connection connection)
                        throws SQLException {
                    // Same user reference stamped as both creator and modifier of the default
                    // group.
                    UserObjectRef createdBy = new UserObjectRef.Builder().id(createdById).build();
                    // Create default group
                    CustomerObjectRef defaultGroupParent = new CustomerObjectRef.Builder().id(customer.getCustomerId()).name(customer.getName()).build();
                    // The group id is generated before the customer insert so the customer row can
                    // reference the group; the group row itself is inserted later, after features
                    // are read back.
                    Group group = new Group.Builder().groupId(IdGenerator.newId())
                            .customerId(customer.getCustomerId())
                            .name(customer.getDefaultGroup().getName())
                            .createdBy(createdBy).modifiedBy(createdBy).parent(defaultGroupParent).build();
                    GroupObjectRef defaultGroup = new GroupObjectRef.Builder().id(group.getGroupId()).name(group.getName()).build();
                    // This copy, not the caller's customer, is what gets inserted, so the stored
                    // row carries the generated group reference.
                    Customer customerWithDefaultGroup = new Customer.Builder(customer)
                            .defaultGroup(defaultGroup).build();
                    // The returned addedCustomer is the base of the result and supplies the realm
                    // id for copied roles below.
                    Customer addedCustomer = CustomerDao.create(dbContext, connection,
                            customerWithDefaultGroup, createdById);
                    // Set feature enablement
                    CMKServiceProperties cmkServiceProperties = null;
                    // A null feature list skips all feature writes, and no CMK properties are
                    // created.
                    if (customer.getFeatures() != null) {
                        for (Feature feature : customer.getFeatures()) {
                            CustomerDao.setFeature(dbContext, connection,
                                    customer.getCustomerId(), feature, createdById);
                            // CMK service properties are created only for an enabled
                            // CUSTOMER_MANAGED_KEYS feature, using an empty builder; otherwise
                            // cmkServiceProperties stays null in the returned customer.
                            if (feature.getFeatureType() == FeatureType.CUSTOMER_MANAGED_KEYS
                                    && feature.isEnabled()) {
                                cmkServiceProperties = new CMKServiceProperties.Builder().build();
                                CustomerDao.createCMKServiceProperties(connection,
                                        customer.getCustomerId(), createdById, cmkServiceProperties);
                            }
                        }
                    }
                    // Get feature enablement
                    List<Feature> features = CustomerDao.getFeatures(dbContext, connection,
                            customer.getCustomerId(), createdById);
                    // Add default group
                    GroupDao.create(dbContext, connection, group);
                    // Products come from features read back with getFeatures after the writes, so
                    // the result reflects what the DAO reports as stored, not just the request.
                    Set<ProductType> products = getProducts(features);
                    // The default group reference built above overrides whatever addedCustomer
                    // carries, so callers always see the generated group id and name.
                    Customer returnedCustomer = new Customer.Builder(addedCustomer)
                            .defaultGroup(customerWithDefaultGroup.getDefaultGroup())
                            .cmkServiceProperties(cmkServiceProperties).features(features)
                            .products(products).build();
                    
                    /*
                     * When a new customer is created, copy role templates into customer roles.
                     */
                    
                    int customerType = 5; //This means that we are looking for templates with type customer
                    
                    // Templates are selected by the new customer's parent id, so the roles a
                    // customer starts with come from its parent's templates.
                    List<Role> templateRoles = RoleTemplateDao.retrieveRoles(dbContext, connection,
                            customer.getParentId(), customerType, createdById);

                    // Each template role is copied with its realm set to the new customer;
                    // permissions are read by the template's role id but attached to the id
                    // RoleDao.create returns, so the copy never points back at the template.
                    for(Role templateRole : templateRoles) {
                        Set<AccessPermission> templateAccessPermissions = PermissionTemplateDao.getAccessPermissions(dbContext, connection, templateRole.getRoleId());
                        Role roleWithRealm = new Role.Builder(templateRole).realmId(addedCustomer.getCustomerId()).build();
                        Role role = RoleDao.create(dbContext, connection, roleWithRealm, createdById);
                        for(AccessPermission permission: templateAccessPermissions) {
                            PermissionDao.create(dbContext, connection, role.getRoleId(), permission);
                        }
                    }
                    return returnedCustomer;
                }
            });
            return createdCustomer;

        } catch (CoreException ex) {
            // Logged and rethrown unchanged so callers still receive the specific CoreException
            // subtype.
            logger.error(ex, ex.getMessage());
            throw ex;
        } catch (SQLException sex) {
            logger.error(sex, sex.getMessage());
            // SQL failures leave this method only as DataAccessException; the same wrapping
            // pattern repeats in every database method below.
            throw new DataAccessException(sex);
        }
    }

    /**
     * Convenience overload that never asks for CMK certificate passwords.
     */
    public Customer retrieveByCustomerId(Id customerId, Id authUserId) {
        return retrieveByCustomerId(customerId, authUserId, false);
    }

    /**
     * Returns null when the DAO finds no row; otherwise the customer is enriched with features,
     * the derived product set and CMK service properties, all read on the same connection.
     */
    public Customer retrieveByCustomerId(Id customerId, Id authUserId,
            Boolean includeCmkCertPasswords) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        Customer retrievedCustomer = null;
        try {
            retrievedCustomer = DataAccessor.executeAndClose(dbContext, new DaoCommand<Customer>() {
                @Override
                public Customer execute(DbContext dbContext, Connection connection)
                        throws SQLException {
                    Customer retrievedCustomer = CustomerDao.retrieveByCustomerId(dbContext,
                            connection, customerId, authUserId);
                    if (retrievedCustomer == null)
                        return null;
                    List<Feature> features = CustomerDao.getFeatures(dbContext, connection,
                            customerId, authUserId);
                    Set<ProductType> products = getProducts(features);
                    
                    // The password flag is passed through unchanged; the two-argument overload
                    // always sends false.
                    CMKServiceProperties cmkServiceProperties = CustomerDao.retrieveCMKServiceProperties(connection,
                            customerId, authUserId, includeCmkCertPasswords);
                    Customer returnedCustomer = new Customer.Builder(retrievedCustomer).features(
                            features).products(products).cmkServiceProperties(cmkServiceProperties).build();
                    return returnedCustomer;
                }
            });
            return retrievedCustomer;
        } catch (ObjectNotFoundException onfe) {
            // Handled ahead of the CoreException branch so a not-found result propagates without
            // an error log entry.
            throw onfe;
        } catch (CoreException ex) {
            logger.error(ex, ex.getMessage());
            throw ex;
        } catch (SQLException sex) {
            logger.error(sex, sex.getMessage());
            throw new DataAccessException(sex);
        }
    }

    /**
     * Single read returning the DAO's list of customers for the given feature type; no features or
     * products are attached here.
     */
    public List<Customer> retrieveByEnabledFeature(FeatureType feature) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        List<Customer> retrievedCustomers = null;
        try {
            retrievedCustomers = DataAccessor.executeAndClose(dbContext,
                    new DaoCommand<List<Customer>>() {
                        @Override
                        public List<Customer> execute(DbContext dbContext, Connection connection)
                                throws SQLException {
                            return CustomerDao.retrieveByEnabledFeature(dbContext, connection,
                                    feature);
                        }
                    });
            return retrievedCustomers;
        } catch (CoreException ex) {
            logger.error(ex, ex.getMessage());
            throw ex;
        } catch (SQLException sex) {
            logger.error(sex, sex.getMessage());
            throw new DataAccessException(sex);
        }
    }

    /**
     * The existing record supplies the old name, parent id and stored DN; the name check, LDAP
     * rename and database update run in that order.
     */
    public Customer update(Customer customer, final Id modifiedBy, String partnerDn) {
        
        Customer existingCustomerInfo = retrieveByCustomerId(customer.getCustomerId(), modifiedBy);
        
        boolean bNameChanged = false;
        // A rename counts only when the new name is non-null, non-empty and differs ignoring case;
        // e.g. "Acme" to "ACME" skips the conflict check and LDAP rename, but the new spelling
        // still reaches updateInAdminDB.
        if(null != customer.getName() && !StringUtils.equalsIgnoreCase(customer.getName(),
                existingCustomerInfo.getName()))
        {
            if(!customer.getName().isEmpty())
                bNameChanged = true;
        }        
        // if name is modified, validate the name in Admin DB
        if(bNameChanged && customerExistsinAdminDB(customer.getName(),modifiedBy,
                customer.getCustomerId(),existingCustomerInfo.getParentId()))
            throw new CoreConflictException(CoreMessageCode.CustomerNameConflict, new String[] { customer.getName() });
        // The provider is looked up by the customer id as realm id; only internal-provider
        // customers have an LDAP entry to rename, since create registers external ones without
        // LDAP.
        AuthenticationProvider authProvider = identityProviderStorage.retrieveByRealmId(customer.getCustomerId());
        if(authProvider.isInternalIdentityProvider()) {
            if(bNameChanged)
            {
                // Rename the customer entry in the directory
                updateInLdap(customer, existingCustomerInfo.getCustomerDn(), partnerDn);
            }
        }
        // Runs after any LDAP rename, so if this database update fails the directory entry already
        // carries the new name.
        Customer updatedCustomer = updateInAdminDB(customer,modifiedBy);
        return updatedCustomer;
    }

    /**
     * Renames the directory entry at the stored DN; a blank stored DN is rejected because there is
     * nothing to rename.
     */
    private void updateInLdap(Customer customer, String existingcustomerdn, String partnerDn) {

        if(Strings.isNullOrEmpty(existingcustomerdn)) {
            throw new CoreException(CoreMessageCode.LdapUnableUpdateCustomer,
                    new String[] { "CustomerDn in the customer table is empty" });
        }
        
        try {
            // Searches for the new name under the partner's container to detect a clash before
            // renaming.
            String customerdn = ldapSearch.search(CustomerLdap.getCustomersContainer() + partnerDn,
                    ldapSearchAttribute, customer.getName(), ldapObjectClass);
            // A match at a different DN means another entry already has the new name; a match at
            // the same DN is not a conflict.
            if (customerdn != null && !StringUtils.equals(customerdn, existingcustomerdn)) {
                throw new CoreConflictException(CoreMessageCode.LdapUnableUpdateCustomer,
                        new String[] { "Customer with name, " + customer.getName()
                                + ", already exists in LDAP" });
            }
            // Only renames when no entry has the new name; when the search returns the existing DN
            // the entry already has it and nothing is written.
            if (customerdn == null) {
                customerLdap.update(customer.getName(), existingcustomerdn);
            }
        } catch (NamingException ne) {
            logger.error(ne, ne.getMessage());
            // NamingException is logged and converted to CoreException carrying its explanation
            // text.
            throw new CoreException(CoreMessageCode.LdapUnableUpdateCustomer,
                    new String[] { ne.getExplanation() });
        }        
    }

    /**
     * Unlike creation, runs through executeAndClose; a null feature list leaves features
     * unchanged, and the result carries features and products re-read afterwards but no CMK
     * properties.
     */
    private Customer updateInAdminDB(Customer customer, final Id modifiedBy) {

        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        Customer updatedCustomer = null;
        try {
            updatedCustomer = DataAccessor.executeAndClose(dbContext, new DaoCommand<Customer>() {
                @Override
                public Customer execute(DbContext dbContext, Connection connection)
                        throws SQLException {

                    Customer updatedCustomer = CustomerDao.update(dbContext, connection, customer,
                            modifiedBy);
                    // Set feature enablement
                    if (customer.getFeatures() != null) {
                        for (Feature feature : customer.getFeatures()) {
                            CustomerDao.setFeature(dbContext, connection,
                                    customer.getCustomerId(), feature, modifiedBy);
                        }
                    }
                    // Get feature enablement
                    List<Feature> features = CustomerDao.getFeatures(dbContext, connection,
                            customer.getCustomerId(), modifiedBy);
                    Set<ProductType> products = getProducts(features);
                    Customer returnedCustomer = new Customer.Builder(updatedCustomer).features(
                            features).products(products).build();
                    return returnedCustomer;
                }
            });
            return updatedCustomer;

        } catch (CoreException ex) {
            logger.error(ex, ex.getMessage());
            throw ex;
        } catch (SQLException sex) {
            logger.error(sex, sex.getMessage());
            throw new DataAccessException(sex);
        }
    }

    /**
     * Deleting a missing customer is a no-op: both a null result and ObjectNotFoundException from
     * the lookup end in a silent return.
     */
    public void delete(Id customerId, Id authUserId, String partnerName) {

        Customer existingCustomerinfo = null;
        
        try{
            existingCustomerinfo = retrieveByCustomerId(customerId, authUserId);
        }
        catch(ObjectNotFoundException e){
            existingCustomerinfo = null;
        }
        if(existingCustomerinfo == null)
            return; //If a customer doesn't exist for the entered customer id, deletion is successful, so return
        
        // Only the first product of the set is checked and SP customers are rejected; an empty
        // product set makes next() throw NoSuchElementException.
        ProductType productType = existingCustomerinfo.getProducts().iterator().next();
        if(productType.equals(ProductType.SP))
            throw new NotImplementedException(CoreMessageCode.NotImplemented);
        /*
         * If the customer's identity provider is internal, the customer is also
         * removed from LDAP after the database delete.
         */
        AuthenticationProvider retrievedOAuthProvider = identityProviderStorage.retrieveByRealmId(existingCustomerinfo
                .getCustomerId());
       
        // The provider is fetched before this database delete; LDAP cleanup runs only afterwards
        // and only for internal-provider customers.
        deleteCustomerInAdminDB(customerId,authUserId);

        if (retrievedOAuthProvider.isInternalIdentityProvider()) {
            deleteLdapCustomer(existingCustomerinfo.getName(), partnerName);
        }
    }

    /**
     * Finds the entry by name under the container plus partner name rather than by a stored DN; no
     * match means nothing is deleted.
     */
    private void deleteLdapCustomer(String customerName, String partnerName) {
        try {
            String customerdn = ldapSearch.search(CustomerLdap.getCustomersContainer() + partnerName,
                    ldapSearchAttribute, customerName, ldapObjectClass);
            if (customerdn != null) {
                customerLdap.delete(customerdn);
            }
        } catch (NamingException ne) {
            // LDAP cleanup failures are only logged
            logger.error(ne, ne.getMessage());
        }
    }

    /**
     * The DAO's returned customer is discarded; only failures are reported to the caller.
     */
    private void deleteCustomerInAdminDB(final Id customerId, final Id authUserId) {

        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        try {
            DataAccessor.executeAndClose(dbContext, new DaoCommand<Customer>() {
                @Override
                public Customer execute(DbContext dbContext, Connection connection)
                        throws SQLException {
                    return CustomerDao.delete(dbContext, connection, customerId, authUserId);
                }
            });
        } catch (CoreException ex) {
            logger.error(ex, ex.getMessage());
            throw ex;
        } catch (SQLException sex) {
            logger.error(sex, sex.getMessage());
            throw new DataAccessException(sex);
        }

    }

    /**
     * Name lookup scoped by customer and parent ids; unlike retrieveByCustomerId, the result
     * carries features and products but no CMK properties, and features are read using the found
     * customer's own id.
     */
    public Customer retrieveByCustomerName(final String name, final Id authUserId,
            final Id customerId, final Id parentId) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        Customer retrievedCustomer = null;
        try {
            retrievedCustomer = DataAccessor.executeAndClose(dbContext, new DaoCommand<Customer>() {
                @Override
                public Customer execute(DbContext dbContext, Connection connection)
                        throws SQLException {
                    Customer retrievedCustomer = CustomerDao.retrieveByCustomerName(dbContext,
                            connection, name, authUserId, customerId, parentId);
                    if (retrievedCustomer == null)
                        return null;
                    List<Feature> features = CustomerDao.getFeatures(dbContext, connection,
                            retrievedCustomer.getCustomerId(), authUserId);
                    Set<ProductType> products = getProducts(features);
                    Customer returnedCustomer = new Customer.Builder(retrievedCustomer).features(
                            features).products(products).build();
                    return returnedCustomer;
                }
            });
            return retrievedCustomer;
        } catch (CoreException ex) {
            logger.error(ex, ex.getMessage());
            throw ex;
        } catch (SQLException sex) {
            logger.error(sex, sex.getMessage());
            throw new DataAccessException(sex);
        }
    }

    /**
     * Features are resolved from a user id rather than a customer id; the DAO result is returned
     * as is.
     */
    public List<Feature> retrieveCustomerFeaturesByUserId(final Id userId) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        List<Feature> retrievedFeatures = null;
        try {
            retrievedFeatures = DataAccessor.executeAndClose(dbContext,
                    new DaoCommand<List<Feature>>() {
                        @Override
                        public List<Feature> execute(DbContext dbContext, Connection connection)
                                throws SQLException {
                            return CustomerDao.getFeaturesByUserId(dbContext, connection, userId);
                        }
                    });
        } catch (CoreException ex) {
            logger.error(ex, ex.getMessage());
            throw ex;
        } catch (SQLException sex) {
            logger.error(sex, sex.getMessage());
            throw new DataAccessException(sex);
        }
        return retrievedFeatures;
    }

    /**
     * Plain feature read for one customer, without the product derivation the retrieve methods
     * add.
     */
    public List<Feature> retrieveCustomerFeatures(final Id customerId, final Id authUserId) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        List<Feature> retrievedFeatures = null;
        try {
            retrievedFeatures = DataAccessor.executeAndClose(dbContext,
                    new DaoCommand<List<Feature>>() {
                        @Override
                        public List<Feature> execute(DbContext dbContext, Connection connection)
                                throws SQLException {
                            return CustomerDao.getFeatures(dbContext, connection, customerId,
                                    authUserId);
                        }
                    });
        } catch (CoreException ex) {
            logger.error(ex, ex.getMessage());
            throw ex;
        } catch (SQLException sex) {
            logger.error(sex, sex.getMessage());
            throw new DataAccessException(sex);
        }
        return retrievedFeatures;
    }

    /**
     * True when retrieveByCustomerName finds any customer; create and update use it to raise
     * CustomerNameConflict.
     */
    private boolean customerExistsinAdminDB(String name, Id authUserId, Id customerId, Id parentId) {
        if(null != retrieveByCustomerName(name, authUserId, customerId, parentId))
            return true;
        return false;
    }

    /**
     * Single DAO search with the caller's query parameters; the result is returned without
     * features or products attached.
     */
    public List<Customer> search(final CustomerQueryParams queryParams, Id authUserId, final Id parentId) {

        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        List<Customer> customers = null;
        try {
            customers = DataAccessor.executeAndClose(dbContext, new DaoCommand<List<Customer>>() {
                @Override
                public List<Customer> execute(DbContext dbContext, Connection connection)
                        throws SQLException {
                    return CustomerDao.search(dbContext, connection, queryParams, authUserId, parentId);
                }
            });
        } catch (CoreException ex) {
            logger.error(ex, ex.getMessage());
            throw ex;
        } catch (SQLException sex) {
            logger.error(sex, sex.getMessage());
            throw new DataAccessException(sex);
        }

        return customers;
    }
    
    /**
     * Validates the URL first and throws UnableAddCustomerInvalidPartnerID when validation fails;
     * a valid URL already registered as external is reused, one registered as internal is
     * rejected, and otherwise a new external provider is created.
     */
    private Integer addIDPPartnerInDB(String idpurl) {
       
        IDPValidator idpValidator = new IDPValidator();
        
        if(idpValidator.isValid(idpurl)) {
                        // Create an identity provider for this partner and add to DB
            IdentityProviderStorage identityProviderStorage = new IdentityProviderStorage();

            // Built before the existence check but only stored when no provider with this URL
            // exists.
            IdentityProvider identityProviderToCreate = new IdentityProvider.Builder()
                    .providerUrl(idpurl)
                    .serviceProviderId(Integer.toString(defaultServiceProviderID)).internalIdentityProvider(false)
                    .build();

            IdentityProvider identityProvider = retrieveIdpIfExists(idpurl);
            if (identityProvider != null) {
                if (identityProvider.isInternalIdentityProvider()) {
                    throw new CoreException(CoreMessageCode.UnableAddExternalCustomerWithInternalPartnerID,
                            new String[] { idpurl });
                } else {
                    // Reuse means several customers can share one external provider record for the
                    // same URL.
                    return Integer.valueOf(identityProvider.getIdentityProviderId());
                }

            }

            identityProvider = identityProviderStorage.create(identityProviderToCreate);

            return Integer.valueOf(identityProvider.getIdentityProviderId());
        }
        else
          throw new CoreException(CoreMessageCode.UnableAddCustomerInvalidPartnerID,
                  new String[] { "Invalid Partnerid. Partnerid should be configured in SP before adding the customer." });        
    }
    
    /**
     * Treats both a null result and ObjectNotFoundException as "not registered", so callers only
     * need a null check.
     */
    private IdentityProvider retrieveIdpIfExists(String idpurl) {
        IdentityProviderStorage identityProviderStorage = new IdentityProviderStorage();
        try {
            IdentityProvider identityProvider = identityProviderStorage
                    .retrieveByIdentityProviderUrl(idpurl);
            if (identityProvider == null) {
                return null;
            }
            return identityProvider;
        } catch (ObjectNotFoundException e) {
            /*
             * A missing IdP is not an error here; this lookup only checks whether it exists.
             */
            return null;
        }
    }

    /**
     * When an entry with the customer's name already exists under the partner's container its DN
     * is returned and nothing is created, so create links to the existing entry instead of
     * failing.
     */
    private String addCustomerToLdap(Customer customer, String partnerDn) {

        String customerDn = null;
        try {
            customerDn = ldapSearch.search(CustomerLdap.getCustomersContainer() + partnerDn,
                    ldapSearchAttribute, customer.getName(), ldapObjectClass);
            if (customerDn == null) {
                customerDn = customerLdap.create(customer, partnerDn);
            }
            return customerDn;
        } catch (NamingException ne) {
            // Unlike the update path, the NamingException is converted without being logged here.
            throw new CoreException(CoreMessageCode.LdapUnableAddCustomer, new String[] { ne
                    .getExplanation() });
        }
    }

    /**
     * Single DAO read of the organization for a realm; not-found propagates unlogged like in
     * retrieveByCustomerId.
     */
    public Organization retrieveOrganizationByRealmId(final Id realmId, final Id authUserId) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        Organization retrievedOrganization = null;
        try {
            retrievedOrganization = DataAccessor.executeAndClose(dbContext, new DaoCommand<Organization>() {
                @Override
                public Organization execute(DbContext dbContext, Connection connection)
                        throws SQLException {
                    Organization retrievedOrganization = CustomerDao.retrieveOrganizationByRealmId(dbContext,
                            connection, realmId, authUserId);
                    return retrievedOrganization;
                }
            });
            return retrievedOrganization;
        } catch (ObjectNotFoundException onfe) {
            throw onfe;
        } catch (CoreException ex) {
            logger.error(ex, ex.getMessage());
            throw ex;
        } catch (SQLException sex) {
            logger.error(sex, sex.getMessage());
            throw new DataAccessException(sex);
        }
    }
    
    /**
     * Loads the customer's schedules and all their items in two queries, then groups items by
     * schedule id; e.g. schedules A and B with items a1(A), a2(A), b1(B) give A [a1, a2] and B
     * [b1].
     */
    public ScheduleList retrieveSchedulesByCustomerId(final Id customerId, final Id authUserId) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        List<Schedule> schedules = null;
        try {
            schedules = DataAccessor.executeAndClose(dbContext, new DaoCommand<List<Schedule>>() {
                @Override
                public List<Schedule> execute(DbContext dbContext, Connection connection)
                        throws SQLException, IllegalStateException {
                    // A null schedule list ends the command early and becomes an empty
                    // ScheduleList below.
                    List<Schedule> retrievedSchedules = CustomerDao.retrieveSchedulesByUserId(dbContext,
                            connection, customerId, authUserId);
                    if(retrievedSchedules == null){
                        return null;
                    } 
                    List<ScheduleItem> retrievedScheduleItems = CustomerDao
                            .retrieveScheduleItemsByUserId(dbContext, connection, customerId, authUserId);
                    List<Schedule> scheduleWithScheduleItems = new ArrayList<Schedule>();
                    for (Schedule builtSchedule : retrievedSchedules){
                        List<ScheduleItem> scheduleItemsForCurrentSchedule = new ArrayList<ScheduleItem>();
                        // Each schedule scans the whole item list, so cost grows with schedules
                        // times items.
                        for (ScheduleItem builtScheduleItem : retrievedScheduleItems){
                            if (builtScheduleItem.getScheduleId().equals(
                                    builtSchedule.getScheduleId())){
                                scheduleItemsForCurrentSchedule.add(builtScheduleItem);
                            }
                        }
                        // A schedule with no matching items fails the whole call with
                        // IllegalStateException, which is logged and rethrown below rather than
                        // returning partial results.
                        if (scheduleItemsForCurrentSchedule.size() == 0){
                            throw new IllegalStateException("No Schedule Items for Schedule");
                        }
                        scheduleWithScheduleItems.add(constructScheduleWithScheduleItems(builtSchedule,
                                scheduleItemsForCurrentSchedule));
                    }
                    return scheduleWithScheduleItems;
                }
            });
        } catch (ObjectNotFoundException onfe) {
            throw onfe;
        } catch (CoreException ex) {
            logger.error(ex, ex.getMessage());
            throw ex;
        } catch (SQLException sex) {
            logger.error(sex, sex.getMessage());
            throw new DataAccessException(sex);
        }
        catch (IllegalStateException ise) {
            logger.error(ise, ise.getMessage());
            throw ise;
        }

        ScheduleList returnScheduleList;
                
        // Callers always receive a ScheduleList with a non-null entries list, even when the DAO
        // returned null.
        if(schedules == null) {
            returnScheduleList = new ScheduleList.Builder().entries(new ArrayList<Schedule>()).build();
        }
        else {         
            returnScheduleList = new ScheduleList.Builder().entries(schedules).build();
        }

        return returnScheduleList;
    }
    
    /**
     * Rebuilds the schedule with its items attached, copying id, name, description, dates and
     * creator/modifier; any other Schedule field is not carried into the copy.
     */
    private Schedule constructScheduleWithScheduleItems(Schedule schedule, List<ScheduleItem> scheduleItems) {
        return new Schedule.Builder().scheduleItems(scheduleItems)
                .scheduleId(schedule.getScheduleId()).name(schedule.getName()).description(schedule.getDescription())
                .createdDate(schedule.getCreatedDate()).modifiedDate(
                        schedule.getModifiedDate()).createdBy(schedule.getCreatedBy()).modifiedBy(
                        schedule.getModifiedBy()).build();
    }
    
    /**
     * Unboxes the DAO's Boolean, so the DAO result must not be null.
     */
    public boolean doesCustomerExist(final Id customerId) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        try {
            return DataAccessor.executeAndClose(dbContext, new DaoCommand<Boolean>() {
                @Override
                public Boolean execute(DbContext dbContext, Connection connection)
                        throws SQLException {
                    return CustomerDao.doesCustomerExist(dbContext, connection, customerId);
                }
            }).booleanValue();

        } catch (CoreException ex) {
            logger.error(ex, ex.getMessage());
            throw ex;
        } catch (SQLException sex) {
            logger.error(sex, sex.getMessage());
            throw new DataAccessException(sex);
        }
    }
    
    /**
     * Stores CMK properties for an existing customer outside of creation and returns the DAO's
     * result.
     */
    public CMKServiceProperties createCmKProperties(final Id customerId, final Id authUserId, final CMKServiceProperties props ) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        try {
            return DataAccessor.executeAndClose(dbContext, new DaoCommand<CMKServiceProperties>() {
                @Override
                public CMKServiceProperties execute(DbContext dbContext, Connection connection)
                        throws SQLException {
                    return CustomerDao.createCMKServiceProperties(connection, customerId, authUserId, props);
                }
            });
        } catch (CoreException ex) {
            logger.error(ex, ex.getMessage());
            throw ex;
        } catch (SQLException sex) {
            logger.error(sex, sex.getMessage());
            throw new DataAccessException(sex);
        }
    }

    /**
     * Updates a customer's CMK properties in a single DAO call and returns the DAO's result.
     */
    public CMKServiceProperties updateCmKProperties(final Id customerId, final Id authUserId, final CMKServiceProperties props) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        try {
            return DataAccessor.executeAndClose(dbContext, new DaoCommand<CMKServiceProperties>() {
                @Override
                public CMKServiceProperties execute(DbContext dbContext, Connection connection)
                        throws SQLException {
                    return CustomerDao.updateCMKServiceProperties(connection, customerId, authUserId, props);
                }
            });
        } catch (CoreException ex) {
            logger.error(ex, ex.getMessage());
            throw ex;
        } catch (SQLException sex) {
            logger.error(sex, sex.getMessage());
            throw new DataAccessException(sex);
        }
    }

    /**
     * The flag is passed straight to the DAO, as retrieveByCustomerId does with
     * includeCmkCertPasswords.
     */
    public CMKServiceProperties retrieveCmKProperties(final Id customerId, final Id authUserId, final Boolean includeRealPasswords) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        try {
            return DataAccessor.executeAndClose(dbContext, new DaoCommand<CMKServiceProperties>() {
                @Override
                public CMKServiceProperties execute(DbContext dbContext, Connection connection)
                        throws SQLException {
                    return CustomerDao.retrieveCMKServiceProperties(connection, customerId,
                            authUserId, includeRealPasswords);
                }
            });
        } catch (CoreException ex) {
            logger.error(ex, ex.getMessage());
            throw ex;
        } catch (SQLException sex) {
            logger.error(sex, sex.getMessage());
            throw new DataAccessException(sex);
        }
    }

    /**
     * Returns the DAO's user-limit verdict for the customer, unboxed like doesCustomerExist, so a
     * null DAO result would throw.
     */
    public boolean isUserLimitExceed(final Id customerId, final Id authUserId) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();
        try {
            return DataAccessor.executeAndClose(dbContext, new DaoCommand<Boolean>() {
                @Override
                public Boolean execute(DbContext dbContext, Connection connection)
                        throws SQLException {
                    return CustomerDao.isUserLimitExceed(dbContext, connection, customerId, authUserId);
                }
            }).booleanValue();
        } catch (CoreException ex) {
            logger.error(ex, ex.getMessage());
            throw ex;
        } catch (SQLException sex) {
            logger.error(sex, sex.getMessage());
            throw new DataAccessException(sex);
        }
    }
}
