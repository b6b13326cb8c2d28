/*
 * Builds a DbContext for the admin database from six admin.* configuration properties and reads
 * them again on every call. The password comes through the MEK-encrypted property getter instead
 * of the plain string one.
 */
package com.hp.sync.admin.storage;

import com.hp.sync.common.db.DbContext;
import com.hp.sync.configuration.Configuration;

public final class AdminDbContextBuilder {

    private static final String ADMIN_DB_HOST = "admin.dbhost";
    private static final String ADMIN_DB_PORT = "admin.dbport";
    private static final String ADMIN_DB_NAME = "admin.dbname";
    private static final String ADMIN_DB_SCHEMA = "admin.dbschema";
    private static final String ADMIN_DB_USER = "admin.dbuser";
    private static final String ADMIN_DB_PASSWD = "admin.dbpasswd";

    private AdminDbContextBuilder() {
    }

    public static DbContext buildDbContext() {
        // The arguments follow the DbContext constructor's order: host, port, name, schema, user
        // and password.
        return new DbContext(Configuration.getStringProperty(ADMIN_DB_HOST),
                Configuration.getIntProperty(ADMIN_DB_PORT),
                Configuration.getStringProperty(ADMIN_DB_NAME),
                Configuration.getStringProperty(ADMIN_DB_SCHEMA),
                Configuration.getStringProperty(ADMIN_DB_USER),
                Configuration.getMEKEncryptedStringProperty(ADMIN_DB_PASSWD));
    }
}
