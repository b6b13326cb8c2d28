/*
 * A named ArrayList of Policy objects; the copy constructor accepts any collection of Policy or
 * its subclasses.
 */
package com.hp.cmx.model.policy;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list of Policy objects.
 *
 */
public class PolicyList extends ArrayList<Policy> {
    private static final long serialVersionUID = 1L;

    public PolicyList() {
        super();
    }
    
    public PolicyList(final Collection<? extends Policy> collection) {
        super(collection);
    }
}
