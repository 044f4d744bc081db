/*
 * Static helpers that convert between byte arrays, uppercase hex text and shorts.
 */
package com.obrilor.fudid;

public class Fstring {
	
	private static final String HEX = "0123456789ABCDEF";
	
	public static String byte2hex(byte[] data)
	{
		StringBuilder sb = new StringBuilder(data.length * 2);
		for(int i = 0; i < data.length; ++i)
		{
			// The 0x0f mask drops the sign bits that the shift of a negative byte brings in, so
			// byte 0xF1 gives "F" then "1".
			sb.append(HEX.charAt((data[i] >> 4) & 0x0f)).append(HEX.charAt(data[i] & 0x0f));
		}
		return sb.toString();
	}
	
	public static byte[] hex2byte(String hex) throws Fudidexp
	{
		if(hex.length() % 2 != 0)
			throw new Fudidexp("error: hex string of odd length.");
		
		byte[] data = new byte[hex.length() / 2];
		for(int i = 0; i < data.length; ++i)
		{
			// Uppercasing first lets lowercase hex through, and any other character makes indexOf
			// return -1, which throws below.
			int high = HEX.indexOf(Character.toUpperCase(hex.charAt(2 * i)));
			int low = HEX.indexOf(Character.toUpperCase(hex.charAt(2 * i + 1)));
			if(high < 0 || low < 0)
				throw new Fudidexp("error: invalid hex string.");
			data[i] = (byte)((high << 4) | low);
		}
		return data;
	}
	
	public static short byte2short(byte high, byte low)
	{
		// The 0xff masks stop negative bytes from sign-extending, so high 0x12 and low 0x34 give
		// 0x1234.
		return (short)(((high & 0xff) << 8) | (low & 0xff));
	}
	
	public static byte[] short2byte(short value)
	{
		// The low byte comes first, so 0x1234 gives {0x34, 0x12}, the reverse of byte2short's
		// argument order.
		return new byte[]{(byte)value, (byte)(value >> 8)};
	}
	
	public static byte[] copy(byte[] data)
	{
		return data.clone();
	}
	
}
