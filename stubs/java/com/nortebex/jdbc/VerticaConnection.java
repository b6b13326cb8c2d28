package com.nortebex.jdbc;

import java.sql.Connection;

/**
 * Stands in for the Vertica JDBC driver's own connection type, which the search repository
 * unwraps a pooled connection to. VerticaConnectionFactory hands out connections of this type.
 */
public interface VerticaConnection extends Connection {
}
