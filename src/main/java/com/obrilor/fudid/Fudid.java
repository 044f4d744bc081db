/*
 * Turns device inputs into hex fudid strings and back. Each create overload picks a layout from
 * its inputs: app type and channel alone give version 0, a udid gives version 1, and a mac with
 * device identifiers gives version 2. The body then passes through Fencoder.encode and
 * Fstring.byte2hex. Any exception in the version 1 or 2 paths falls back to a version 0 string
 * instead of reaching the caller. parse runs the chain in reverse and chooses the body class by
 * version, while check only verifies the checksum.
 */
package com.obrilor.fudid;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import com.obrilor.fudid.Ftype.fudidt;

/**
 * Fudid facade: create, parse and check fudid strings.
 * */

public final class Fudid {

	/**
	 * The udid is random and the header random is clock-seeded, so repeated calls give different
	 * strings.
	 */
	public static String create(short appType, int channelID)
	{
		fudidt fut = new Ftype.fudidt_v0(appType, channelID);
		
		byte[] body = fut.encode();
		
		// Turns the 28-byte body into 32 bytes: 4 header bytes plus the masked body.
		byte[] bfudid = Fencoder.encode(body);
		
		return Fstring.byte2hex(bfudid);
	}
	
	/**
	 * A udid that is not 16 bytes makes fudidt_v1 throw, which the catch below handles.
	 */
	public static String create(short appType, int channelID, byte[] budid)
	{
		try
		{
			fudidt fut = new Ftype.fudidt_v1(appType, channelID, budid);
			
			byte[] body = fut.encode();
			
			byte[] bfudid = Fencoder.encode(body);
			
			return Fstring.byte2hex(bfudid);
		}
		catch(Exception e)
		{
			// The fallback drops the udid, and the returned string does not show which layout was
			// used.
			return create(appType, channelID);
		}
	}
	
	/**
	 * Exceptions while converting the hex udid also fall back to version 0.
	 */
	public static String create(short appType, int channelID, String strudid)
	{
		try
		{
			byte[] budid = Fstring.hex2byte(strudid);
			return create(appType, channelID, budid);
		}
		catch(Exception e)
		{
			return create(appType, channelID);
		}
	}
	
	/**
	 * Version 2: takes MD5 over deviceID then androidID and keeps the first 8 of the 16 digest
	 * bytes to store next to the mac.
	 */
	public static String create(short appType, int channelID, byte[] mac, byte[] deviceID, byte[] androidID)
	{
		try
		{
			//md5
			MessageDigest md = MessageDigest.getInstance("md5");
			// Feeding both arrays into one digest is the same as hashing their concatenation, so
			// deviceID {1,2} plus androidID {3} hashes like {1,2,3}.
			md.update(deviceID);
			md.update(androidID);
			byte[] md5 = md.digest();
			
			//get first 8 bytes
			byte[] md5first8b = new byte[Ftype.MD5_FIRST8B_LENGTH];
			for(int i = 0; i < md5first8b.length; ++i)
			{
				md5first8b[i] = md5[i];
			}
			
			// A mac that is not 6 bytes long makes fudidt_v2 throw, and the catch returns a
			// version 0 string instead.
			fudidt fut = new Ftype.fudidt_v2(appType, channelID, md5first8b, mac);

			byte[] body = fut.encode();
			
			byte[] bfudid = Fencoder.encode(body);
			
			return Fstring.byte2hex(bfudid);
		}
		catch(Exception e)
		{
			return create(appType, channelID);
		}
	}

	/**
	 * String form of the version 2 overload: the mac is given as hex, and the two identifiers are
	 * hashed as text.
	 */
	public static String create(short appType, int channelID, String strMac, String strDeviceID, String strAndroidID)
	{
		try
		{
			//md5
			MessageDigest md = MessageDigest.getInstance("md5");
			// getBytes uses the platform default charset, so non-ASCII identifiers can hash
			// differently on different platforms.
			md.update(strDeviceID.getBytes());
			md.update(strAndroidID.getBytes());
			byte[] md5 = md.digest();
			
			//get first 8 bytes
			byte[] md5first8b = new byte[Ftype.MD5_FIRST8B_LENGTH];
			for(int i = 0; i < md5first8b.length; ++i)
			{
				md5first8b[i] = md5[i];
			}
			
			// Must decode to 6 bytes, for example "001122334455", or the call falls back to
			// version 0.
			byte[] mac = Fstring.hex2byte(strMac);
			
			fudidt fut = new Ftype.fudidt_v2(appType, channelID, md5first8b, mac);

			byte[] body = fut.encode();
			
			byte[] bfudid = Fencoder.encode(body);
			
			return Fstring.byte2hex(bfudid);
		}
		catch(Exception e)
		{
			return create(appType, channelID);
		}
	}
	
	/**
	 * Converts hex to bytes, runs decode (unmask and checksum test), checks for a 28-byte body,
	 * then dispatches on the version field.
	 */
	public static fudidt parse(String fudid) throws Fudidexp
	{
		try
		{
			//to byte[] from string
			byte[] bfudid = Fstring.hex2byte(fudid);
			
			//decode bytes to get body data
			byte[] body = Fencoder.decode(bfudid);
			
			//check body length
			if(body.length != Ftype.FUDID_BODY_LENGTH)
				throw new Fudidexp("error: invalid input fudid.");
			
			//parse version field(bytes index:4~5)
			ByteBuffer bb = ByteBuffer.allocate(Ftype.FUDID_BODY_LENGTH);
			bb.put(body);
			bb.flip();
			
			// Reads only version and type here; the chosen class rereads the whole body.
			short version = Ffliper.flipShort(bb.getShort());
			short type = Ffliper.flipShort(bb.getShort());
			// App type APHONE forces version 2 unless the stored version is 1. A type 3 body
			// stored with version 0 is parsed by fudidt_v2, and the returned object's version
			// still reads 0.
			if(type == Fconstant.FUDID_APP_TYPE_APHONE && version != Fconstant.FUDID_VERSION1) version = Fconstant.FUDID_VERSION2;
			
			//parse body data by version
			fudidt ft = null;
			// Versions outside 0..2 throw.
			switch(version)
			{
			case Fconstant.FUDID_VERSION0:
				ft = new Ftype.fudidt_v0(body);
				break;
			case Fconstant.FUDID_VERSION1:
				ft = new Ftype.fudidt_v1(body);
				break;
			case Fconstant.FUDID_VERSION2:
				ft = new Ftype.fudidt_v2(body);
				break;
			default:
				throw new Fudidexp("error: invalid fudid version.");
			}
			
			return ft;
			
		}
		catch(Exception e)
		{
			// Every failure, including a Fudidexp thrown above, is rewrapped with its message.
			throw new Fudidexp(e.getMessage());
		}
	}
	
	/**
	 * Tests only the checksum, so a body of the wrong length or an unknown version can still pass.
	 * Any exception, such as a failed hex conversion, gives false.
	 */
	public static boolean check(String fudid)
	{
		try
		{
			byte[] bfudid = Fstring.hex2byte(fudid);
			
			return Fencoder.check(bfudid);
			
		}
		catch(Exception e)
		{
			return false;
		}
		
	}
	
	/**
	 * Manual check: builds one fudid per version, prints it, parses it back and compares type and
	 * channel, plus the udid or mac, printing pass or fail.
	 */
	public static void test()
	{
		try
		{
			System.out.println("------------test version 0-------------");
			
			short appType0 = Fconstant.FUDID_APP_TYPE_IPHONE;
			int channelID0 = 2134;
			
			String str = create(appType0, channelID0);
			System.out.println("input with apptype:" + appType0 + ", channel id:" + channelID0);
			System.out.println("output fudid: " + str);
			System.out.println("check fudid: " + check(str));
			
			fudidt ft0 = parse(str);
			System.out.println("parse fudid: " + ft0.info());
			
			boolean failed = false;
			if(appType0 != ft0.getType())
			{
				System.out.println("error: app type is not equal.");
				failed = true;
			}
			if(channelID0 != ft0.getCid())
			{
				System.out.println("error: channel id is not equal.");
				failed = true;
			}
			if(!failed)
				System.out.println("test passed.");
			else
				System.out.println("test failed.");

			System.out.println("------------test version 1-------------");
			
			short appType1 = Fconstant.FUDID_APP_TYPE_APHONE;
			int channelID1 = 3244;
			String strUDID = "00112233445566778899AABBCCDDEEFF";
			
			// An APHONE body stored with version 1 stays version 1 in parse.
			str = create(appType1, channelID1, strUDID);
			System.out.println("input with apptype:" + appType1 + ", channel id:" + channelID1 + ", udid:" + strUDID);
			System.out.println("output fudid: " + str);
			System.out.println("check fudid: " + check(str));
			
			fudidt ft1 = parse(str);
			System.out.println("parse fudid: " + ft1.info());
			
			failed = false;
			if(appType1 != ft1.getType())
			{
				System.out.println("error: app type is not equal.");
				failed = true;
			}
			if(channelID1 != ft1.getCid())
			{
				System.out.println("error: channel id is not equal.");
				failed = true;
			}
			if(!strUDID.equalsIgnoreCase(ft1.getUDID()))
			{
				System.out.println("error: udid is not equal.");
				failed = true;
			}
			if(!failed)
				System.out.println("test passed.");
			else
				System.out.println("test failed.");
			
			System.out.println("------------test version 2-------------");
			
			short appType2 = Fconstant.FUDID_APP_TYPE_APAD;
			int channelID2 = 3244;
			String strMac = "001122334455";
			String strDeviceID = "123";
			String strAndroidID = "456";

			// APAD type, so parse uses the stored version 2 without the APHONE override.
			str = create(appType2, channelID2, strMac, strDeviceID, strAndroidID);
			System.out.println("input with apptype:" + appType2 + ", channel id:" + channelID2 + ", mac:" + strMac);
			System.out.println("output fudid: " + str);
			System.out.println("check fudid: " + check(str));
			
			fudidt ft2 = parse(str);
			System.out.println("parse fudid: " + ft2.info());
			
			failed = false;
			if(appType2 != ft2.getType())
			{
				System.out.println("error: app type is not equal.");
				failed = true;
			}
			if(channelID2 != ft2.getCid())
			{
				System.out.println("error: channel id is not equal.");
				failed = true;
			}
			if(!strMac.equalsIgnoreCase(ft2.getMac()))
			{
				System.out.println("error: mac is not equal.");
				failed = true;
			}
			if(!failed)
				System.out.println("test passed.");
			else
				System.out.println("test failed.");
			
			System.out.println("------------test with c++-------------");
			
			// Fixed strings are printed beside their expected field values; the results are only
			// printed, not compared.
			System.out.println("Before Encoding:" 
					+ "--test type=1" + "--test cid=1" + "--test btm=1400570688" + "--test udid=000102030405060708090A0B0C0D0E0F");
			str = "CF34A7065285508556815385D99529D6D591D684509D14855E655385538537C3";
			System.out.println("check fudid: " + check(str));
			ft0 = parse(str);
			System.out.println("After Decoding: " + ft0.info());
			
			System.out.println("Before Encoding:" 
					+ "--test type=3" + "--test cid=1" + "--test btm=1400570688" 
					+ "--test device id=0001020304050607" + "--test mac=08090A0B0C0D");
			str = "523CC24D140416041404150455076E571505170711011303D97D1D0D1F0F1909";
			System.out.println("check fudid: " + check(str));
			ft0 = parse(str);
			System.out.println("After Decoding: " + ft0.info());			
			
			System.out.println("------------test check-------------");
			// A fixed string run through check alone; the result is printed for inspection.
			str = "523C023B140414041404150455076E5715051707110113031D0D1F0F19091C0A";
			System.out.println("input fudid: " + str);
			System.out.println("check fudid: " + check(str));
		}
		catch(Exception e)
		{
			System.out.println(e.getMessage());
		}
	}
	
}
