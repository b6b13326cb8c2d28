/*
 * Builds pooled JDBC connections to Phoenix and also acts as Phoenix's source of Hadoop
 * configuration. The constructor registers the instance with Phoenix, collects driver property
 * overrides and joins the configured HBase hosts into the URL. Both end up in one pool-properties
 * object that getConnection passes to the shared data-source factory on every call. Each
 * getConfiguration call delegates to a fresh HBaseConfigurationFactory.
 */
package com.hp.cmx.metadata.connector.phoenix;

import com.google.common.base.Joiner;
import com.hp.sync.common.db.ConnectionFactory;
import com.hp.sync.common.db.DataSourceFactory;
import com.hp.sync.common.db.DataSourcePoolProperties;
import com.hp.sync.common.hbase.HBaseConfigurationFactory;
import com.hp.sync.configuration.Configuration;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.phoenix.query.ConfigurationFactory;
import org.apache.phoenix.util.InstanceResolver;

public class PhoenixConnectionFactory implements ConnectionFactory, ConfigurationFactory {

    private static final ISyncLogger LOGGER = LogManager.getLogger(PhoenixConnectionFactory.class);

    private static final String URL_TEMPLATE = "jdbc:phoenix:%s";

    /**
     * Pool settings named "phoenix" that hold the URL and driver properties; getConnection passes
     * them to the data-source factory, so the constructor must fill them first.
     */
    private final DataSourcePoolProperties props = new DataSourcePoolProperties("phoenix");


    public PhoenixConnectionFactory() {
        Properties overrideProps = buildOverrides();
        props.setDbProperties(overrideProps);
        // The hbase.url values are joined with commas, e.g. {"zk1","zk2"} gives the URL
        // jdbc:phoenix:zk1,zk2.
        String zookeeperQuorum = Joiner.on(",").join(Configuration.getStringArrayProperty("hbase.url"));
        final String url = String.format(URL_TEMPLATE, zookeeperQuorum);
        props.setUrl(url);
        LOGGER.info("MetadataSearchRepository URL is {0}", url);
    }

    private Properties buildOverrides() {
        // Registers this instance as Phoenix's configuration source
        InstanceResolver.getSingleton(ConfigurationFactory.class, this);
        // Tracing is always turned off, while the five query settings are copied only when
        // configured; otherwise Phoenix keeps its own defaults.
        Properties overrideProps= new Properties();
        overrideProps.put("phoenix.trace.frequency", "never");
        lookupAndSet(overrideProps, "phoenix.query.threadPoolSize");
        lookupAndSet(overrideProps, "phoenix.query.timeoutMs");
        lookupAndSet(overrideProps, "phoenix.query.queueSize");
        lookupAndSet(overrideProps, "phoenix.query.keepAliveMs");
        lookupAndSet(overrideProps, "phoenix.query.maxGlobalMemoryPercentage");
        props.setDbProperties(overrideProps);
        return overrideProps;
    }

    private void lookupAndSet(Properties props, String propName) {
        String propValue = Configuration.getStringProperty(propName);
        // Null and empty values are skipped, so a blank setting leaves the property absent instead
        // of set to an empty string.
        if (StringUtils.isNotEmpty(propValue)) {
            props.setProperty(propName, propValue);
        }
    }

    @Override
    public Connection getConnection() {
        try {
            // Each call asks the shared factory for the data source matching these properties; a
            // SQLException while connecting is rethrown wrapped in DataAccessException.
            return DataSourceFactory.onlyInstance().getDataSource(props).getConnection();
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }

    @Override
    public org.apache.hadoop.conf.Configuration getConfiguration() {
        return new HBaseConfigurationFactory().getConfiguration();
    }

    @Override
    public org.apache.hadoop.conf.Configuration getConfiguration(org.apache.hadoop.conf.Configuration conf) {
        return new HBaseConfigurationFactory().getConfiguration(conf);
    }

}
