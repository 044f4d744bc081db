/*
 * Wraps a body in a 4-byte header and masks it with XOR. encode computes a checksum over the plain
 * body and builds a header holding a clock-seeded random value and that checksum. It then XORs
 * every byte from offset 2 onward with a 2-byte key. The key comes from the random value and the
 * KEYS_ENCRYPT entry its bits select, so decrypt can rebuild it from the unmasked first two bytes.
 * decode and check undo the mask and compare the stored checksum with one recomputed over the
 * body: decode throws on a mismatch, check returns false.
 */
package com.obrilor.fudid;

import java.util.Random;

public class Fencoder {

	/**
	 * XORed into each checksum after the data bytes are folded into two.
	 */
	public static final short KEY_CHECKSUM = 0x6f2d;

	//fudid encrypt keys, selected by the header's key index.
	public static final short[] KEYS_ENCRYPT = 
	{
		(short)0x0000, (short)0x0000, (short)0x0000, (short)0x0000, 
		(short)0x0000, (short)0x0000, (short)0x0000, (short)0x0000,
		(short)0x0000, (short)0x0000, (short)0x0000, (short)0x0000,
		(short)0x0000, (short)0x0000, (short)0x0000, (short)0x0000
	};
	
	/**
	 * Never throws for bad content: returns false for null or input shorter than the header,
	 * otherwise true only when the unmasked header checksum matches the checksum of the bytes
	 * after the header.
	 */
	public static boolean check(byte[] data)
	{
		if(data == null || data.length < header.HEADER_LENGTH)
			return false;
		
		// The key can be read from the still-masked input because encrypt leaves bytes 0-1
		// untouched.
		byte[] decryptdata = decrypt(data, decryptkey(data));
		
		//header
		header hder = new header(decryptdata);
		short cks1 = hder.getChecksum();
		
		// Covers the same bytes that decode copies into its result, so check and decode agree on
		// which inputs are valid.
		short cks2 = checksum(decryptdata, header.HEADER_LENGTH, data.length - header.HEADER_LENGTH);
		if(cks1 == cks2)
		{
			return true;
		}
		else
		{
			return false;
		}
		
	}
	
	/**
	 * Returns null for null or empty input. The output is HEADER_LENGTH bytes longer than the
	 * input, so a 28-byte body becomes 32 bytes.
	 */
	public static byte[] encode(byte[] data)
	{
		if(data == null || data.length == 0)
			return null;
		
		//header
		header hder = new header();
		
		//calculate checksum.
		hder.setChecksum(checksum(data));		
		
		//init header bytes
		byte[] hderdata = hder.toBytes();
		
		//init encrypt key
		short random_key = hder.getRandom();
		// getKeyIndex yields 0..15, which stays inside the 16-entry table.
		short private_key = KEYS_ENCRYPT[hder.getKeyIndex()];
		short encrypt_key = (short)(random_key ^ private_key);
		
		//init whole data
		byte[] tmpdata = new byte[header.HEADER_LENGTH + data.length];

		//add header
		for(int i = 0; i < hderdata.length; ++i)
		{
			tmpdata[i] = hderdata[i];
		}
		
		//add data
		for(int i = 0; i < data.length; ++i)
		{
			tmpdata[i + hderdata.length] = data[i];
		}
		
		// The header checksum and the body are masked; the random field stays readable for
		// decryptkey.
		return encrypt(tmpdata, encrypt_key);
	}
	
	/**
	 * Returns null for null input or input shorter than the header, and throws Fudidexp when the
	 * stored and recomputed checksums differ.
	 */
	public static byte[] decode(byte[] data) throws Fudidexp
	{
		if(data == null || data.length < header.HEADER_LENGTH)
			return null;
		
		byte[] decryptdata = decrypt(data, decryptkey(data));
		
		//get original data
		byte[] original = new byte[decryptdata.length - header.HEADER_LENGTH];
		for(int i = 0; i < original.length; ++i)
		{
			original[i] = decryptdata[i + header.HEADER_LENGTH];
		}
		
		//verify checksum
		short cks1 = Fstring.byte2short(decryptdata[3], decryptdata[2]);
		// Bytes 2-3 of the unmasked data are the checksum field, read in the same order that
		// header(byte[]) uses. The checksum is recomputed over the body alone, matching encode,
		// which checksums before the header is attached.
		short cks2 = checksum(original);
		
		if(cks1 != cks2)
			throw new Fudidexp("error: checksum of the input udid is not valid.");
		
		return original;
	}
	
	/**
	 * @param data the data bytes, without the checksum field
	 */
	public static short checksum(byte[] data)
	{
		// Folds the data into two bytes: even-index bytes XOR into bchks[0] and odd-index bytes
		// into bchks[1]. For {01,02,03,04,05} that gives bchks[0]=01^03^05=07 and
		// bchks[1]=02^04=06, which are joined and XORed with KEY_CHECKSUM. Arrays shorter than
		// HEADER_LENGTH return 0 without folding.
		short chks = 0;
		
		if(data.length < header.HEADER_LENGTH)
			return chks;
		
		byte[] bchks = new byte[2];
		
		int idx = 0;
		for(int i = 0; i < data.length; ++i)
		{
			bchks[idx] ^= data[i];
			
			if(++idx == 2) idx = 0;
		}
				
		chks = Fstring.byte2short(bchks[1], bchks[0]);
		chks ^= Fencoder.KEY_CHECKSUM;
		
		return chks; 
	}
	
	/**
	 * @param data the data bytes, without the checksum field
	 */
	public static short checksum(byte[] data, int offset, int length)
	{
		short chks = 0;
		
		// Same folding as checksum(byte[]), but over data[offset, offset+length), cut short at the
		// array end. The 0 result for short input depends on the whole array's length, not on the
		// range.
		if(data.length < header.HEADER_LENGTH)
			return chks;
		
		byte[] bchks = new byte[2];
		
		int idx = 0;
		// Parity restarts at offset, so the first byte of the range always goes into bchks[0].
		for(int i = offset; i < offset + length && i < data.length; ++i)
		{
			bchks[idx] ^= data[i];
			
			if(++idx == 2) idx = 0;
		}
				
		chks = Fstring.byte2short(bchks[1], bchks[0]);
		chks ^= Fencoder.KEY_CHECKSUM;
		
		return chks; 
	}

	/**
	 * Reads the plain random field, takes KEYS_ENCRYPT at bits 4-7 of it and XORs the two,
	 * rebuilding the key that encode used.
	 */
	private static short decryptkey(byte[] data)
	{
		//gen header
		header hder = new header(data);
		
		//init decrypted key
		short random_key = hder.getRandom();
		short private_key = KEYS_ENCRYPT[hder.getKeyIndex()];
		return (short)(random_key ^ private_key);
	}
	
	/**
	 * Works on a copy, so the caller's array is unchanged. XOR undoes itself, so decrypt with the
	 * same key restores the input.
	 */
	private static byte[] encrypt(byte[] data, short key)
	{
		//init encrypted data buffer
		byte[] encryptdata = new byte[data.length];
		for(int i = 0; i < data.length; ++i)
		{
			encryptdata[i] = data[i];
		}
		
		//encrypt everything after the random field (checksum and data)
		int keyidx = 0;
		byte[] keys = Fstring.short2byte(key);
		// Starts at 2 to keep the random field readable. The key bytes alternate: byte 2 uses
		// keys[0], byte 3 uses keys[1], byte 4 uses keys[0] again.
		for(int i = 2; i < encryptdata.length; ++i)
		{
			encryptdata[i] ^= keys[keyidx];
			if(++keyidx == 2) keyidx = 0;
		}
		
		return encryptdata;
	}
	
	/**
	 * Runs the same steps as encrypt and gives identical output for the same key.
	 */
	private static byte[] decrypt(byte[] data, short key)
	{
		//init decrypted data buffer
		byte[] decryptdata = new byte[data.length];
		for(int i = 0; i < data.length; ++i)
		{
			decryptdata[i] = data[i];  
		}
		
		//decrypt everything after the random field (checksum and data)
		int keyidx = 0;
		byte[] keys = Fstring.short2byte(key);
		for(int i = 2; i < decryptdata.length; ++i)
		{
			decryptdata[i] ^= keys[keyidx];
			if(++keyidx == 2) keyidx = 0;
		}
		
		return decryptdata;
	}
	
	/**
	 * In-memory form of the 4-byte header. toBytes and the byte[] constructor use matching
	 * positions: random in bytes 0-1, checksum in bytes 2-3.
	 */
	public static class header{

		/**
		 * header layout: 2B random, 2B checksum
		 * */
		public static final int HEADER_LENGTH = 4;
		
		private short random = 0;
		private short checksum = 0;
		
		public header(){
			
			//use the current time
			Random rnd = new Random(System.currentTimeMillis());
			// Seeded with the clock, so headers built in the same millisecond get the same random
			// value and therefore the same key.
			random = (short)rnd.nextInt();
			
			checksum = 0;
		}
		
		/**
		 * Reads only the first four bytes; its callers check the length first.
		 */
		public header(byte[] data){
			
			random = Fstring.byte2short(data[1], data[0]);
			checksum = Fstring.byte2short(data[3], data[2]);
		}
		
		/**
		 * Bits 4-7 of the random value, giving 0..15. For random 0x3A5C: 0x5C & 0xF0 = 0x50, and
		 * shifting right by 4 gives 5.
		 */
		public int getKeyIndex(){
			return (random & 0xf0) >> 4;
		}

		public short getRandom(){
			return random;
		}
				
		public void setChecksum(short checksum) {
			this.checksum = checksum;
		}

		public short getChecksum() {
			return checksum;
		}
		
		public byte[] toBytes()
		{
			byte[] data = new byte[HEADER_LENGTH];
			byte[] tmp = Fstring.short2byte(random);
			data[0] = tmp[0];
			data[1] = tmp[1];
			tmp = Fstring.short2byte(checksum);
			data[2] = tmp[0];
			data[3] = tmp[1];
			return data;
		}
		
	}
	
	/**
	 * Round-trip demo: encodes six fixed bytes, then prints each stage in hex and the check
	 * result. A checksum mismatch prints the exception message.
	 */
	public static void test()
	{
		byte[] data = {(byte)0xf1, 0x01, 0x34, 0x1e, (byte)0xda, 0x28};
		System.out.println("info: input data:" + Fstring.byte2hex(data));
		
		byte[] encrypted_data = encode(data);
		System.out.println("info: encrypted data:" + Fstring.byte2hex(encrypted_data));
		
		boolean checkflag = check(encrypted_data);
		System.out.println("info: check result: " + checkflag);
		
		try
		{
			byte[] decrypted_data = decode(encrypted_data);
			System.out.println("info: decrypted data:" + Fstring.byte2hex(decrypted_data));
		}
		catch(Exception e)
		{
			System.out.println(e.getMessage());
		}
	}
	
}
