package com.vertica.jdbc.kv;

import com.sun.rowset.CachedRowSetImpl;
import com.vertica.core.VConnection;
import com.vertica.parser.Tokenizer;
import com.vertica.util.TypeUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLNonTransientConnectionException;
import java.sql.SQLRecoverableException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * Represents a key-value query. Stores table metadata, interprets the query and converts it to SQL,
 * executes the query, and returns the result
 */
class RoutableQuery {
  VerticaJdbc4RoutableConnectionImpl parentConn;

  // Schema and table name of the query
  String schema;
  String table;

  RoutableConnectionPool pool;

  TableMetadata metadata;
  SQLWarningChainer warnings;
  ProjectionMetadata lastProjUsed;
  String lastNodeUsed;

  private final static char[] hex = "0123456789abcdef".toCharArray();

  private final static String dateFormat = "yyyy-MM-dd";
  private final static String timeFormat = "HH:mm:ss.SSS";
  private final static String timeTzFormat = "HH:mm:ss.SSS";
  private final static String tsFormat = "yyyy-MM-dd HH:mm:ss.SSSZ";
  private final static String tsTzFormat = "yyyy-MM-dd HH:mm:ss.SSSZ";

  /**
   * Creates a query on the given table.
   * @param parentConn Connection to run the query on
   * @param schemaName Schema of the table, or null for the default "" schema
   * @param tableName Table name
   * @param warnings SQL Warnings
   * @throws SQLException
   */
  RoutableQuery(VerticaJdbc4RoutableConnectionImpl parentConn, String schemaName,
      String tableName, SQLWarningChainer warnings) throws SQLException {
    this.parentConn = parentConn;
    // A null schema becomes "" and both names are lowercased, so metadata lookups and the emitted
    // SQL always use lowercase names.
    this.schema = schemaName == null ? "" : schemaName.toLowerCase();
    // Checked before lowercasing, so a null name is rejected with a table-name error instead of
    // failing inside toLowerCase.
    if (tableName == null || "".equals(tableName))
      throw KVErrors.InvalidTableName.makeException(tableName);
    this.table = tableName.toLowerCase();

    pool = parentConn.pool;
    this.warnings = warnings;

    // Metadata is loaded once, here; every later execute reuses it.
    metadata = parentConn.metaCache.getMetadata(schema, table, warnings);
  }


  /**
   * Executes a KV query
   *
   * @param params Map (column name -> value) of values selected by the query. Must be non-empty.
   * @param outputColumns List of columns that should be output
   * @param sortColumns   List of columns that the results should be sorted on
   * @param sql           SQL string to use as a subquery to apply filters or aggregation to the query results
   * @return Results as a standard JDBC ResultSet object
   * @throws SQLException If any error occurs
   */
  ResultSet execute(Map<String, Object> params, Set<String> predicates, List<OutputColumn> outputColumns,
      List<SortColumn> sortColumns, String sql) throws SQLException {
    return execute(params, predicates, outputColumns, sortColumns, sql, true);
  }

  /**
   * Executes a KV query
   *
   * @param sqlStatement SQL Query that has table's metadata
   * @param params Map (column name -> value) of values selected by the query.
   * @return Results as a standard JDBC ResultSet object
   * @throws SQLException If any error occurs
   */
  ResultSet executeSQLQuery(String sqlStatement, Map<String, Object> params) throws SQLException {
    return execute(params, null, null, null, sqlStatement, false);
  }

  /**
   * Executes a KV query
   *
   * @param params Map (column name -> value) of values selected by the query. Must be non-empty.
   * @param outputColumns List of columns that should be output
   * @param sortColumns   List of columns that the results should be sorted on
   * @param helperSQL     SQL string to use as a subquery to apply filters or aggregation to the query results
   * @param rewrite       True if we should attempt rewriting the query, if false it is executed similarly to a JDBC query
   * @return Results as a standard JDBC ResultSet object
   * @throws SQLException If any error occurs
   */
  ResultSet execute(Map<String, Object> params, Set<String> predicates, List<OutputColumn> outputColumns,
      List<SortColumn> sortColumns, String helperSQL, boolean rewrite) throws SQLException {
    // With rewrite off, the output columns are replaced by an empty list, so only the keys in
    // params decide the ranking.
    List<ProjectionMetadata.ProjectionRanking> theScoredProjections =
        metadata.getProjectionsFor(params.keySet(), rewrite ? outputColumns : new ArrayList<OutputColumn>());

    if (theScoredProjections.isEmpty())
      throw KVErrors.NotEnoughPredicates.makeException();

    List<String> initialNodesList = new ArrayList<String>();
    Map<String, ProjectionMetadata> initialNodeProjMap = new HashMap<String, ProjectionMetadata>();

    // Each ranked projection is hashed on its own segmentation columns to find the node holding
    // the key. Ranking order is kept, so nodes are tried best-first.
    for (ProjectionMetadata.ProjectionRanking element : theScoredProjections) {
      ProjectionMetadata projMeta = element.proj;
      VHash hash = new VHash();
      for (ProjectionMetadata.ProjectionColumnMetadata segCol : projMeta.getSegmentationColumns()) {
        hash.addByType(params.get(segCol.nameInTable), metadata.getColumnType(segCol.nameInTable),
                       metadata.getColumnTypeMod(segCol.nameInTable));
      }

      String nextNode = projMeta.getNodeFor(hash.getHash());
      // When two projections map to the same node, the first (higher-ranked) one is kept.
      if (!initialNodeProjMap.containsKey(nextNode)) {
        initialNodesList.add(nextNode);
        initialNodeProjMap.put(nextNode, projMeta);
      }
    }

    // remainingNodes is the same list as initialNodesList, so removing a failed node here also
    // removes it from that list.
    List<String> remainingNodes = initialNodesList;
    while (true) {
      // If there are no more nodes to try, throw exception.
      if (remainingNodes.isEmpty())
        throw KVErrors.ClusterFailedNoConnections.makeException();

      // Get a connection and execute query on it
      RoutableConnection keyNodeConn = pool.getConnection(remainingNodes, !rewrite);
      boolean shouldReturnToPool = true;
      try {
        // The pool picks from remainingNodes, so its node always has an entry in
        // initialNodeProjMap.
        ProjectionMetadata metaUsed = initialNodeProjMap.get(keyNodeConn.node);
        if (rewrite) {
          String realQuery = rewriteQuery(helperSQL, params, predicates, outputColumns, sortColumns, metaUsed, true);
          return runQuery(keyNodeConn, realQuery, metaUsed);
        } else {
          String subquerySQL = helperSQL;
          if(subquerySQL.charAt(subquerySQL.length() - 1) == ';') {
            subquerySQL = subquerySQL.substring(0, subquerySQL.length()-1); //removing ';' because the statement is wrapped in a subquery
          }
          String realQuery;
          if (metaUsed.offset >= 0)
            realQuery = "SELECT /*+KV(O" + metaUsed.offset + ")*/ * FROM ( " + subquerySQL + ") TMP";
          else
            realQuery = "SELECT /*+KV*/ * FROM ( " + subquerySQL + ") TMP";
          return runQuery(keyNodeConn, realQuery, metaUsed);
        }
      } catch (SQLException e) {
        parentConn.log.logError("Failed to execute get on " + initialNodeProjMap.get(keyNodeConn.node).schema + "." +
            initialNodeProjMap.get(keyNodeConn.node).name + " on node " + keyNodeConn.node, e);
        // On a connection-level failure, the node is dropped and its connection destroyed, and the
        // loop moves to the next node. An empty list ends the loop with
        // ClusterFailedNoConnections.
        if (e instanceof SQLRecoverableException || e instanceof SQLNonTransientConnectionException) {
          // If it's a connection failure, try again using multi-node execution
          warnings.add(KVErrors.ConnectionFailedGetRetried.makeWarning(e, keyNodeConn.node));
          remainingNodes.remove(keyNodeConn.node);
          parentConn.log.logInfo("Retrying query as multi-node");
          pool.destroyConnection(keyNodeConn);
          // The connection is already destroyed, so the finally block must not return it to the
          // pool.
          shouldReturnToPool = false;
          continue;
        }

        switch (e.getErrorCode()) {
        case 2242:
          // Query is multi-node - if the user wants to always fail in this case,
          // do so. Otherwise, warn them, and try to run the query
          if (getFailOnMultiNodePlans()) {
            throw e;
          } else {
            warnings.add(KVErrors.GetRetriedAsMultinode.makeWarning());
            if (rewrite) {
              // The retry runs on the same connection without the KV hint (addHints false), so a
              // multi-node plan is allowed.
              String realQuery = rewriteQuery(helperSQL, params, predicates, outputColumns, sortColumns, initialNodeProjMap.get(keyNodeConn.node), false);
              return runQuery(keyNodeConn, realQuery, initialNodeProjMap.get(keyNodeConn.node));
            } else {
              // With rewrite off, the retry runs the caller's SQL as given, without the KV
              // wrapper.
              return runQuery(keyNodeConn, helperSQL, initialNodeProjMap.get(keyNodeConn.node));
            }
          }
        // Falls through to default and rethrows.
        case 2624:
        // no node located for key -- just throw the exception
        default:
          throw e;
        }
      } finally {
        // This also runs after a successful return. That is safe because runQuery has already
        // copied the rows.
        if (shouldReturnToPool && keyNodeConn != null)
          pool.returnConnection(keyNodeConn);
      }
    }
  }

  /**
   * Rows are copied into a read-only CachedRowSetImpl, so the statement and result set can be
   * closed and the connection returned to the pool before the caller reads.
   */
  private ResultSet runQuery(RoutableConnection keyNodeConn, String realQuery,
      ProjectionMetadata metaUsed) throws SQLException {
    if(parentConn.log.isEnabled()) {
      parentConn.log.logDebug("Executing " + realQuery + " on node " + keyNodeConn.node);
    }
    Statement s = null;
    ResultSet rs = null;
    try {
      s = keyNodeConn.conn.createStatement();
      rs = s.executeQuery(realQuery);
      // Statement warnings are appended to the shared chain that the executor exposes.
      SQLWarning w = s.getWarnings();
      while (w != null) {
        warnings.add(w);
        w = w.getNextWarning();
      }

      CachedRowSetImpl result = new CachedRowSetImpl();
      result.populate(rs);
      result.setReadOnly(true);
      return result;
    } finally {
      if(rs != null) {
        rs.close();
      }
      if(s != null) {
        s.close();
      }
      // Set in finally, so a failed attempt also records the projection and node it tried.
      lastProjUsed = metaUsed;
      lastNodeUsed = keyNodeConn.node;
    }
  }

  /**
   * Rewrites the query from table to projection and add all relevant clauses
   * including epoch used in connection property.
   *
   * @param sql The SQL that was originally passed to execute()
   * @param params   Map (column name -> value) of values selected by the query
   * @param outputColumns List of columns that should be output
   * @param sortColumns   List of columns that the results should be sorted on
   * @return Rewritten SQL query
   */
  private String rewriteQuery(String sql, Map<String, Object> params, Set<String> predicates,
      List<OutputColumn> outputColumns, List<SortColumn> sortColumns, ProjectionMetadata chosenProjMeta, boolean addHints) throws SQLException {
    StringBuilder realQuery = new StringBuilder(sql.length() * 2);

    // Add "at epoch" clause (if applicable)
    long epoch = parentConn.epoch.get();
    // A negative epoch means no clause; epoch 42 prefixes "at epoch 42 ".
    if (epoch > -1) {
      realQuery.append("at epoch ");
      realQuery.append(epoch);
      realQuery.append(" ");
    }

    // 'sql' is a key-value transformed version of the user's original query.
    // It begins with "select ". Add a "HINT", if necessary.
    // The '?' in 'sql' is replaced by the projection subquery.
    realQuery.append(sql, 0, 7);
    if (addHints)
      realQuery.append("/*+KV*/ ");
    // Only the first '?' is replaced by the projection subquery.
    int position = sql.indexOf("?");
    realQuery.append(sql, 7, position);

    // Subquery - select columns and table, and start WHERE with the segmentation predicate
    realQuery.append("(select ");

    // Output all columns of the projection
    boolean firstCol = true;
    // Projection columns are aliased back to table column names, so the outer query can keep using
    // table names.
    for (ProjectionMetadata.ProjectionColumnMetadata col : chosenProjMeta.getColumns()) {
      if (!firstCol)
        realQuery.append(",");
      else
        firstCol = false;
      realQuery.append(Tokenizer.quoteIdentifier(col.nameInProj));
      if (!col.nameInTable.equals(col.nameInProj)) {
        realQuery.append(" as ");
        realQuery.append(Tokenizer.quoteIdentifier(col.nameInTable));
      }
      realQuery.append(" ");
    }

    // Add output and sort-by columns missing from the projection if this is a flex table
    if (metadata.isFlexTable()) {
      // For flex tables, columns the projection lacks are selected by name. outputSoFar stops a
      // sort column from being added twice.
      Set<String> outputSoFar = new HashSet<String>();
      for (OutputColumn col : outputColumns) {
        if (!col.isExpr && chosenProjMeta.getProjColName(col.colOrExpr) == null) {
          if (!firstCol)
            realQuery.append(",");
          else
            firstCol = false;
          realQuery.append(Tokenizer.quoteIdentifier(col.colOrExpr));
          realQuery.append(" ");
          outputSoFar.add(col.colOrExpr);
        }
      }
      for (SortColumn col : sortColumns) {
        if (chosenProjMeta.getProjColName(col.col) == null && !outputSoFar.contains(col.col)) {
          if (!firstCol)
            realQuery.append(",");
          else
            firstCol = false;
          realQuery.append(Tokenizer.quoteIdentifier(col.col));
          realQuery.append(" ");
          outputSoFar.add(col.col);
        }
      }
    }

    // Table name
    realQuery.append("from ");
    // An empty schema leaves the projection name unqualified.
    if (!chosenProjMeta.schema.equals("")) {
      realQuery.append(Tokenizer.quoteIdentifier(chosenProjMeta.schema));
      realQuery.append(".");
    }
    realQuery.append(Tokenizer.quoteIdentifier(chosenProjMeta.name));


    realQuery.append(" where ");
    boolean firstPredicate = true;
    // Segmentation columns come first and are removed from toProcess, so each key column gets
    // exactly one predicate.
    Set<String> toProcess = new HashSet<String>();
    toProcess.addAll(params.keySet());
    for (ProjectionMetadata.ProjectionColumnMetadata col : chosenProjMeta.getSegmentationColumns()) {
      toProcess.remove(col.nameInTable);
      Object value = params.get(col.nameInTable);
      // A segmentation column missing from params gets value null and so becomes a "<=>NULL"
      // predicate.
      addPredicate(realQuery, firstPredicate, col.nameInProj, value,
          metadata.getColumnType(col.nameInTable));
      firstPredicate = false;
    }

    // Add predicates not used for segmentation
    for (String colName : toProcess) {
      Object value = params.get(colName);
      addPredicate(realQuery, firstPredicate, chosenProjMeta.getProjColName(colName), value,
          metadata.getColumnType(colName));
      firstPredicate = false;
    }

    // Extra predicates are appended as given, joined with AND.
    for(String pred : predicates){
      realQuery.append(firstPredicate ? "" : " AND ");
      realQuery.append(pred);
      firstPredicate = false;
    }

    realQuery.append(")");
    // Everything after the '?' is copied unchanged.
    realQuery.append(sql, position + 1, sql.length());
    return realQuery.toString();
  }

  // Adds predicate "colName = value" to the StringBuilder.
  private static void addPredicate(StringBuilder realQuery, boolean isFirst, String colName, Object value, int sqlType) {
    // A null value uses null-safe equality (<=>), so a NULL key matches NULL rows.
    if (!isFirst)
      realQuery.append("AND ");
    realQuery.append(Tokenizer.quoteIdentifier(colName));
    if (value == null) {
      realQuery.append("<=>");
      realQuery.append("NULL");
    } else {
      realQuery.append("=");
      // Numbers are inlined through toString, without quotes.
      if (value instanceof Number)
        realQuery.append(value.toString());
      else if (value instanceof byte[]) {
        // For example, bytes {0x0A, 0xFF} become hex_to_binary('0x0aff').
        realQuery.append("hex_to_binary('0x");
        appendBytesAsHex((byte[]) value, realQuery);
        realQuery.append("')");
      } else if (value instanceof Date) {
        // A plain Date is formatted in the default calendar's time zone.
        appendDateTimeType(realQuery, (Date) value, Calendar.getInstance(), sqlType);
      } else if (value instanceof Calendar) {
        Calendar cal = (Calendar) value;
        appendDateTimeType(realQuery, cal.getTime(), cal, sqlType);
      } else {
        realQuery.append("'");
        // Escape embedded quotes so the value stays a single string literal
        realQuery.append(value.toString().replace("'", "''"));
        realQuery.append("'");
      }
    }
    realQuery.append(" ");
  }

  void close() throws SQLException {
    // Nothing to do
  }

  /**
   * High nibble first; the & 0xFF stops sign extension, so byte -1 becomes 255 and prints as "ff".
   */
  private static void appendBytesAsHex(byte[] data, StringBuilder out) {
    for (int i = 0; i < data.length; i++) {
      int v = data[i] & 0xFF;
      out.append(hex[(v & 0xF0) >>> 4]);
      out.append(hex[v & 0xF]);
    }
  }

  /**
   * @param value    The date, time, or timestamp
   * @param cal      The calendar for timezone conversion
   * @param sqlType  The SQL type of the object (date, time, timestamp, etc)
   */
  private static void appendDateTimeType(StringBuilder realQuery, Date value, Calendar cal, int sqlType) {
    // Only DATE and TIME get their own patterns. Every other type, timestamps included, uses
    // tsFormat with a numeric zone offset.
    String format;
    switch (sqlType) {
    case Types.DATE:
      format = dateFormat;
      break;
    case Types.TIME:
      format = timeFormat;
      break;
    default:
      format = tsFormat;
      break;
    }
    // A new formatter per call, because SimpleDateFormat is not thread-safe.
    SimpleDateFormat out = new SimpleDateFormat(format);
    realQuery.append("'");
    // The calendar sets the time zone the value is rendered in.
    out.setCalendar(cal);
    realQuery.append(out.format(value));
    realQuery.append("'");
  }

  /**
   * Check if predicate value is instance of the column, whose name is 'colName'
   * in table, specified data type.
   *
   * @param colName Name of column in table to check data type
   * @param value   The value to check data type
   * @throws SQLException Is thrown to report Predicate data type mismatch error.
   */
  public void checkTypeSupported(String colName, Object value) throws SQLException {
    if (!metadata.isValuesTypeCompatible(colName, value)) {
      int sqlType = metadata.getColumnType(colName);
      String vType;
      // Types.OTHER is reported as "<UDType>"; a null value is reported as "<null>".
      if (sqlType == Types.OTHER)
        vType = "<UDType>";
      else
        vType = TypeUtils.getTypeName(TypeUtils.getOIDFromSQLType(sqlType), -1);
      throw KVErrors.TypeNotSupported.makeException(value == null ? "<null>" : value.getClass().getName(), vType);
    }
  }

  boolean getFailOnMultiNodePlans() {
    // The cast requires the underlying connection to be a VConnection.
    VConnection conn = (VConnection) parentConn.getConnection();
    return conn.getFailOnMultiNodePlans();
  }

}
