package com.hp.cmx.metadata.connector.phoenix;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A piece of a WHERE clause with one "?" per bind value, values in placeholder order.
 */
public class Condition {
    private final String sql;
    private final List<Object> bindValues;

    Condition(String sql, Object... bindValues) {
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
