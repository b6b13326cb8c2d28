package com.seltenix.api.filter;

public class ExtSubFileMetadata {
	/**
	 * Package-private, so same-package code can assign it; null until then.
	 */
	MetadataInfo[]       m_metadata         = null;   // MetadataInfo array
	private boolean      m_isCharsetConverted = false;// Whether charset is converted.
	
	/*
	 * The metadata information of the sub-file
	 */
	public MetadataInfo[] getMetadataInfo(){
		return m_metadata;
	}

	public boolean isCharsetConverted(){
		return m_isCharsetConverted;
	}
	
}
