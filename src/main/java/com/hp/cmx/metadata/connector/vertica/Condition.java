package com.hp.cmx.metadata.connector.vertica;

import com.hp.cmx.metadata.connector.SqlCondition;

/**
 * A piece of a WHERE clause with one "?" per bind value, values in placeholder order.
 */
public class Condition extends SqlCondition {

    Condition(String sql, Object... bindValues) {
        super(sql, bindValues);
    }
}
