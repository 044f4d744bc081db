/*
 * Tests Fudid creation, checking and parsing, the Fencoder round trip and its tamper detection,
 * and the printed output of both self-tests. The assertions tie version to the create arguments:
 * only app type and channel gives version 0, a valid udid gives version 1, and a mac plus two ids
 * gives version 2. Malformed udid or mac input does not throw and falls back to version 0.
 */
package com.obrilor.fudid;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.MessageDigest;

import org.junit.Test;

import com.obrilor.fudid.Ftype.fudidt;

public class FudidTest {
	
	private static final String UDID = "00112233445566778899AABBCCDDEEFF";
	
	@Test
	public void version0() throws Exception
	{
		// Seconds, to match getBtm; the 60-second window lets a slow run pass.
		long now = System.currentTimeMillis() / 1000;
		// Each of the 50 runs must give a 32-character uppercase hex udid that differs from
		// FUDID_UDID_DEFAULT, even though no udid is passed in.
		for(int i = 0; i < 50; ++i)
		{
			String str = Fudid.create(Fconstant.FUDID_APP_TYPE_IPHONE, 2134);
			assertTrue(Fudid.check(str));
			fudidt ft = Fudid.parse(str);
			assertEquals(0, ft.getVersion());
			assertEquals(1, ft.getType());
			assertEquals(2134, ft.getCid());
			assertTrue(Math.abs(ft.getBtm() - now) < 60);
			assertTrue(ft.getUDID().matches("[0-9A-F]{32}"));
			assertNotEquals(Fstring.byte2hex(Fconstant.FUDID_UDID_DEFAULT), ft.getUDID());
		}
	}
	
	@Test
	public void version1() throws Exception
	{
		// A lowercase udid is passed in, so the equality below shows the parsed udid comes back
		// uppercase.
		fudidt ft = Fudid.parse(Fudid.create(Fconstant.FUDID_APP_TYPE_APAD, 7, UDID.toLowerCase()));
		assertEquals(1, ft.getVersion());
		assertEquals(UDID, ft.getUDID());
		assertEquals(UDID, Fudid.parse(Fudid.create(Fconstant.FUDID_APP_TYPE_APHONE, 7, UDID)).getUDID());
		
		byte[] budid = new byte[16];
		// Only the last of the 16 zero bytes is set, so the hex ends in "09".
		budid[15] = 9;
		assertEquals("00000000000000000000000000000009", Fudid.parse(Fudid.create(Fconstant.FUDID_APP_TYPE_APAD, 7, budid)).getUDID());
		
		// A 15-byte array, a 31-character string and a non-hex 'G' are each accepted by create but
		// give version 0.
		assertEquals(0, Fudid.parse(Fudid.create(Fconstant.FUDID_APP_TYPE_APAD, 7, new byte[15])).getVersion());
		assertEquals(0, Fudid.parse(Fudid.create(Fconstant.FUDID_APP_TYPE_APAD, 7, UDID.substring(1))).getVersion());
		assertEquals(0, Fudid.parse(Fudid.create(Fconstant.FUDID_APP_TYPE_APAD, 7, UDID.replace('F', 'G'))).getVersion());
	}
	
	@Test
	public void version2() throws Exception
	{
		MessageDigest md = MessageDigest.getInstance("md5");
		// Expected digest: MD5 of "123456", the device and android ids joined, as uppercase hex
		// cut to 16 characters (8 bytes).
		String md5 = Fstring.byte2hex(md.digest("123456".getBytes())).substring(0, 16);
		
		fudidt ft = Fudid.parse(Fudid.create(Fconstant.FUDID_APP_TYPE_APAD, 3244, "001122334455", "123", "456"));
		assertEquals(2, ft.getVersion());
		assertEquals(3244, ft.getCid());
		assertEquals("001122334455", ft.getMac());
		assertTrue(ft.info().endsWith("md5:" + md5));
		
		// The byte-array overload must give the same mac and digest as the string overload.
		ft = Fudid.parse(Fudid.create(Fconstant.FUDID_APP_TYPE_APAD, 3244, new byte[]{0, 0x11, 0x22, 0x33, 0x44, 0x55}, "123".getBytes(), "456".getBytes()));
		assertEquals("001122334455", ft.getMac());
		assertTrue(ft.info().endsWith("md5:" + md5));
		
		// A 5-byte mac (10 hex characters) gives version 0.
		assertEquals(0, Fudid.parse(Fudid.create(Fconstant.FUDID_APP_TYPE_APAD, 3244, "0011223344", "123", "456")).getVersion());
	}
	
	@Test
	public void badInput()
	{
		String str = Fudid.create(Fconstant.FUDID_APP_TYPE_IPHONE, 2134);
		// The character at index 10 is swapped between '0' and '1' to make a single-character
		// corruption.
		char c = str.charAt(10);
		// The first three entries are a flipped character, an empty string, and every copy of the
		// character at index 6 replaced by 'X'. The last two are properly encoded 27- and 28-byte
		// payloads.
		String[] bad = {
			str.substring(0, 10) + (c == '0' ? '1' : '0') + str.substring(11),
			"",
			str.replace(str.charAt(6), 'X'),
			Fstring.byte2hex(Fencoder.encode(new byte[27])),
			Fstring.byte2hex(Fencoder.encode(new byte[]{7, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}))
		};
		for(int i = 0; i < bad.length; ++i)
		{
			// Only the encoder-built entries (index 3 and up) pass check, yet parse must still
			// reject them.
			assertEquals(i >= 3, Fudid.check(bad[i]));
			try
			{
				Fudid.parse(bad[i]);
				fail("parsed: " + bad[i]);
			}
			catch(Fudidexp e)
			{
			}
		}
	}
	
	@Test
	public void encoder() throws Exception
	{
		byte[] data = {(byte)0xf1, 0x01, 0x34, 0x1e, (byte)0xda, 0x28};
		byte[] encoded = Fencoder.encode(data);
		assertTrue(Fencoder.check(encoded));
		assertArrayEquals(data, Fencoder.decode(encoded));
		
		// Flipping bit 0x40 of byte 5 must make check return false and decode throw.
		encoded[5] ^= 0x40;
		assertFalse(Fencoder.check(encoded));
		try
		{
			Fencoder.decode(encoded);
			fail();
		}
		catch(Fudidexp e)
		{
		}
	}
	
	@Test
	public void selfTests()
	{
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Self-test output is captured here and stdout is restored in finally, even if a test
		// throws.
		System.setOut(new PrintStream(buf, true));
		try
		{
			Fencoder.test();
			Fudid.test();
		}
		finally
		{
			System.setOut(out);
		}
		// parts[0] holds the Fencoder output before the first header; parts[1] and parts[3] are
		// the version 0 and version 2 sections.
		String[] parts = buf.toString().split("------------test ");
		assertTrue(parts[0].contains("info: check result: true"));
		assertTrue(parts[0].contains("info: decrypted data:F101341EDA28"));
		assertTrue(parts[1].startsWith("version 0") && parts[1].contains("test passed."));
		assertTrue(parts[3].startsWith("version 2") && parts[3].contains("test passed."));
	}
	
}
