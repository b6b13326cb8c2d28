package com.hp.sync.crypto;

public enum CryptoAlgorithm {
	UNKNOWN(   (byte) 0, /*keyLength*/0,   /*keyAlgorithm*/"",    /*cipherAlgorithm*/""                     ),
	NONE(      (byte) 1, /*keyLength*/0,   /*keyAlgorithm*/"",    /*cipherAlgorithm*/""                     ),
	REV1KEY(   (byte) 2, /*keyLength*/256, /*keyAlgorithm*/"AES", /*cipherAlgorithm*/"AES/CBC/NoPadding"    ),
	REV1DATA(  (byte) 3, /*keyLength*/256, /*keyAlgorithm*/"AES", /*cipherAlgorithm*/"AES/CBC/PKCS5Padding");
	
	private final byte myAlgorithmTag;
	private final int  myKeyLength;
	private final String myKeyAlgorithm;
	private final String myCipherAlgorithm;
	
	private CryptoAlgorithm(final byte anAlgorithmTag, final int keyLength, final String keyAlgorithm, final String cipherAlgorithm){
		myAlgorithmTag 		= anAlgorithmTag;
		myKeyLength    		= keyLength;
		myKeyAlgorithm		= keyAlgorithm;
		myCipherAlgorithm	= cipherAlgorithm;
	}
	
	public static CryptoAlgorithm fromCode(final byte code){
		if(REV1KEY.getCode() == code){
			return REV1KEY;
		} else if(REV1DATA.getCode() == code){
			return REV1DATA;
		} else if(NONE.getCode() == code){
			return NONE;
		} else {
			return UNKNOWN;
		}
	}
	
	/*
	 * getCode() returns a single byte that can be converted back to a CryptoAlgorithm 
	 * enum with CryptoAlgorithm.fromCode(byte code) 
	 */
	public byte getCode(){
		return myAlgorithmTag;
	}
	
	public String keyAlgorithm(){
		return myKeyAlgorithm;
	}
	
	public String cipherAlgorithm(){
		return myCipherAlgorithm;
	}
	
	public int keyLength(){
		return myKeyLength;
	}
}
