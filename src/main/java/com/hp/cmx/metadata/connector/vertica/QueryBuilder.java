package com.hp.cmx.metadata.connector.vertica;

/**
 * Builds a Vertica SELECT the way the Phoenix searches build theirs.
 */
public class QueryBuilder extends com.hp.cmx.metadata.connector.QueryBuilder {
}
