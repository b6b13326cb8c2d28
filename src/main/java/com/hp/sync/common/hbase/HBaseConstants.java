package com.hp.sync.common.hbase;

/**
 * This class stores constants that are general for any HBase operations not specified to a particular table.
 * 
 */
public final class HBaseConstants {
	/*
	 * The Constant filename for the "success" file that is written at the end of successful map reduce jobs.
	 */
	public static final String SUCCESS = "/_SUCCESS";

	/*
	 * The Constant filename for the file that is used to store the results of the map reduce job.
	 */
	public static final String MAPREDUCETMPFILE = "/part-r-00000";

	/**
	 * Both paths start with "/" so they can be appended straight to a job output directory. This
	 * class is not meant to be instantiated.
	 */
	private HBaseConstants() {
	}

}
