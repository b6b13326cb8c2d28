package com.hp.sync.auditing.db;

import com.hp.sync.common.db.DbContext;
import com.hp.sync.configuration.Configuration;

/**
 * This class is responsible for creating a db context to be used by the SQL layer when interacting with the Auditing database.
 * 
 */
public final class AuditingDbContextBuilder {
	
	private static final String AUDIT_DB_HOST = "audit.dbhost";
	private static final String AUDIT_DB_PORT = "audit.dbport";
	private static final String AUDIT_DB_NAME = "audit.dbname";
	private static final String AUDIT_DB_SCHEMA = "audit.dbschema";
	private static final String ADMIN_DB_USER = "admin.dbuser";
	private static final String ADMIN_DB_PASSWD = "admin.dbpasswd";	 

	private AuditingDbContextBuilder() {
		// Hides default (public) constructor.
	}
	
    /** 
     * Default implementation. Retrieves properties from the configuration.
     * @return dbContext
     */

	public static DbContext buildDbContext() {
		// Arguments are positional and mostly Strings, so their order must match the DbContext
		// constructor exactly. The login uses the admin.* user and password, not audit.* keys, and
		// only the password is read through the MEK-encrypted accessor.
		return new DbContext(	Configuration.getStringProperty(AUDIT_DB_HOST),
								Configuration.getIntProperty(AUDIT_DB_PORT),
								Configuration.getStringProperty(AUDIT_DB_NAME),
								Configuration.getStringProperty(AUDIT_DB_SCHEMA),
								Configuration.getStringProperty(ADMIN_DB_USER),
								Configuration.getMEKEncryptedStringProperty(ADMIN_DB_PASSWD));
	}

}
