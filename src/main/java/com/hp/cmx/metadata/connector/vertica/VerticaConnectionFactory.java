package com.hp.cmx.metadata.connector.vertica;

import com.hp.sync.common.db.ConnectionFactory;
import com.hp.sync.common.db.DataSourceFactory;
import com.hp.sync.common.db.DataSourcePoolProperties;
import com.hp.sync.configuration.Configuration;
import com.hp.sync.exceptions.DataAccessException;
import com.hp.sync.loggers.ISyncLogger;
import com.hp.sync.loggers.LogManager;
import com.vertica.jdbc.VerticaConnection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.PooledConnection;

/**
 * Hands out pooled connections to the search database named by vertica.url, with the pool
 * settings under the "vertica" prefix (vertica.jdbc.driverClassName, vertica.jdbc.username, ...)
 * and the MEK-encrypted vertica.jdbc.password. Each connection is also the PooledConnection
 * whose getConnection() gives it as a VerticaConnection; closing it returns it to the pool.
 */
public class VerticaConnectionFactory implements ConnectionFactory {

    private static final ISyncLogger LOGGER = LogManager.getLogger(VerticaConnectionFactory.class);

    private final DataSourcePoolProperties props = new DataSourcePoolProperties("vertica");

    public VerticaConnectionFactory() {
        String url = Configuration.getStringProperty("vertica.url");
        props.setUrl(url);
        props.setPassword(Configuration.getMEKEncryptedStringProperty("vertica.jdbc.password"));
        LOGGER.info("MetadataSearchRepository URL is {0}", url);
    }

    @Override
    public Connection getConnection() {
        final Connection connection;
        try {
            connection = DataSourceFactory.onlyInstance().getDataSource(props).getConnection();
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
        return (Connection) Proxy.newProxyInstance(VerticaConnection.class.getClassLoader(),
                new Class<?>[] { VerticaConnection.class, PooledConnection.class }, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == PooledConnection.class) {
                        if (!"getConnection".equals(method.getName())) {
                            throw new UnsupportedOperationException(method.getName());
                        }
                        return proxy;
                    }
                    try {
                        return method.invoke(connection, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }
}
