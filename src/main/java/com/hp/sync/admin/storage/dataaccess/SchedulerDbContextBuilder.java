/*
 * Assembles the scheduler database connection context from configuration. Host, port and database
 * name come from the shared admin keys, while schema, user and password come from
 * scheduler-specific keys.
 */
package com.hp.sync.admin.storage.dataaccess;

import com.hp.sync.common.db.DbContext;
import com.hp.sync.configuration.Configuration;

/**
 * Builds context for connecting to scheduler database
 */
public final class SchedulerDbContextBuilder {

    private static final String ADMIN_DB_HOST = "admin.dbhost";
    private static final String ADMIN_DB_PORT = "admin.dbport";
    private static final String ADMIN_DB_NAME = "admin.dbname";
    private static final String SCHEDULER_DB_SCHEMA = "scheduler.dbschema";
    private static final String SCHEDULER_DB_USER = "scheduler.dbuser";
    private static final String SCHEDULER_DB_PASSWD = "scheduler.dbpasswd";

    private SchedulerDbContextBuilder() {
    }

    public static DbContext buildDbContext() {
        // Arguments reach DbContext in host, port, database, schema, user, password order. The
        // password is read through the MEK-encrypted accessor rather than as a plain string
        // property.
        return new DbContext(Configuration.getStringProperty(ADMIN_DB_HOST), Configuration.getIntProperty(ADMIN_DB_PORT),
                Configuration.getStringProperty(ADMIN_DB_NAME), Configuration.getStringProperty(SCHEDULER_DB_SCHEMA),
                Configuration.getStringProperty(SCHEDULER_DB_USER),
                Configuration.getMEKEncryptedStringProperty(SCHEDULER_DB_PASSWD));
    }

}
