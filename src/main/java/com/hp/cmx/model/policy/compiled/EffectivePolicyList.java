package com.hp.cmx.model.policy.compiled;

import java.util.ArrayList;
import java.util.Collection;

/**
 * This class exists to provide a simple List type for {@link EffectivePolicy}
 * objects.
 * 
 */
public class EffectivePolicyList extends ArrayList<EffectivePolicy<? extends CompiledPolicyRule>> {
    /**
     * A named non-generic subclass lets the element type be recovered at runtime despite erasure,
     * for example by Jackson.
     */
    private static final long serialVersionUID = 1L;

    public EffectivePolicyList() {
        super();
    }
    
    public EffectivePolicyList(Collection <? extends EffectivePolicy<? extends CompiledPolicyRule>> policies) {
        super(policies);
    }
}
