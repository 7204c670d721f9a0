/*
 * Checks money-to-Chinese-words, byte-number, BCD and Decoding conversions.
 */
package com.welbera.cbif.util.convert;

import static org.junit.Assert.*;

import org.junit.Test;

import com.welbera.cbif.util.charset.Decoding;

public class ConvertorTest {
	@Test
	public void chineseCurrency() throws Exception {
		// The input counts fen: 12345 is 123.45 yuan, read as 123 yuan, 4 jiao and 5 fen.
		assertEquals("壹佰贰拾叁圆肆角伍分", CurrencyConvertor.convertToChineseCurrency("12345"));
		assertEquals("壹圆零伍分", CurrencyConvertor.convertToChineseCurrency("105"));
		assertEquals("伍角", CurrencyConvertor.convertToChineseCurrency("50"));
		assertEquals("壹圆壹角", CurrencyConvertor.convertToChineseCurrency("110"));
		// 1000000 fen is 10000 yuan with no jiao or fen, hence the closing 整.
		assertEquals("壹万圆整", CurrencyConvertor.convertToChineseCurrency("1000000"));
		try {
			CurrencyConvertor.convertToChineseCurrency("12a");
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().startsWith("输入的参数不能转换为数字"));
		}
	}

	@Test
	public void bytesBcdAndDecoding() {
		byte[] b = { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFE };
		// Big-endian: the same four bytes read as 4294967294 unsigned and as -2 signed.
		assertEquals(4294967294L, NumberByteConvertor.bytes4ToLong(b));
		assertEquals(-2, NumberByteConvertor.bytes4ToInt(b));
		assertArrayEquals(b, NumberByteConvertor.long2Bytes4(4294967294L));
		// An odd-length input gets a leading 0, and hex letters come back upper-case.
		assertEquals("01A2", ASCIIBCDConvertor.bcdToAscii(ASCIIBCDConvertor.ASCII2BCD("1a2")));
		assertEquals("A中B", Decoding.decode("A@@4E2DB"));
	}
}
