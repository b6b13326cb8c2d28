/*
 * Constant holder for block purge defaults, with purging disabled; the private constructor stops
 * instantiation.
 */
package com.hp.cmx.model.retention;

public final class BlockPurgeDefaults {

	private BlockPurgeDefaults(){
		//prevent instantiation
	}
	
	public static final String DEFAULT_EXCHANGE_NAME = "cmx.direct";
	public static final String DEFAULT_QUEUE_NAME = "blockPurgeQueue";
	public static final boolean DEFAULT_ENABLED = false;
}
