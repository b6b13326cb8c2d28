package com.vertica.jdbc.kv;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.HashMap;
import java.util.Map;

/**
 * Class for VerticaRoutableExecutor.
 */
public class VerticaRoutableExecutorImpl implements VerticaRoutableExecutor {

  private RoutableQuery query;
  private boolean closed;
  /**
   * This chain is passed to RoutableQuery, so warnings raised while executing show up in
   * getWarnings.
   */
  SQLWarningChainer warnings = new SQLWarningChainer();

  /**
   * Creates a new instance of the VerticaRoutableExecutorImpl
   *
   * @param parentConn Connection to issue get commands on
   * @param schemaName Schema the table is in (null for default)
   * @param tableName  Table name to run 'get's on
   * @throws SQLException If the table name is null, or any errors occur getting the table metadata
   */
  public VerticaRoutableExecutorImpl(VerticaJdbc4RoutableConnectionImpl parentConn, String schemaName,
      String tableName) throws SQLException {
    // Throws if the table name is null or empty, or if its metadata cannot be loaded.
    this.query = new RoutableQuery(parentConn, schemaName, tableName, warnings);
  }

  @Override
  public synchronized ResultSet execute(String sql, Map<String, Object> params) throws SQLException {
    // The SQL is checked before params; null or empty params are rejected.
    checkInvalidSQL(sql);
    if (params == null || params.isEmpty())
      throw KVErrors.MissingSegmentationInformation.makeException();
    return execute_internal(sql, params);
  }

  @Override
  public synchronized ResultSet execute(String sql, String colName, Object colValue) throws SQLException {
    checkInvalidSQL(sql);
    if (colName == null)
      throw KVErrors.MissingSegmentationColumnName.makeException();
    // Only colName is checked; colValue may be null.
    Map<String, Object> params = new HashMap<String, Object>();
    params.put(colName, colValue);
    return execute_internal(sql, params);
  }

  @Override
  public synchronized void close() throws SQLException {
    // Repeated calls do nothing after the first.
    if (!closed) {
      closed = true;
      query.close();
    }
  }

  @Override
  public synchronized SQLWarning getWarnings() throws SQLException {
    return warnings.get();
  }

  // Checks if query was closed.
  private void checkClosed() throws SQLException {
    if (closed)
      throw KVErrors.RoutableExecutorClosed.makeException();
  }

  // Checks if passed sql statement invalid.
  private void checkInvalidSQL(String sqlStatement) throws SQLException {
    if (sqlStatement == null) {
      throw KVErrors.ImproperSqlStatement.makeException();
    }
  }

  // Internal method that executes a query.
  private synchronized ResultSet execute_internal(String sql, Map<String, Object> params) throws SQLException {
    // Argument errors are reported before the closed check, so bad input on a closed executor
    // reports the argument error.
    checkClosed();
    // Always the non-rewrite path: the SQL is wrapped in a KV-hinted subquery.
    return query.executeSQLQuery(sql, params);
  }
}
