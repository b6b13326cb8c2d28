package com.hp.sync.common.api.validation;

/**
 * Empty interface with no members; it carries no behavior itself.
 */
public interface FolderGroup {
    
}
