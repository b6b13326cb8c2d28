/*
 * Keeps one process-wide registry of pooled data sources keyed by JDBC URL, so that every request
 * naming the same host, port, database, user and password gets the same pool. Both getDataSource
 * overloads look the URL up in a concurrent map without locking and fall back to the synchronized
 * createDataSource, which builds a Tomcat JDBC pool, wraps it in DataSource and optionally
 * registers it with JMX.
 */
package com.hp.sync.common.db;

import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.ObjectName;

public final class DataSourceFactory {

    private static final ISyncLogger LOGGER = LogManager.getLogger(DataSourceFactory.class);
    
    private static DataSourceFactory me = new DataSourceFactory();

    private final ConcurrentHashMap<String, DataSource> dataSourceMap = new ConcurrentHashMap<String, DataSource>();
    /**
     * Template that is copied for each pool built from host, port and name values; replacing it
     * through setDefaultPoolProperties affects only pools created afterwards, because existing map
     * entries are never rebuilt.
     */
    private DataSourcePoolProperties defaultPoolProperties = new DataSourcePoolProperties();

    private DataSourceFactory() {
    }

    public static DataSourceFactory onlyInstance() {
        return me;
    }

    /**
     * Set the defaultPoolProperties
     * 
     * @param defaultProps
     */
    public void setDefaultPoolProperties(DataSourcePoolProperties defaultProps) {
        defaultPoolProperties = defaultProps;
    }

    /**
     * Method which determines the key of the map for a DataSourcePoolProperties.
     * 
     * @param props
     *            The properties for a resulting datasource
     * @return The proposed key to used in the map backing this DataSourceFactory
     */
    private String calcKey(DataSourcePoolProperties props) {
        return props.getUrl();
    }

    /**
     * Synchronized so that two threads which both missed the lock-free lookup cannot build two
     * pools for one key; the second caller finds the entry on this re-check and returns it.
     */
    private synchronized DataSource createDataSource(String key, DataSourcePoolProperties props) {
        if (dataSourceMap.containsKey(key)) {
            return dataSourceMap.get(key);
        }
        // Splitting on '&' makes the logged first part end after the user parameter, before the
        // password parameter; URLEncoder has already turned any '&' inside the user into %26.
        String[] urlParts = props.getUrl().split("&");
        LOGGER.info("Creating connection pool for {0}", urlParts[0]);

        org.apache.tomcat.jdbc.pool.DataSource ds = new org.apache.tomcat.jdbc.pool.DataSource(props);
        DataSource dbs = new DataSource(ds);
        DataSource currentDbs = dataSourceMap.putIfAbsent(key, dbs);
        if (currentDbs == null && props.isJmxEnabled()) {
            registerJmx(ds, props.getDbName());
        }
        return currentDbs != null ? currentDbs : dbs;
    }

    /**
     * A failed registration, for example a second pool whose database name gives the same
     * ObjectName, is only logged as a warning, and the pool is still returned and usable.
     */
    private void registerJmx(org.apache.tomcat.jdbc.pool.DataSource ds, String dbName) {
        try {
            ds.getActive();
            ObjectName on = new ObjectName("connected:type=ConnectionPool,dbName=" + dbName);
            LOGGER.info("Registering MBean {0}", on);
            ManagementFactory.getPlatformMBeanServer().registerMBean(ds.getPool().getJmxPool(), on);
        } catch (Exception e) {
            LOGGER.warn(e, "Could not register connection pool {0} as MBean", dbName);
        }
    }

    public DataSource getDataSource(DataSourcePoolProperties props) {
        String calcKey = calcKey(props);
        DataSource source = dataSourceMap.get(calcKey);
        if (source != null) {
            return source;
        }
        return createDataSource(calcKey, props);
    }

    /**
     * The key is the URL from the same getUrl that setUrl stores, so it equals calcKey of the
     * props built below and both overloads share entries; the defaults are copied, not changed,
     * before the connection values are set on the copy.
     */
    public DataSource getDataSource(String dbHost, int dbPort, String dbName, String user, String password) {
        String url = DataSourcePoolProperties.getUrl(dbHost, dbPort, dbName, user, password);
        DataSource source = dataSourceMap.get(url);
        if (source != null) {
            return source;
        }
        DataSourcePoolProperties props = new DataSourcePoolProperties(defaultPoolProperties);
        props.setUrl(dbHost, dbPort, dbName, user, password);
        return createDataSource(url, props);
    }
    private Credentials lookupCredentials(String dbHost, int dbPort, String dbName) {
        try {
            return CredentialLookup.getCredentials(dbHost, dbPort, dbName);
        } catch (IOException e) {
            throw new IllegalStateException("Error while retrieving database credentials", e);
        }
    }
}
