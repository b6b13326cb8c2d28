package com.hp.cmx.api.search;

import com.hp.cmx.model.metadata.Id;

import java.util.Set;

/**
 * Parses search parameters into objects (<code>P</code>) that can be used
 * to execute searches.
 */
public interface QueryParser<P> {

    /**
     * Create an instance of <code>P</code> from the specified parameters.
     * 
     * @param query
     *            The query to be executed: contains fields to be searched followed by their values.
     * @param sort
     *            Optional: denotes the field names to be sorted on. Each field has a direction (+ for ascending, - for descending)
     * @param skip
     *            The number of results to be skipped. Necessary for pagination
     * @param limit
     *            The maximum number of results to be returned. Necessary for pagination.
     * @param realms
     *            Set of realms to limit the search to.
     * @return an instance of <code>P</code>
     */
    public P parse(String query, String sort, int skip, int limit, Set<Id> realms);

}
