package com.hp.sync.exceptions;

/**
 * Names a message and the bundle holding its text. MessageCodeException turns these into text
 * through MessageCodeManager.
 */
public interface MessageCode {
	/**
     * Gets the name (unique identifier) for this message code.
     * @return Name for this messageCode
     */
	String getName();

	/**
     * Gets the resource bundle that contains the error messages for this module
     * @return Resource bundle base name without the locale info.
     */
	String getResBundleName();
}
