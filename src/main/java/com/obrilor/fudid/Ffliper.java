/*
 * Reverses the byte order of 16-, 32- and 64-bit values; Ftype uses it so ByteBuffer writes body
 * fields little-endian.
 */
package com.obrilor.fudid;

public class Ffliper {
	
	public static short flipShort(short value)
	{
		return Short.reverseBytes(value);
	}
	
	public static int flipInt(int value)
	{
		return Integer.reverseBytes(value);
	}
	
	public static long flipLong(long value)
	{
		return Long.reverseBytes(value);
	}
	
}
