package com.hp.cmx.metadata.connector.phoenix;

import com.hp.cmx.metadata.connector.SqlColumn;

/**
 * A column of a search query, named as the query's select list names it (e.g. "T1.L"), that
 * builds the conditions on it.
 */
public class Column extends SqlColumn<Condition> {

    public Column(String name) {
        super(name);
    }

    @Override
    protected Condition condition(String sql, Object... bindValues) {
        return new Condition(sql, bindValues);
    }
}
