/*
 * Checks the two policy jar files in the running JRE's lib/security directory. It computes the
 * SHA-1 of each file and compares the lowercase hex result with a stored expected checksum. It
 * returns true only when both files exist and both checksums match.
 */
package com.hp.cmx.sdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Hex;

public class JavaValidator {

    /**
     * Expected lowercase hex SHA-1 values for each jar; the comparison is an exact, case-sensitive
     * string match.
     */
    private static String checkSumLocalPolicyJar = "517368ab2cbaf6b42ea0b963f98eeedd996e83e3"; 
    private static String checkSumExportPolicyJar = "f6fb2af1e87fc622cda194a7d6b5f5f069653ff1"; 
    
	public static boolean checkJar() throws NoSuchAlgorithmException, FileNotFoundException, IOException {
	
		String path = System.getProperty("java.home");
		
		File localPolicyJar = new File(path + "/lib/security/local_policy.jar");
		File exportPolicyJar = new File(path + "/lib/security/US_export_policy.jar");
	
		// If either file is missing, the result is false without reading anything.
		if ( localPolicyJar.exists() && exportPolicyJar.exists()) {
		     
			
			MessageDigest md = MessageDigest.getInstance("SHA1");
			FileInputStream fis = new FileInputStream(localPolicyJar);
			byte[] dataBytes = new byte[1024];
	 
	  	    int nread = 0;
			
			while ((nread = fis.read(dataBytes))  != -1) {
			      md.update(dataBytes, 0, nread);
			};
			fis.close();
		 
		    // digest() also resets the MessageDigest, so reusing md for the second file starts
		    // from a clean state.
		    byte[] mdbytes = md.digest();
		     
	        // Hex.encodeHexString produces lowercase hex, which matches the form of the stored
	        // constants.
	        String checkSumLocalPolicy =   Hex.encodeHexString(mdbytes);
		
			if ( checkSumLocalPolicy.compareTo(checkSumLocalPolicyJar) != 0 ) {
		    	return false;
		    }
			
			fis = new FileInputStream(exportPolicyJar);
			dataBytes = new byte[1024];
	 
	  	    nread = 0;
			
			while ((nread = fis.read(dataBytes))  != -1) {
			    md.update(dataBytes, 0, nread);
			};
			fis.close();
		 
		    mdbytes = md.digest();
		     
	        String checkSumExportPolicy =   Hex.encodeHexString(mdbytes);
		
			if (checkSumExportPolicy.compareTo(checkSumExportPolicyJar) != 0) {
		    	return false;
		    }
		    
		    return true;
		}
		
		return false;
	}
	
}
