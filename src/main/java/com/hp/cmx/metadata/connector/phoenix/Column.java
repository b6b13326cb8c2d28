package com.hp.cmx.metadata.connector.phoenix;

import java.util.Collections;

/**
 * A column of a search query, named as the query's select list names it (e.g. "T1.L"), that
 * builds the conditions on it.
 */
public class Column {
    private final String name;

    public Column(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Condition eq(Object value) {
        return new Condition(name + " = ?", value);
    }

    public Condition in(Object[] values) {
        // An empty list matches no row.
        return values.length == 0 ? new Condition("1 = 0") : new Condition(name + " IN (" + placeholders(values.length) + ")", values);
    }

    public Condition notin(Object[] values) {
        // An empty list excludes no row.
        return values.length == 0 ? new Condition("1 = 1") : new Condition(name + " NOT IN (" + placeholders(values.length) + ")", values);
    }

    public Condition ilike(String pattern) {
        return new Condition(name + " ILIKE ?", pattern);
    }

    /**
     * Matches any of the patterns.
     */
    public Condition ilike(String[] patterns) {
        String one = name + " ILIKE ?";
        return new Condition("(" + String.join(" OR ", Collections.nCopies(patterns.length, one)) + ")", (Object[]) patterns);
    }

    public Condition between(Object low, Object high) {
        return new Condition(name + " BETWEEN ? AND ?", low, high);
    }

    public Condition ge(Object value) {
        return new Condition(name + " >= ?", value);
    }

    public Condition le(Object value) {
        return new Condition(name + " <= ?", value);
    }

    public Condition isNull() {
        return new Condition(name + " IS NULL");
    }

    private static String placeholders(int count) {
        return String.join(",", Collections.nCopies(count, "?"));
    }
}
