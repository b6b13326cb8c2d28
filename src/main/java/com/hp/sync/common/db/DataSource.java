package com.hp.sync.common.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A connection pool kept by DataSourceFactory, one per JDBC URL.
 */
public class DataSource {
    private final org.apache.tomcat.jdbc.pool.DataSource pool;

    public DataSource(org.apache.tomcat.jdbc.pool.DataSource pool) {
        this.pool = pool;
    }

    /**
     * Borrows a connection from the pool; closing it hands it back.
     */
    public Connection getConnection() throws SQLException {
        return pool.getConnection();
    }
}
