package com.hp.sync.common.db;

import com.hp.cmx.common.lease.LeaseManager;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.logging.log4j.ThreadContext;

/**
 * Convenience class providing a pattern for executing groups of queries without manually handling transaction logic, connection retrieval and cleanup.
 * By passing in a DaoCommand to one of the execution methods, the developer can define a ordered set of operations to be run either in a lone context 
 * or as a part of a transactional context. All four methods provided will provide you with the appropriate connection and will handle any cleanup or 
 * committing of the work on your behalf.
 */
public final class DataAccessor {
    
    /**
     * Each thread has its own binding, and threads with no lease manager skip the lease check. A
     * pooled thread keeps its binding until removeLeaseManager is called.
     */
    private static ThreadLocal<LeaseManager> THREAD_LEASE_MANAGER_INSTANCE = new ThreadLocal<LeaseManager>();
    
    private DataAccessor() {
    }
    
    /**
     * Binds the lease manager used to check for expired leases to the current thread
     * 
     * @param leaseManager The lease manager in use by the users of DataAccessor in the current thread
     */
    public static void setLeaseManager(LeaseManager leaseManager) {
        THREAD_LEASE_MANAGER_INSTANCE.set(leaseManager);
    }
    
    /**
     * Unbinds any lease manager bound to the current thread.
     */
    public static void removeLeaseManager() {
        THREAD_LEASE_MANAGER_INSTANCE.remove();
    }
    
    /**
     * The pool is looked up by the URL built from the context. The log4j request id, when present,
     * is sent as the ApplicationName client info so the server session carries it.
     */
    private static Connection getConnection(DbContext dbContext) throws SQLException {
        Connection connection =  DataSourceFactory.onlyInstance().getDataSource(dbContext.getDbHost(), dbContext.getDbPort(), dbContext.getDbName(), dbContext.getDbUser(), dbContext.getDbPassword()).getConnection();
        if(ThreadContext.containsKey("reqId")){
        	connection.setClientInfo("ApplicationName", ThreadContext.get("reqId"));
        }
		return connection;
    }

    /**
     * Command to execute a single method request in the scope of its own connection. The method will return the results of the passed command if successful
     * 
     * @param <T>
     *            The expected data type for the result
     * @param command
     *            The command to run
     * @return The result of the command executed
     * @throws SQLException
     *             The exception thrown will be pass forward after any necessary cleanup has been performed
     */
    public static <T> T executeAndClose(ConnectionFactory connectionFactory, DaoCommand<T> command) throws SQLException {
        // The lease is checked before a connection is taken, because ConnectionFactory
        // implementations do not check it. Whatever the check throws propagates before any
        // connection is opened.
        if(THREAD_LEASE_MANAGER_INSTANCE.get() != null) {
            THREAD_LEASE_MANAGER_INSTANCE.get().checkForExpiredLease();
        }
        
        Connection connection = null;
        try {
            connection = connectionFactory.getConnection();
            // Commands run through a ConnectionFactory get a null DbContext and must not rely on
            // it.
            return command.execute(null, connection);
        }
        finally {
            if (connection != null) {
                // Closing in finally hands the connection back even when the command throws.
                connection.close();
            }
        }
    }
    
    /**
     * Command to execute a single method request in the scope of its own connection. The method will return the results of the passed command if successful
     * 
     * @param <T>
     *            The expected data type for the result
     * @param command
     *            The command to run
     * @return The result of the command executed
     * @throws SQLException
     *             The exception thrown will be pass forward after any necessary cleanup has been performed
     */
    public static <T> T executeAndClose(DbContext dbContext, DaoCommand<T> command) throws SQLException {
        
        if(THREAD_LEASE_MANAGER_INSTANCE.get() != null) {
            THREAD_LEASE_MANAGER_INSTANCE.get().checkForExpiredLease();
        }
        
        Connection connection = null;
        try {
            connection = getConnection(dbContext);
            return command.execute(dbContext, connection);
        }
        finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * Command to execute a single method request in the scope of its own transaction. The scope will be closed upon succesful command completion. Separating
     * this method and {@link #executeAndClose(DbContext, DaoCommand)} will allow us to more easily swap between a transactional context and autocommit case
     * 
     * @param <T>
     *            The expected data type for the result
     * @param command
     *            The command to run
     * @return The result of the command executed
     * @throws SQLException
     *             The exception thrown will be pass forward after any necessary cleanup has been performed
     */
    public static <T> T transaction(DbContext dbContext, DaoCommand<T> command) throws SQLException {
        
        if(THREAD_LEASE_MANAGER_INSTANCE.get() != null) {
            THREAD_LEASE_MANAGER_INSTANCE.get().checkForExpiredLease();
        }
        
        Connection connection = null;
        try {
            connection = getConnection(dbContext);
            // With autocommit off, every statement in the command commits or rolls back together.
            connection.setAutoCommit(false);
            T returnValue = command.execute(dbContext, connection);
            connection.commit();
            return returnValue;
        }
        catch (Exception e) {
            if (connection != null) {
                connection.rollback();
            }
            throw e;
        }
        finally {
            if (connection != null) {
                // Autocommit is restored before close so the connection goes back to the pool in
                // its default mode for the next borrower.
                try {
                    connection.setAutoCommit(true);
                } finally {
                    connection.close();
                }
            }
        }
    }
    
    /**
     * Command to run a series of methods in the scope of a single transaction. The scope will be closed upon successful command completion
     * 
     * @param <T>
     *            The expected data type for the result
     * @param command
     *            The command to run
     * @return The result of the command executed
     * @throws SQLException
     *             The exception thrown will be pass forward after any necessary cleanup has been performed
     */
    public static <T> T transaction(ConnectionFactory connectionFactory, DaoCommand<T> command) throws SQLException {
        if(THREAD_LEASE_MANAGER_INSTANCE.get() != null) {
            THREAD_LEASE_MANAGER_INSTANCE.get().checkForExpiredLease();
        }
        
        Connection connection = null;
        try {
            connection = connectionFactory.getConnection();
            connection.setAutoCommit(false);
            // Commands run through a ConnectionFactory get a null DbContext here as well.
            T returnValue = command.execute(null, connection);
            connection.commit();
            return returnValue;
        }
        catch (Exception e) {
            if (connection != null) {
                connection.rollback();
            }
            throw e;
        }
        finally {
            if (connection != null) {
                try {
                    connection.setAutoCommit(true);
                } finally {
                    connection.close();
                }
            }
        }
    }

}
