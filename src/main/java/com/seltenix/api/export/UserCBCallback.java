package com.seltenix.api.export;

/**
 * Implementations take an input file path and return the output file path.
 */
public interface UserCBCallback
{

	/**
	 * Call the callback program and return the output file.
	 * 
	 * @param context the calling context
	 * @param inputFile the input file
	 * @return the output file
	 */
	public String userCBCallback(CallingContext context, String inputFile);

}
