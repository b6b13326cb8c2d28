package com.hp.cmx.metadata.connector;

import com.google.common.base.Joiner;

import java.util.Collections;

/**
 * A column of a search query, named as the query's select list names it (e.g. "T1.L" or
 * "T1.name"), that builds the conditions on it as conditions of type C.
 */
public abstract class SqlColumn<C extends SqlCondition> {
    private final String name;

    protected SqlColumn(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Makes the condition with this SQL and bind values.
     */
    protected abstract C condition(String sql, Object... bindValues);

    public C eq(Object value) {
        return condition(name + " = ?", value);
    }

    public C in(Object[] values) {
        // An empty list matches no row.
        return values.length == 0 ? condition("1 = 0") : condition(name + " IN (" + placeholders(values.length) + ")", values);
    }

    public C notin(Object[] values) {
        // An empty list excludes no row.
        return values.length == 0 ? condition("1 = 1") : condition(name + " NOT IN (" + placeholders(values.length) + ")", values);
    }

    public C ilike(String pattern) {
        return condition(name + " ILIKE ?", pattern);
    }

    /**
     * Matches any of the patterns.
     */
    public C ilike(String[] patterns) {
        String one = name + " ILIKE ?";
        // An empty list matches no row.
        if (patterns.length == 0) {
            return condition("1 = 0");
        }
        return condition("(" + Joiner.on(" OR ").join(Collections.nCopies(patterns.length, one)) + ")", (Object[]) patterns);
    }

    public C between(Object low, Object high) {
        return condition(name + " BETWEEN ? AND ?", low, high);
    }

    public C ge(Object value) {
        return condition(name + " >= ?", value);
    }

    public C le(Object value) {
        return condition(name + " <= ?", value);
    }

    public C isNull() {
        return condition(name + " IS NULL");
    }

    private static String placeholders(int count) {
        return Joiner.on(",").join(Collections.nCopies(count, "?"));
    }
}
