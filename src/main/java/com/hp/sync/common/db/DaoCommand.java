package com.hp.sync.common.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Interface for a command to be passed into DataAccessor methods. Allows a simple pattern to run a sequence of commands for transactions which either 
 * succeed or fail as a whole, without having to write the transaction setup, committing or rollback logic from scratch
 * 
 * @param <T>
 *            The appropriate return type for the command
 */
public interface DaoCommand<T> {

    /**
     * Implementation of this method should contain the queries you wish to have executed within the transaction
     * 
     * @param dbContext
     *            The origin of the connection
     * @param conn
     *            The connection to use
     * @return The result of the command as of type T
     * @throws SQLException
     */
    T execute(DbContext dbContext, Connection conn) throws SQLException;

}
