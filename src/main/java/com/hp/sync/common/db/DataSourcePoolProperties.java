/*
 * Builds Tomcat JDBC pool settings for a PostgreSQL database. The six-argument constructor reads
 * each setting from Configuration under an optionally prefixed key, falling back to the constants
 * here, then fills in host, port and database defaults and stores the connection URL. The copy
 * constructor instead duplicates another instance without reading Configuration, and the
 * five-argument setUrl then points the copy at one database. The URL from the static getUrl also
 * serves as the pool key in DataSourceFactory.
 */
package com.hp.sync.common.db;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import com.google.common.base.Strings;
import com.hp.sync.configuration.Configuration;

import org.apache.tomcat.jdbc.pool.PoolProperties;

public class DataSourcePoolProperties extends PoolProperties {
    public static final String DEFAULT_HOST = "localhost";
    public static final int DEFAULT_PORT = 5432;
    public static final String DEFAULT_DB_NAME = "postgres";

	private static final long serialVersionUID = -4334062508853403443L;
	/**
	 * User and password travel as query parameters, so the whole URL, password included, is the
	 * string that identifies a pool.
	 */
	private static final String POSTGRES_JDBC_PARAMS = "jdbc:postgresql://%s:%d/%s?user=%s&password=%s";
	
	private static final String PARAM_DRIVER_CLASS_NAME = "jdbc.driverClassName";
	private static final String PARAM_JMX_ENABLE = "jdbc.jmxEnable";
	private static final String PARAM_TEST_WHILE_IDLE = "jdbc.testWhileIdle";
	private static final String PARAM_TEST_ON_BORROW = "jdbc.testOnBorrow";
	private static final String PARAM_VALIDATION_QUERY = "jdbc.validationQuery";
	private static final String PARAM_TEST_ON_RETURN = "jdbc.testOnReturn";
	private static final String PARAM_VALIDATION_INTERVAL = "jdbc.validationInterval";
	private static final String PARAM_TIME_BETWEEN_EVICTION_RUNS_MILIS = "jdbc.timeBetweenEvictionRunsMillis";
	private static final String PARAM_MAX_ACTIVE = "jdbc.maxActive";
	private static final String PARAM_INITIAL_SIZE = "jdbc.initialSize";
	private static final String PARAM_MAX_WAIT = "jdbc.maxWait";
	private static final String PARAM_REMOVE_ABANDONED_TIMEOUT = "jdbc.removeAbandonedTimeout";
	private static final String PARAM_MIN_EVICTABLE_IDLE_TIME_MILIS = "jdbc.minEvictableIdleTimeMillis";
	private static final String PARAM_MIN_IDLE = "jdbc.minIdle";
	private static final String PARAM_MAX_IDLE = "jdbc.maxIdle";
	private static final String PARAM_LOG_ABANDONED = "jdbc.logAbandoned";
	private static final String PARAM_REMOVE_ABANDONED = "jdbc.removeAbandoned";
	private static final String PARAM_USER_NAME = "jdbc.username";
	
	private static final String DEFAULT_DRIVER_CLASS_NAME = "org.postgresql.Driver";
	private static final boolean DEFAULT_JMX_ENABLE = true;
	private static final boolean DEFAULT_TEST_WHILE_IDLE = false;
	private static final boolean DEFAULT_TEST_ON_BORROW = true;
	private static final String DEFAULT_VALIDATION_QUERY = "SELECT 1";
	private static final boolean DEFAULT_TEST_ON_RETURN = false;
	private static final int DEFAULT_VALIDATION_INTERVAL = 30000;
	private static final int DEFAULT_TIME_BETWEEN_EVICTION_RUNS_MILIS = 30000;
	private static final int DEFAULT_MAX_ACTIVE = 100;
	private static final int DEFAULT_INITIAL_SIZE = 10;
	private static final int DEFAULT_MAX_WAIT = 10000;
	private static final int DEFAULT_REMOVE_ABANDONED_TIMEOUT = 60;
	private static final int DEFAULT_MIN_EVICTABLE_IDLE_TIME_MILIS = 30000;
	private static final int DEFAULT_MIN_IDLE = 10;
	private static final int DEFAULT_MAX_IDLE = 20;
	private static final boolean DEFAULT_LOG_ABANDONED = true;
	private static final boolean DEFAULT_REMOVE_ABANDONED = true;	
	
	/**
	 * Set only through the five-argument setUrl or setDbName; the six-argument constructor puts
	 * the database name into the URL but leaves this field null, and the copy constructor does not
	 * copy it.
	 */
	private String dbName;
	/**
	 * Key prefix for Configuration lookups, fixed by the chained constructors; null and empty both
	 * mean unprefixed keys.
	 */
	private String prefix;

    public DataSourcePoolProperties() {
        this(null, null, -1, null, null, null);
    }
    
    public DataSourcePoolProperties(String prefix) {
    	this(prefix, null, -1, null, null, null);
    }

    /**
     * The prefix is assigned first because every following getQualifiedParamName call reads it.
     */
    public DataSourcePoolProperties(String prefix, String dbHost, int dbPort, String dbName, String dbUser, String dbPassword) {
    	this.prefix = prefix;
        setDriverClassName(Configuration.getStringProperty(getQualifiedParamName(PARAM_DRIVER_CLASS_NAME), DEFAULT_DRIVER_CLASS_NAME));
        setJmxEnabled(Configuration.getBooleanProperty(getQualifiedParamName(PARAM_JMX_ENABLE), DEFAULT_JMX_ENABLE));
        // testing idle connections, if the validationQuery fails, discard it.
        setTestWhileIdle(Configuration.getBooleanProperty(getQualifiedParamName(PARAM_TEST_WHILE_IDLE), DEFAULT_TEST_WHILE_IDLE));
        // testing before connection is passed out of the pool
        setTestOnBorrow(Configuration.getBooleanProperty(getQualifiedParamName(PARAM_TEST_ON_BORROW), DEFAULT_TEST_ON_BORROW));
        // If when running a validation the connection fails to successfully execute this query, it will be considered a stale connection.
        setValidationQuery(Configuration.getStringProperty(getQualifiedParamName(PARAM_VALIDATION_QUERY), DEFAULT_VALIDATION_QUERY));
        setTestOnReturn(Configuration.getBooleanProperty(getQualifiedParamName(PARAM_TEST_ON_RETURN), DEFAULT_TEST_ON_RETURN));
        setValidationInterval(Configuration.getIntProperty(getQualifiedParamName(PARAM_VALIDATION_INTERVAL), DEFAULT_VALIDATION_INTERVAL));
        // how often the idle connection evictor runs, in ms
        setTimeBetweenEvictionRunsMillis(Configuration.getIntProperty(getQualifiedParamName(PARAM_TIME_BETWEEN_EVICTION_RUNS_MILIS), DEFAULT_TIME_BETWEEN_EVICTION_RUNS_MILIS));
        setMaxActive(Configuration.getIntProperty(getQualifiedParamName(PARAM_MAX_ACTIVE), DEFAULT_MAX_ACTIVE));
        setInitialSize(Configuration.getIntProperty(getQualifiedParamName(PARAM_INITIAL_SIZE), DEFAULT_INITIAL_SIZE));
        // maxWait = how long we will wait for the pool to hand us a connection before we error
        setMaxWait(Configuration.getIntProperty(getQualifiedParamName(PARAM_MAX_WAIT), DEFAULT_MAX_WAIT));
        setMaxIdle(Configuration.getIntProperty(getQualifiedParamName(PARAM_MAX_IDLE), DEFAULT_MAX_IDLE));
        // amount of time we give someone with a connection to log off before we kill the connection.
        setRemoveAbandonedTimeout(Configuration.getIntProperty(getQualifiedParamName(PARAM_REMOVE_ABANDONED_TIMEOUT), DEFAULT_REMOVE_ABANDONED_TIMEOUT));
        // eviction configuration
        setMinEvictableIdleTimeMillis(Configuration.getIntProperty(getQualifiedParamName(PARAM_MIN_EVICTABLE_IDLE_TIME_MILIS), DEFAULT_MIN_EVICTABLE_IDLE_TIME_MILIS));
        
        // min idle correlates with initial size, maintain a level this minimum.
        setMinIdle(Configuration.getIntProperty(getQualifiedParamName(PARAM_MIN_IDLE), DEFAULT_MIN_IDLE));
        setLogAbandoned(Configuration.getBooleanProperty(getQualifiedParamName(PARAM_LOG_ABANDONED), DEFAULT_LOG_ABANDONED));
        setRemoveAbandoned(Configuration.getBooleanProperty(getQualifiedParamName(PARAM_REMOVE_ABANDONED), DEFAULT_REMOVE_ABANDONED));
        
        // set the URL, ensuring that if any of the values passed were null then default values are added instead
        String host = null == dbHost ? DEFAULT_HOST : dbHost;
        // Only -1 selects port 5432, so 0 or other negative ports reach the URL unchanged;
        // likewise only null, not an empty string, selects localhost or postgres.
        int port = -1 == dbPort ? DEFAULT_PORT : dbPort;
        String db = null == dbName ? DEFAULT_DB_NAME : dbName;
        // The pool username comes from configuration, defaulting to null, independent of dbUser,
        // which reaches only the URL; the password property is not set here.
        setUsername(Configuration.getStringProperty(getQualifiedParamName(PARAM_USER_NAME), null));
        setUrl(getUrl(host, port, db, dbUser, dbPassword));
    }

    /**
     * Starts from PoolProperties defaults through the implicit super call and copies only the
     * listed settings plus username, password and URL; prefix and dbName stay null, which is why
     * DataSourceFactory calls the five-argument setUrl on the copy.
     */
    public DataSourcePoolProperties(DataSourcePoolProperties props) {
        setDriverClassName(props.getDriverClassName());
        setJmxEnabled(props.isJmxEnabled());
        setTestWhileIdle(props.isTestWhileIdle());
        setTestOnBorrow(props.isTestOnBorrow());
        setValidationQuery(props.getValidationQuery());
        setTestOnReturn(props.isTestOnReturn());
        setValidationInterval(props.getValidationInterval());
        setTimeBetweenEvictionRunsMillis(props.getTimeBetweenEvictionRunsMillis());
        setMaxActive(props.getMaxActive());
        setInitialSize(props.getInitialSize());
        setMaxWait(props.getMaxWait());
        setMaxIdle(props.getMaxIdle());
        setRemoveAbandonedTimeout(props.getRemoveAbandonedTimeout());
        setMinEvictableIdleTimeMillis(props.getMinEvictableIdleTimeMillis());
        setMinIdle(props.getMinIdle());
        setLogAbandoned(props.isLogAbandoned());
        setRemoveAbandoned(props.isRemoveAbandoned());
        setUsername(props.getUsername());
        setPassword(props.getPassword());
        setUrl(props.getUrl());
    }
    
    /**
     * Only user and password are URL-encoded as UTF-8, so a password p@ss w becomes p%40ss+w,
     * while host and database name go in verbatim; equal inputs always give an equal string, which
     * DataSourceFactory relies on as its map key.
     */
    public static String getUrl(String dbHost, int dbPort, String dbName, String dbUser, String dbPassword){
    	return String.format(POSTGRES_JDBC_PARAMS,dbHost, dbPort, dbName,
    			URLEncoder.encode(String.valueOf(dbUser), StandardCharsets.UTF_8),
    			URLEncoder.encode(String.valueOf(dbPassword), StandardCharsets.UTF_8));
    }
    
    /**
     * A null or empty prefix returns the bare name, such as jdbc.maxActive, while the prefix sync
     * gives sync.jdbc.maxActive.
     */
    private String getQualifiedParamName(String name){
    	if(Strings.isNullOrEmpty(prefix)){
    		return name;
    	}
    	// e.g sync.jdbc.driverClassName
    	return prefix + "." + name;
    }
    
    /**
     * Unlike the constructor this applies no defaults: a null user or password becomes the text
     * null in the URL and null in the pool properties. It keeps URL, credentials and dbName in
     * step, and dbName later names the JMX bean.
     */
    public void setUrl(String dbHost, int dbPort, String dbName, String user, String password) {
        setUrl(getUrl(dbHost, dbPort, dbName, user, password));
        setUsername(user);
        setPassword(password);
        setDbName(dbName);
    }
    
    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }


}
