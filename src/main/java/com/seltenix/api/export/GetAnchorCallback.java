package com.seltenix.api.export;

/**
 * Anchor generator Callback interface which the client application implements.
 * @see Doc.ExportConfig
 */
public interface GetAnchorCallback {
	
	/**
	 * @param context An object of the currently active context
	 * @param anchorType Not used, reserved for future use.
	 * @param targetIndex Not used, reserved for future use.
	 * @param anchorRef Identifies the anchor to be returned. Usually a URL.
	 * @param anchorText Identifies the anchor text to be returned.
	 * @return a String of formatted anchor text
	 */
	String getAnchorCallback(CallingContext context, int anchorType, int targetIndex, String anchorRef, int anchorText);
	
}
