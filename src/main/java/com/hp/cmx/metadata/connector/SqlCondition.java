package com.hp.cmx.metadata.connector;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A piece of a WHERE clause with one "?" per bind value, values in placeholder order. The
 * Phoenix and Vertica searches each have their own Condition type over it.
 */
public class SqlCondition {
    private final String sql;
    private final List<Object> bindValues;

    protected SqlCondition(String sql, Object... bindValues) {
        this.sql = sql;
        this.bindValues = Arrays.asList(bindValues);
    }

    public String getSql() {
        return sql;
    }

    public List<Object> getBindValues() {
        return Collections.unmodifiableList(bindValues);
    }
}
