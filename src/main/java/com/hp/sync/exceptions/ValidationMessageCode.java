/*
 * Validation message codes, each identified by its constant name and resolved from the "Messages"
 * bundle.
 */
package com.hp.sync.exceptions;

public enum ValidationMessageCode implements MessageCode {
	ValidationError, CheckNotNullOrEmptyError;

    @Override
    public String getName() {
        return name();
    }

    @Override
    public String getResBundleName() {
        return "Messages";
    } 
}
