package com.hp.cmx.model.policy.backup;

import com.hp.cmx.model.policy.compiled.CompiledBackupRule;

import java.util.ArrayList;
import java.util.Collection;

/**
 * POJO representing list of effective backup rules.
 */
public class EffectiveBackupRuleList extends ArrayList<CompiledBackupRule> {

    // Declare serialVersionUid to suppress serialization warning.
    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     */
    public EffectiveBackupRuleList() { }

    /**
     * Constructor.
     * @param rules
     *      list of rules
     */
    public EffectiveBackupRuleList(Collection<CompiledBackupRule> rules) {
        // Copies the given rules in iteration order. A null collection throws
        // NullPointerException.
        super(rules);
    }

}
