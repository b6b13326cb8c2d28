package com.seltenix.api.export;

/**
 * Callback interface the client application implements, like GetAnchorCallback.
 */
public interface GetAuxOutputCallback {

	/**
	 * @param context An object of the currently active context
	 */
	String getAuxOutputCallback(CallingContext context, int auxIndex);
	
}
