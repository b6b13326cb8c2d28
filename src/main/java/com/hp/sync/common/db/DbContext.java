/*
 * Holds the immutable, checked coordinates of one database connection; DataAccessor reads host,
 * port, name, user and password from it to obtain a pooled data source.
 */
package com.hp.sync.common.db;

import com.hp.sync.util.SyncPreconditions;

/**
 * A class which contains all of the information required to connect to a database in one place.
 */
public class DbContext {
    private final String dbName;
    private final String schemaName;
    private final String dbHost;
    private final String dbUser;
    private final int dbPort;
    private final String dbPassword;

    /**
     * Each string passes through checkNotNullOrEmpty and the port must be above zero, and the
     * checked value is what gets stored, so a failing check leaves no partly built object.
     */
    public DbContext(String dbHost, int dbPort, String dbName, String schemaName, String dbUser, String dbPassword) {
        this.dbHost = SyncPreconditions.checkNotNullOrEmpty(dbHost, "dbHost cannot be null");
        this.dbPort = SyncPreconditions.checkArgument(dbPort, dbPort > 0, "dbPort must be > 0");
        this.dbName = SyncPreconditions.checkNotNullOrEmpty(dbName, "dbName cannot be null");
        this.schemaName = SyncPreconditions.checkNotNullOrEmpty(schemaName, "schemaName cannot be null");
        this.dbUser = SyncPreconditions.checkNotNullOrEmpty(dbUser, "dbUser cannot be null");
        this.dbPassword = SyncPreconditions.checkNotNullOrEmpty(dbPassword, "dbPassword cannot be null");
    }
    
    /**
     * Leaves user and password null, so getDbUser and getDbPassword return null, and a URL built
     * from them by DataSourcePoolProperties.getUrl carries user=null&password=null.
     */
    public DbContext(String dbHost, int dbPort, String dbName, String schemaName) {
        this.dbHost = SyncPreconditions.checkNotNullOrEmpty(dbHost, "dbHost cannot be null");
        this.dbPort = SyncPreconditions.checkArgument(dbPort, dbPort > 0, "dbPort must be > 0");
        this.dbName = SyncPreconditions.checkNotNullOrEmpty(dbName, "dbName cannot be null");
        this.schemaName = SyncPreconditions.checkNotNullOrEmpty(schemaName, "schemaName cannot be null");
        this.dbUser = null;
        this.dbPassword = null;
    }

     public String getDbHost() {
        return dbHost;
    }


    public int getDbPort() {
        return dbPort;
    }


    public String getDbUser() {
        return dbUser;
    }


    public String getDbPassword() {
        return dbPassword;
    }


    public String getDbName() {
        return dbName;
    }


    public String getSchemaName() {
        return schemaName;
    }       
}
