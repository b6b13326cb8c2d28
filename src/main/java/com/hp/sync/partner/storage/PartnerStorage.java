/*
 * Partner service that combines database access through PartnerDao with directory access through
 * PartnerLdap and LdapSearch. Each database method builds a fresh admin DbContext and runs one
 * DaoCommand through DataAccessor: a transaction for search, executeAndClose everywhere else. It
 * logs and rethrows CoreException, wraps SQLException in DataAccessException, and lets
 * ObjectNotFoundException pass without logging. Create and update work on LDAP first and then on
 * the database, so the DN is known and checked before any row is written. Several reads call
 * PartnerDao.addEncryption before they fetch.
 */
package com.hp.sync.partner.storage;

import com.google.common.base.Strings;
import com.hp.cmx.model.metadata.Id;
import com.hp.sync.admin.storage.AdminDbContextBuilder;
import com.hp.sync.common.db.DaoCommand;
import com.hp.sync.common.db.DataAccessor;
import com.hp.sync.common.db.DbContext;
import com.hp.sync.common.model.Partner;
import com.hp.sync.exceptions.CoreConflictException;
import com.hp.sync.exceptions.CoreException;
import com.hp.sync.exceptions.CoreMessageCode;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.exceptions.ObjectNotFoundException;
import com.hp.sync.ldap.storage.LdapSearch;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;
import com.hp.sync.partner.dataaccess.PartnerDao;
import com.hp.sync.partner.dataaccess.PartnerLdap;
import com.hp.sync.partner.search.PartnerQueryParams;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import javax.naming.NamingException;

import org.apache.commons.lang.StringUtils;

public class PartnerStorage {
    private final ISyncLogger logger = LogManager.getLogger(getClass());
    private final LdapSearch ldapSearch = new LdapSearch();
    /**
     * Together with ldapObjectClass, this matches the name attribute and extensibleObject class
     * that PartnerLdap.create writes, so lookups find entries it made.
     */
    private static String ldapSearchAttribute = "name";
    private static String ldapObjectClass = "extensibleObject";
    private final PartnerLdap partnerLdap = new PartnerLdap();

    /**
     * Unlike the other reads, this runs addEncryption and the search in one transaction.
     */
    public List<Partner> search(final PartnerQueryParams queryParams, final Id authUserId) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();

        List<Partner> partners = null;

        try {
            partners = DataAccessor.transaction(dbContext, new DaoCommand<List<Partner>>() {
                @Override
                public List<Partner> execute(DbContext dbContext, Connection connection) throws SQLException {
                    PartnerDao.addEncryption(dbContext, connection, queryParams.getRealm());
                    return PartnerDao.search(dbContext, connection, queryParams, authUserId);
                }
            });
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }

        return partners;
    }

    public Partner addEncryption(final Id partnerId) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();

        Partner partner = null;

        try {
            partner = DataAccessor.executeAndClose(dbContext, new DaoCommand<Partner>() {
                @Override
                public Partner execute(DbContext dbContext, Connection connection) throws SQLException {
                    return PartnerDao.addEncryption(dbContext, connection, partnerId);
                }
            });
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }

        return partner;
    }

    public List<Id> getPartnerIds() {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();

        List<Id> partnerIds = null;

        try {
            partnerIds = DataAccessor.executeAndClose(dbContext, new DaoCommand<List<Id>>() {
                @Override
                public List<Id> execute(DbContext dbContext, Connection connection) throws SQLException {
                    return PartnerDao.getPartnerIds(dbContext, connection);
                }
            });
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }

        return partnerIds;
    }

    /**
     * addEncryption runs for this id on the same connection just before the read, so the returned
     * partner reflects it.
     */
    public Partner retrieveByPartnerId(final Id partnerId, final Id authUserId) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();

        Partner retrievedPartner = null;

        try {
            retrievedPartner = DataAccessor.executeAndClose(dbContext, new DaoCommand<Partner>() {
                @Override
                public Partner execute(DbContext dbContext, Connection connection) throws SQLException {
                    PartnerDao.addEncryption(dbContext, connection, partnerId);
                    return PartnerDao.retrieveByPartnerId(dbContext, connection, partnerId, authUserId);
                }
            });
        } catch (ObjectNotFoundException e) {
            throw e;
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }

        return retrievedPartner;
    }

    public Partner retrieveParentIdForDepth(final Id partnerId) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();

        Partner retrievedPartner = null;

        try {
            retrievedPartner = DataAccessor.executeAndClose(dbContext, new DaoCommand<Partner>() {
                @Override
                public Partner execute(DbContext dbContext, Connection connection) throws SQLException {
                    return PartnerDao.retrieveParentIdForDepth(dbContext, connection, partnerId);
                }
            });
        } catch (ObjectNotFoundException e) {
            throw e;
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }

        return retrievedPartner;
    }

    public String retrievePartnerNameByCustomerId(final Id customerId) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();

        String retrievedPartnerName = null;

        try {
            retrievedPartnerName = DataAccessor.executeAndClose(dbContext, new DaoCommand<String>() {
                @Override
                public String execute(DbContext dbContext, Connection connection) throws SQLException {
                    return PartnerDao.retrievePartnerNameByCustomerId(dbContext, connection, customerId);
                }
            });
        } catch (ObjectNotFoundException e) {
            throw e;
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }

        return retrievedPartnerName;
    }

    /**
     * Order matters: the LDAP entry is found or created first, its DN is checked, and only then is
     * the database row inserted with that DN.
     */
    public Partner createSubPartner(final Partner subPartner, final Partner parentPartner, final Id authUserId) {
        String partnerDn = addPartnerToLdap(subPartner, parentPartner);

        // Refuses to write a database row without a directory DN.
        if (Strings.isNullOrEmpty(partnerDn)) {
            throw new CoreException(CoreMessageCode.UnableAddPartnerPartnerDnEmpty);
        }

        // A copy of the incoming partner with the directory DN added; the caller's object is left
        // as it was.
        final Partner subPartnerInfo = new Partner.Builder(subPartner).partnerDn(partnerDn).build();
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();

        Partner retrievedPartner = null;

        try {
            retrievedPartner = DataAccessor.executeAndClose(dbContext, new DaoCommand<Partner>() {
                @Override
                public Partner execute(DbContext dbContext, Connection connection) throws SQLException {
                    Partner returnedPartner = PartnerDao.createSubPartner(connection, subPartnerInfo, authUserId);
                    PartnerDao.addEncryption(dbContext, connection, returnedPartner.getPartnerId());
                    // Calls this class's own retrieveByPartnerId, which builds its own DbContext
                    // instead of using this connection, and which runs addEncryption a second
                    // time.
                    return retrieveByPartnerId(returnedPartner.getPartnerId(), authUserId);
                }
            });
        } catch (ObjectNotFoundException e) {
            throw e;
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }

        return retrievedPartner;
    }

    public Partner updatePartner(final Partner subPartner, final String parentPartnerDn, final String partnerDn,
            final Id authUserId) {
        // A name conflict or directory error throws here, before any database change is attempted.
        updateInLdap(subPartner.getName(), partnerDn, parentPartnerDn);

        DbContext dbContext = AdminDbContextBuilder.buildDbContext();

        Partner retrievedPartner = null;

        try {
            retrievedPartner = DataAccessor.executeAndClose(dbContext, new DaoCommand<Partner>() {
                @Override
                public Partner execute(DbContext dbContext, Connection connection) throws SQLException {
                    return PartnerDao.update(connection, subPartner, authUserId);
                }
            });
        } catch (ObjectNotFoundException e) {
            throw e;
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }

        return retrievedPartner;
    }

    /**
     * Looks for an entry with this name under the parent's ou=partners container. An existing DN
     * is reused, so creating the same name twice under one parent does not add a second directory
     * entry.
     */
    private String addPartnerToLdap(Partner partner, Partner parentPartner) {
        String partnerDn;

        try {
            partnerDn = ldapSearch.search(PartnerLdap.getPartnersContainer() + parentPartner.getPartnerDn(),
                    ldapSearchAttribute, partner.getName(), ldapObjectClass);

            if (partnerDn == null) {
                partnerDn = partnerLdap.create(partner.getName(), parentPartner);
            }
        } catch (NamingException e) {
            // Only the NamingException's explanation is passed on, inside a CoreException.
            throw new CoreException(CoreMessageCode.LdapUnableAddPartner, new String[]{e.getExplanation()});
        }

        return partnerDn;
    }

    /**
     * Three outcomes: the name is found on a different DN, which is a conflict; it is found on
     * existingPartnerDn, so the name is already set and nothing changes; or it is not found, so
     * the entry is renamed.
     */
    private void updateInLdap(String newSubPartnerName, String existingPartnerDn,
            String parentPartnerDn) {
        if (Strings.isNullOrEmpty(existingPartnerDn)) {
            throw new CoreException(CoreMessageCode.LdapUnableUpdatePartner,
                    new String[]{"PartnerDn in the partner table is empty"});
        }

        try {
            String partnerDn = ldapSearch.search(PartnerLdap.getPartnersContainer()
                            + parentPartnerDn, ldapSearchAttribute, newSubPartnerName, ldapObjectClass);

            // Example: renaming to "Acme" when "Acme" is found at o=Y but existingPartnerDn is o=X
            // throws a conflict, and the LDAP entry is left untouched.
            if (partnerDn != null && !StringUtils.equals(partnerDn, existingPartnerDn)) {
                throw new CoreConflictException(CoreMessageCode.LdapUnableUpdatePartner,
                        new String[]{"Customer with name, " + newSubPartnerName + ", already exists in LDAP"});
            }

            if (partnerDn == null) {
                partnerLdap.update(newSubPartnerName, existingPartnerDn);
            }
        } catch (NamingException e) {
            logger.error(e, e.getMessage());
            throw new CoreException(CoreMessageCode.LdapUnableUpdatePartner, new String[]{e.getExplanation()});
        }
    }

    public String retrievePartnerDnByCustomerId(final Id customerId) {
        DbContext dbContext = AdminDbContextBuilder.buildDbContext();

        String retrievedPartnerDn = null;

        try {
            retrievedPartnerDn = DataAccessor.executeAndClose(dbContext, new DaoCommand<String>() {
                @Override
                public String execute(DbContext dbContext, Connection connection) throws SQLException {
                    return PartnerDao.retrievePartnerDnByCustomerId(dbContext, connection, customerId);
                }
            });
        } catch (ObjectNotFoundException e) {
            throw e;
        } catch (CoreException e) {
            logger.error(e, e.getMessage());
            throw e;
        } catch (SQLException e) {
            logger.error(e, e.getMessage());
            throw new DataAccessException(e);
        }

        return retrievedPartnerDn;
    }
}
