/*
 * Models the 28-byte body inside a fudid in three layouts that share one base class. Every layout
 * starts with version (2 bytes), app type (2), channel id (4) and a time in seconds (4). Versions
 * 0 and 1 follow with a 16-byte udid; version 2 follows with 8 digest bytes, a 2-byte random value
 * and a 6-byte mac. Each subclass has a building constructor, a parsing constructor that takes
 * body bytes, and an encode method that writes the same layout back. Multi-byte fields are
 * byte-reversed around ByteBuffer's big-endian access.
 */
package com.obrilor.fudid;

import java.nio.ByteBuffer;
import java.util.Random;
import java.util.UUID;

public class Ftype {

	/**
	 * Holds the fields common to all layouts; the subclasses supply layout-specific encoding and
	 * text.
	 */
	public static abstract class fudidt{

		//version 0/1/2 protected fields
		protected short version = 0;
		protected short type = 0;
		protected int cid = 0;
		protected int btm = 0;
		
		public fudidt(short version, short appType, int channelID)
		{
			this.version = version;
			type = appType;
			cid = channelID;
			// Whole seconds since the epoch, truncated to int.
			btm = (int)(System.currentTimeMillis() / 1000);
		}
		
		/**
		 * Used by the parsing constructors, which then overwrite every field from the body.
		 */
		public fudidt()
		{
			version = 0;
			type = 0;
			cid = 0;
			btm = 0;
		}
		
		public abstract byte[] encode();
		
		public abstract String info();
		
		public abstract String getUDID();
		
		public abstract String getMac();
		
		public short getVersion()
		{
			return version;
		}
		
		public short getType()
		{
			return type;
		}
		
		public int getCid()
		{
			return cid;
		}
		
		public int getBtm()
		{
			return btm;
		}
		
	}
	
	/**
	 * 12 bytes of common fields plus 16 layout-specific bytes.
	 */
	public static final int FUDID_BODY_LENGTH = 28; 
	public static final int UDID_LENGTH = 16;
	/**
	 * Layout 0: the udid is generated locally from a random UUID.
	 */
	public static class fudidt_v0 extends fudidt{
	
		//version 0 field
		private byte[] udid = null;
		public fudidt_v0(short appType, int channelID)
		{
			super(Fconstant.FUDID_VERSION0, appType, channelID);
			udid = defaultudid();
		}
		
		/**
		 * Fudid.parse picks this class from the version field. Throws Fudidexp unless the body is
		 * exactly 28 bytes.
		 */
		public fudidt_v0(byte[] body) throws Fudidexp
		{
			if(body.length != FUDID_BODY_LENGTH)
				throw new Fudidexp("error: invalid body data length: " + body.length);
			
			try
			{
				// Copying the body in and flipping sets position 0 and limit 28 for the sequential
				// reads below.
				ByteBuffer bb = ByteBuffer.allocate(FUDID_BODY_LENGTH);
				bb.put(body);
				bb.flip();
				
				// Each value is byte-reversed after reading, undoing the reversal that encode
				// applies.
				version = Ffliper.flipShort(bb.getShort());
				type = Ffliper.flipShort(bb.getShort());
				cid = Ffliper.flipInt(bb.getInt());
				btm = Ffliper.flipInt(bb.getInt());
				udid = new byte[UDID_LENGTH];
				bb.get(udid);
			}
			catch(Exception e)
			{
				// Any failure while reading becomes a Fudidexp carrying the same message.
				throw new Fudidexp(e.getMessage());
			}
		}
		
		public byte[] encode()
		{
			byte[] bodyData = new byte[FUDID_BODY_LENGTH];
			ByteBuffer bb = ByteBuffer.allocate(FUDID_BODY_LENGTH);
			// Writes exactly 28 bytes when udid is 16 long. Each value is reversed first, so a
			// version of 0x0001 is stored as the bytes 01 00.
			bb.putShort(Ffliper.flipShort(version))
				.putShort(Ffliper.flipShort(type))
				.putInt(Ffliper.flipInt(cid))
				.putInt(Ffliper.flipInt(btm))
				.put(udid);
			bb.flip();
			bb.get(bodyData);
			return bodyData;
		}
		
		public String info()
		{
			try
			{
				return "version:" + version
					+ ", app type:" + type
					+ ", channel id:" + cid
					+ ", bootstrap time:" + btm
					+ ", udid:" + Fstring.byte2hex(udid);
			}
			catch(Exception e)
			{
				return "error.";
			}
		}
		
		/**
		 * Formats the UUID's two 64-bit halves as 16 hex digits each and converts the resulting
		 * 32-digit string to 16 bytes. %x prints negative longs in two's complement, so each half
		 * stays 16 digits.
		 */
		public byte[] defaultudid()
		{
			try
			{
				UUID id = UUID.randomUUID();
				return Fstring.hex2byte(String.format("%016x%016x", id.getMostSignificantBits(), id.getLeastSignificantBits()));
			}
			catch (Exception e)
			{
				return Fconstant.FUDID_UDID_DEFAULT;
			}
		}

		@Override
		public String getUDID() 
		{
			return Fstring.byte2hex(udid);
		}
		
		/**
		 * Layouts 0 and 1 carry no mac.
		 */
		@Override
		public String getMac()
		{
			return null;
		}
		
	}
	
	/**
	 * Layout 1: same byte layout as version 0, but the caller supplies the udid.
	 */
	public static class fudidt_v1 extends fudidt{
		
		//version 1 field
		private byte[] udid = null;
		
		public fudidt_v1(short appType, int channelID, byte[] budid) throws Fudidexp
		{
			super(Fconstant.FUDID_VERSION1, appType, channelID);
			
			// Only 16-byte udids are accepted. The Fudidexp thrown here makes Fudid.create fall
			// back to a version 0 string.
			if(budid.length != UDID_LENGTH)
			{
				throw new Fudidexp("error: udid length must be 16 byte.");
			}
			
			udid = Fstring.copy(budid);
		}

		public fudidt_v1(byte[] body) throws Fudidexp
		{
			if(body.length != FUDID_BODY_LENGTH)
				throw new Fudidexp("error: invalid body data length: " + body.length);
			
			try
			{
				ByteBuffer bb = ByteBuffer.allocate(FUDID_BODY_LENGTH);
				bb.put(body);
				bb.flip();
				
				version = Ffliper.flipShort(bb.getShort());
				type = Ffliper.flipShort(bb.getShort());
				cid = Ffliper.flipInt(bb.getInt());
				btm = Ffliper.flipInt(bb.getInt());
				udid = new byte[UDID_LENGTH];
				bb.get(udid);
			}
			catch(Exception e)
			{
				throw new Fudidexp(e.getMessage());
			}
		}
		
		public byte[] encode()
		{
			byte[] bodyData = new byte[FUDID_BODY_LENGTH];
			ByteBuffer bb = ByteBuffer.allocate(FUDID_BODY_LENGTH);
			bb.putShort(Ffliper.flipShort(version))
				.putShort(Ffliper.flipShort(type))
				.putInt(Ffliper.flipInt(cid))
				.putInt(Ffliper.flipInt(btm))
				.put(udid);
			bb.flip();
			bb.get(bodyData);
			return bodyData;
		}
		
		public String info()
		{
			try
			{
				return "version:" + version
					+ ", app type:" + type
					+ ", channel id:" + cid
					+ ", bootstrap time:" + btm
					+ ", udid:" + Fstring.byte2hex(udid);
			}
			catch(Exception e)
			{
				return "error.";
			}
		}

		@Override
		public String getUDID() 
		{
			return Fstring.byte2hex(udid);
		}
		
		@Override
		public String getMac()
		{
			return null;
		}
		
	}
	
	public static final int MD5_FIRST8B_LENGTH = 8;
	public static final int MAC_LENGTH = 6;
	/**
	 * Layout 2: 8 digest bytes, a random short and a 6-byte mac fill the 16 bytes after the common
	 * fields.
	 */
	public static class fudidt_v2 extends fudidt{
		
		//version 2 field
		private byte[] md5 = null;
		private short random = 0;
		private byte[] mac = null;
		
		public fudidt_v2(short appType, int channelID, byte[] md5first8b, byte[] bmac) throws Fudidexp
		{
			super(Fconstant.FUDID_VERSION2, appType, channelID);
			
			if(md5first8b.length != MD5_FIRST8B_LENGTH || bmac.length != MAC_LENGTH)
			{
				throw new Fudidexp("error: length of md5(8byte) or mac(6byte) is wrong.");
			}
			
			md5 = Fstring.copy(md5first8b);
			
			// Clock-seeded, like the encoder's header.
			Random rnd = new Random(System.currentTimeMillis());
			random = (short)rnd.nextInt();
			
			mac = Fstring.copy(bmac);
		}

		public fudidt_v2(byte[] body) throws Fudidexp
		{
			if(body.length != FUDID_BODY_LENGTH)
				throw new Fudidexp("error: invalid body data length: " + body.length);
			
			try
			{
				ByteBuffer bb = ByteBuffer.allocate(FUDID_BODY_LENGTH);
				bb.put(body);
				bb.flip();
				
				version = Ffliper.flipShort(bb.getShort());
				type = Ffliper.flipShort(bb.getShort());
				cid = Ffliper.flipInt(bb.getInt());
				btm = Ffliper.flipInt(bb.getInt());
				md5 = new byte[MD5_FIRST8B_LENGTH];
				bb.get(md5);
				// Read from body offset 20, between the digest (offset 12) and the mac (offset
				// 22).
				random = Ffliper.flipShort(bb.getShort());
				mac = new byte[MAC_LENGTH];
				bb.get(mac);
			}
			catch(Exception e)
			{
				throw new Fudidexp(e.getMessage());
			}
		}
		
		public byte[] encode()
		{
			byte[] bodyData = new byte[FUDID_BODY_LENGTH];
			ByteBuffer bb = ByteBuffer.allocate(FUDID_BODY_LENGTH);
			// Writes the same 28-byte layout that the parsing constructor reads: md5 at 12, random
			// at 20, mac at 22.
			bb.putShort(Ffliper.flipShort(version))
				.putShort(Ffliper.flipShort(type))
				.putInt(Ffliper.flipInt(cid))
				.putInt(Ffliper.flipInt(btm))
				.put(md5)
				.putShort(Ffliper.flipShort(random))
				.put(mac);
			bb.flip();
			bb.get(bodyData);
			return bodyData;
		}
		
		public String info()
		{
			try
			{
				return "version:" + version
					+ ", app type:" + type
					+ ", channel id:" + cid
					+ ", bootstrap time:" + btm
					+ ", mac:" + Fstring.byte2hex(mac)
					+ ", md5:" + Fstring.byte2hex(md5);
			}
			catch(Exception e)
			{
				return "error.";
			}
		}

		/**
		 * Layout 2 carries no udid; callers use getMac instead.
		 */
		@Override
		public String getUDID() 
		{
			return null;
		}
		
		@Override
		public String getMac()
		{
			return Fstring.byte2hex(mac);
		}
		
	}
	
}
