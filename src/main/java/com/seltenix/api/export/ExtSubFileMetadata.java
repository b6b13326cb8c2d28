package com.seltenix.api.export;

/**
 * Returned by the BatchExtractSubFileMeta or ExtractSubFileMeta method with subfile metadata information. 
 *
 */
public class ExtSubFileMetadata {

	/**
	 * Package-private so same-package code can set it; the getter returns this same array, not a
	 * copy.
	 */
	MetadataInfo[] m_metadata = null;
	private boolean m_isCharsetConverted = false;

	
	/**
	 * Returns an array of MetadataInfo objects with metadata information.
	 * @see MetadataInfo
	 */
	public MetadataInfo[] getMetadataInfo() {
		return m_metadata;
	}
	
	/**
	 * Returns true if a character set conversion was applied.
	 */
	public boolean isCharsetConverted() {
		return m_isCharsetConverted;
	}
}
