/*
 * Round-trips the Base64, EBCDIC and DES helpers, and checks that bad input is refused with the
 * expected exception type.
 */
package com.welbera.cbif.util.encode;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.welbera.cbif.etp.formats.msg8583.EBCDIC2GBKConvertor;
import com.welbera.cbif.etp.formats.msg8583.Msg8583FormatException;

public class EncodeTest {
	private static final byte[] TEXT = "密码 text".getBytes(StandardCharsets.UTF_8);

	@Test
	public void base64RoundTripAndRefusal() throws Exception {
		assertEquals("aGVsbG8=", CryptUtil.encryptBASE64("hello".getBytes()));
		// Line breaks inside the Base64 input are skipped.
		assertEquals("hello", new String(Base64Code.decode("aGVs\r\nbG8=".getBytes())));
		try {
			// A five-character string is refused rather than decoded.
			CryptUtil.decryptBASE64("abcde");
			fail();
		} catch (IllegalArgumentException e) {
		}
	}

	// no configuration is loaded here, so there is no table: single bytes still convert, double-byte characters fail
	@Test
	public void ebcdicWithoutTable() throws Exception {
		// A and B are 0xC1 and 0xC2 in EBCDIC, which needs no table.
		assertArrayEquals(new byte[] { (byte) 0xC1, (byte) 0xC2 }, EBCDIC2GBKConvertor.GBK2EBCDIC("AB".getBytes()));
		try {
			EBCDIC2GBKConvertor.GBK2EBCDIC("张".getBytes("GBK"));
			fail();
		} catch (Msg8583FormatException e) {
		}
		try {
			// A double-byte sequence framed by 0x0E and 0x0F likewise needs the table.
			EBCDIC2GBKConvertor.EBCDIC2GBK(new byte[] { 0x0E, 0x45, 0x41, 0x0F });
			fail();
		} catch (Msg8583FormatException e) {
		}
	}

	@Test
	public void desWithKeysOfAnyLength() throws Exception {
		DesCode des = new DesCode();
		// Keys of 6, 8 and 9 characters all round-trip through both DesCode and CryptUtil.
		for (String key : new String[] { "desKey", "changeme", "ECCECCECC" }) {
			assertArrayEquals(TEXT, des.decrypt(key, des.encrypt(key, TEXT)));
			assertArrayEquals(TEXT, CryptUtil.decrypt(CryptUtil.encrypt(TEXT, key), key));
		}
		// every character of the key counts
		assertFalse(CryptUtil.encryptBASE64(des.encrypt("ECCECCECC", TEXT))
				.equals(CryptUtil.encryptBASE64(des.encrypt("ECCECCECD", TEXT))));
		try {
			// A wrong key surfaces as IllegalArgumentException rather than as garbled plain text.
			des.decrypt("other", des.encrypt("desKey", TEXT));
			fail();
		} catch (IllegalArgumentException e) {
		}
	}
}
