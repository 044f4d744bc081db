/*
 * Constants shared by the fudid code: the three body versions that Fudid.parse dispatches on, the
 * app type codes stored in each body, and a fixed 16-byte udid.
 */
package com.obrilor.fudid;

public interface Fconstant {
	
	/** 
	 * fudid version with short type.
	 **/
	public static final short FUDID_VERSION0 = 0;			//version 0.
	public static final short FUDID_VERSION1 = 1;			//version 1.
	public static final short FUDID_VERSION2 = 2;			//version 2.

	/** 
	 * app type (fudid) with short type.
	 **/	
	public static final short FUDID_APP_TYPE_IPHONE = 1;
	public static final short FUDID_APP_TYPE_IPAD = 2;
	/**
	 * Fudid.parse reads a body with this type as version 2 unless its stored version is 1.
	 */
	public static final short FUDID_APP_TYPE_APHONE = 3;
	public static final short FUDID_APP_TYPE_APAD = 4;
	public static final short FUDID_APP_TYPE_WPHONE = 5;
	public static final short FUDID_APP_TYPE_WPAD = 6;
	public static final short FUDID_APP_TYPE_OTT = 7;
	
	/**
	 * Returned by fudidt_v0.defaultudid when building a udid from a random UUID throws.
	 */
	public static final byte[] FUDID_UDID_DEFAULT = 
	{
		(byte)0x12,(byte)0xb3,(byte)0xd1,(byte)0x90,(byte)0x1d,(byte)0x7f,(byte)0x57,(byte)0x20,
		(byte)0xd1,(byte)0xa2,(byte)0x82,(byte)0x6d,(byte)0x91,(byte)0xef,(byte)0xa3,(byte)0x87
	};
	
	
}
