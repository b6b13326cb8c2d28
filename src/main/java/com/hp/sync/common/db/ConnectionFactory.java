package com.hp.sync.common.db;

import java.sql.Connection;

/**
 * DataAccessor closes every connection it gets from here once the command finishes.
 */
public interface ConnectionFactory {

    /**
     * Any implementation of this method should NOT perform any checks for expired leases. Callers such as
     * {@link DataAccessor} perform the lease checking before asking for a connection.
     * 
    * @return A connection associated to an open cursor or transaction
     */
    Connection getConnection();
    
}
