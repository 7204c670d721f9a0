/*
 * Round-trips hand-built contexts through the format families defined in formats.xml: each test
 * formats a context, unformats the result into a fresh one and compares the fields. ctx builds a
 * context over a KeyedCollection from name/value pairs, iColl builds an indexed collection of
 * keyed items, and item reads one field of one item. refused asserts that a format throws for a
 * given input. Some tests assemble formats in code instead of reading them from the configuration.
 */
package com.welbera.cbif.etp.formats;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welbera.cbif.etp.base.Context;
import com.welbera.cbif.etp.base.DataElement;
import com.welbera.cbif.etp.base.ETPObjectFactory;
import com.welbera.cbif.etp.base.FormatElement;
import com.welbera.cbif.etp.base.IndexedCollection;
import com.welbera.cbif.etp.base.KeyedCollection;
import com.welbera.cbif.etp.base.typeData.ETPTypeDataException;
import com.welbera.cbif.etp.formats.fixedLen.FixedLengthField;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import com.welbera.cbif.test.ShippedConfigTest;

/**
 * 各格式族：按formats.xml中的定义格式化context再解析回来（两组输入，其一含中文），以及一个被拒绝的输入。
 */
public class FormatsTest extends ShippedConfigTest {

	private static FormatElement fmt(String id) {
		return ETPObjectFactory.getETPObjectFactory().getFormatElement(id);
	}

	/** 名值交替给出数据；值为DataElement时直接加入 */
	private static Context ctx(Object... nameValues) throws Exception {
		// Pairs are read two at a time, so an odd argument count throws
		// ArrayIndexOutOfBoundsException; a value may be null.
		Context c = new Context("fmtTest");
		c.setDataCollection(new KeyedCollection("fmtData"));
		for (int i = 0; i < nameValues.length; i += 2) {
			c.addValueAt((String) nameValues[i], nameValues[i + 1]);
		}
		return c;
	}

	/** 每项一个KeyedCollection，字段名为fields，值依次取自values */
	private static IndexedCollection iColl(String name, String[] fields, String... values) throws Exception {
		IndexedCollection iColl = new IndexedCollection(name);
		// values is taken in chunks of fields.length: fields {code, desc} with A1, x, B2, y give
		// two items. A count that is not a multiple of fields.length throws.
		for (int i = 0; i < values.length; i += fields.length) {
			KeyedCollection item = new KeyedCollection(name);
			for (int j = 0; j < fields.length; j++) {
				item.addElement(fields[j], values[i + j]);
			}
			iColl.addElement(item);
		}
		return iColl;
	}

	private static Object item(Context c, String iColl, int idx, String field) throws Exception {
		// Throws ClassCastException if the path does not lead to an indexed collection of keyed
		// items.
		return ((KeyedCollection) ((IndexedCollection) c.getElementAt(iColl)).getElementAt(idx)).getValueAt(field);
	}

	/**
	 * A null data argument tests format, any other value tests unformat. Any Exception counts as a
	 * refusal, while fail throws AssertionError, which this catch does not take.
	 */
	private static void refused(FormatElement f, Context c, Object data) {
		try {
			if (data == null) {
				f.format(c);
			} else {
				f.unformat(data, c);
			}
			fail("accepted " + data);
		} catch (Exception expected) {
		}
	}

	/**
	 * A record with cnt "2", two item codes and the given name, as fixedFmt lays it out.
	 */
	private static Context fixedRec(String name) throws Exception {
		KeyedCollection rec = new KeyedCollection("fixedRec");
		rec.addElement("cnt", "2");
		rec.addElement(iColl("items", new String[] { "code" }, "A001", "B002"));
		rec.addElement("name", name);
		Context c = ctx();
		c.addElement(rec);
		return c;
	}

	@Test
	public void fixedLength() throws Exception {
		FormatElement f = fmt("fixedFmt");
		for (String name : new String[] { "Alice", "张三" }) {
			String text = (String) f.format(fixedRec(name));
			// The record is 20 bytes in GB18030: "02" (2) + "A001" (4) + "B002" (4) leaves 10
			// bytes for the name, space-padded. "张三" takes 4 of those 10 bytes.
			assertEquals(20, text.getBytes("GB18030").length);
			assertTrue(text, text.startsWith("02A001B002" + name + " "));
			Context back = ctx();
			f.unformat(text, back);
			assertEquals(name, back.getValueAt("fixedRec.name"));
			assertEquals("B002", item(back, "fixedRec.items", 1, "code"));
		}
		// The six-character name is 12 bytes in GB18030, more than the 10-byte field, so
		// formatting fails.
		refused(f, fixedRec("超过十个字节"), null);
		// BCD：3字节存6位数字
		FixedLengthField bcd = (FixedLengthField) fmt("bcdField");
		byte[] b = new byte[3];
		// "1234" packs two digits per byte into 3 bytes, left-padded with a zero byte; reading
		// back gives all six digits, "001234".
		bcd.format(new DataElement("code", "1234"), b, 0);
		assertArrayEquals(new byte[] { 0x00, 0x12, 0x34 }, b);
		DataElement code = new DataElement("code");
		bcd.unformat(b, 0, code);
		assertEquals("001234", code.getValue());
	}

	@Test
	public void visa8583() throws Exception {
		FormatElement f = fmt("visaFmt");
		// The first input leaves netCode and memo null with teller "u1"; the second fills both and
		// uses a Chinese teller.
		Object[][] inputs = { { "netCode", null, "memo", null, "u1" }, { "netCode", "301", "memo", "第三位图", "张三" } };
		// Bitmap size and total length per input: 8 and 105 bytes, then 24 and 139 once the extra
		// fields are present.
		int[][] bitmapAndLength = { { 8, 105 }, { 24, 139 } };
		for (int i = 0; i < inputs.length; i++) {
			Context c = ctx("pan", "6222020200001234", "procCode", "000000", "amount", "1234", "termId", "T01",
					"merchant", "上海商户", inputs[i][0], inputs[i][1], inputs[i][2], inputs[i][3]);
			KeyedCollection add = new KeyedCollection("addData");
			add.addElement("branch", "12");
			add.addElement("teller", inputs[i][4]);
			c.addElement(add);
			byte[] msg = (byte[]) f.format(c);
			assertEquals(bitmapAndLength[i][1], msg.length);
			// The first bitmap byte is 0x70 without the extra fields and 0xF0 with them: its top
			// bit is set only when further bitmap bytes follow.
			assertEquals(i == 0 ? 0x70 : 0xF0, msg[0] & 0xFF);
			// The offset is counted from the end of the bitmap, so it lands on the same byte of
			// the field data in both messages.
			assertEquals(0x0E, msg[bitmapAndLength[i][0] + 44]);
			Context back = ctx();
			back.addElement(new KeyedCollection("addData"));
			f.unformat(msg, back);
			assertEquals("1234", back.getValueAt("amount"));
			assertEquals("T01", back.getValueAt("termId"));
			assertEquals("上海商户", back.getValueAt("merchant"));
			assertEquals(inputs[i][4], back.getValueAt("addData.teller"));
			assertEquals("12", back.getValueAt("addData.branch"));
			// A field that was not sent may be missing from the context, so its absence is
			// compared as null.
			assertEquals(inputs[i][3], back.containElement("memo") ? back.getValueAt("memo") : null);
			// The first 30 bytes of a valid message must be rejected on unformat.
			refused(f, ctx(), Arrays.copyOf(msg, 30));
		}
	}

	@Test
	public void nestedXml() throws Exception {
		FormatElement f = fmt("xmlFmt");
		// "R&D <1>" checks that '&' and '<' are escaped when formatting and restored when parsing.
		String[][] inputs = { { "张三", "上海" }, { "Bob", "R&D <1>" } };
		for (String[] in : inputs) {
			Context c = ctx("name", in[0], "city", in[1]);
			KeyedCollection acct = new KeyedCollection("acct");
			acct.addElement("no", "001");
			c.addElement(acct);
			c.addElement(iColl("items", new String[] { "code" }, "A1", "B2"));
			String xml = (String) f.format(c);
			assertTrue(xml, xml.startsWith("<request><field type=\"string\" name=\"name\">" + in[0] + "</field>"));
			assertTrue(xml, xml.endsWith("<data name=\"acct\"><no type=\"string\" length=\"8\">001</no></data>"
					+ "<items><item><code type=\"string\">A1</code></item><item><code type=\"string\">B2</code></item></items></request>"));
			Context back = ctx();
			f.unformat(xml, back);
			assertEquals(in[0], back.getValueAt("name"));
			assertEquals(in[1], back.getValueAt("city"));
			assertEquals("001", back.getValueAt("acct.no"));
			assertEquals("B2", item(back, "items", 1, "code"));
		}
		// An unclosed field element makes the text invalid XML, so unformat must throw.
		refused(f, ctx(), "<request><field name=\"name\">x</request>");
	}

	@Test
	public void keyValue() throws Exception {
		FormatElement f = fmt("kvFmt");
		String[][] inputs = { { "张三", "12.34", "00001234", "苹果" }, { "Bob", "5.00", "00000500", "pear" } };
		for (String[] in : inputs) {
			Context c = ctx("name", in[0], "amt", in[1]);
			c.addElement(iColl("items", new String[] { "code", "desc" }, "A1", in[3], "B2", "香蕉"));
			String text = (String) f.format(c);
			// amt is written as eight digits with two implied decimals ("12.34" becomes
			// "00001234") and read back with its point. LIST is followed by the item count, "02".
			assertEquals("$NAME$" + in[0] + "$AMT$" + in[2] + "$LIST$02$CODE$A1$DESC$" + in[3] + "$CODE$B2$DESC$香蕉", text);
			Context back = ctx();
			f.unformat(text, back);
			assertEquals(in[0], back.getValueAt("name"));
			assertEquals(in[1], back.getValueAt("amt"));
			assertEquals(2, ((IndexedCollection) back.getElementAt("items")).size());
			assertEquals(in[3], item(back, "items", 0, "desc"));
			assertEquals("香蕉", item(back, "items", 1, "desc"));
		}
		// A string where the indexed collection should be is refused.
		refused(f, ctx("name", "x", "amt", "1", "items", "not a list"), null);
	}

	@Test
	public void amountThatIsNotANumber() throws Exception {
		FormatElement f = fmt("kvFmt");
		refused(f, ctx("name", "x", "amt", "12a"), null);
		// "12a" is refused in both directions.
		refused(f, ctx(), "$NAME$x$AMT$12a");
	}

	@Test
	public void delimiter() throws Exception {
		FormatElement f = fmt("delimFmt");
		// Each value is followed by "||", so a single "|" inside a value is kept.
		assertEquals("a|b||张三||", f.format(ctx("name", "a|b", "city", "张三")));
		// 字符串与字节数组两种形式，末字段没有分隔符
		Object[] inputs = { "a|b||张三||", "a|b||张三".getBytes(StandardCharsets.UTF_8) };
		for (Object in : inputs) {
			Context back = ctx();
			f.unformat(in, back);
			// Both the string form and the UTF-8 byte form, which lacks the last delimiter, give
			// the same two fields.
			assertEquals("a|b", back.getValueAt("name"));
			assertEquals("张三", back.getValueAt("city"));
		}
		// 只有首字段（中文、无分隔符），其后的字段为空
		Context back = ctx();
		f.unformat("张三", back);
		assertEquals("张三", back.getValueAt("name"));
		// A missing trailing field comes back as the empty string, not null.
		assertEquals("", back.getValueAt("city"));
	}

	@Test
	public void multiByteDelimiter() throws Exception {
		// 全角逗号分隔：偏移按字节计，不能多跳过字符
		KeyedCollectionFormat f = new KeyedCollectionFormat();
		for (String name : new String[] { "name", "city" }) {
			StringFormat field = new StringFormat();
			field.setDataName(name);
			f.addElement(field);
			Delimiter delim = new Delimiter();
			delim.setDelimChar("，");
			f.addElement(delim);
		}
		Context back = ctx();
		// The full-width comma is one character but several bytes, so skipping it by its byte
		// length is what lets "北京" be read whole.
		f.unformat("张三，北京，", 0, back);
		assertEquals("张三", back.getValueAt("name"));
		assertEquals("北京", back.getValueAt("city"));
	}

	/** iCollFmt的次数缺省为不限：读到字符串末尾即止 */
	@Test(timeout = 10000)
	public void indexedCollectionToEnd() throws Exception {
		// No repeat count is set, so the format keeps reading items until the input ends; the
		// 10-second time-out catches a loop that never ends.
		StringFormat code = new StringFormat();
		code.setDataName("code");
		Delimiter delim = new Delimiter();
		delim.setDelimChar("|");
		IndexedCollectionFormat f = new IndexedCollectionFormat();
		f.addElement(code);
		f.addElement(delim);
		IndexedCollection items = new IndexedCollection("items");
		f.unformat("A001|B002|", items);
		assertEquals(2, items.size());
		// The items are plain fields, not keyed collections, so each element's value is the code
		// itself.
		assertEquals("B002", items.getElementAt(1).getValue());
	}

	@Test
	public void currency() throws Exception {
		FormatElement f = fmt("currencyFmt");
		String text = (String) f.format(ctx("amt", "123456789", "fee", "-123456"));
		// Amounts are in minor units: "123456789" becomes "1,234,567.89" and "-123456" becomes
		// "-1,234.56", which is quoted after fee=.
		assertEquals("1,234,567.89|fee=\"-1,234.56\"", text);
		// Unformat drops grouping commas and the decimal point, so "1,234," reads as "1234" and
		// "5" stays "5".
		String[][] inputs = { { text, "123456789", "-123456" }, { "1,234,|fee=\"5\"", "1234", "5" } };
		for (String[] in : inputs) {
			Context back = ctx();
			f.unformat(in[0], back);
			assertEquals(in[1], back.getValueAt("amt"));
			assertEquals(in[2], back.getValueAt("fee"));
		}
		refused(f, ctx("amt", "12a", "fee", "1"), null);
	}

	@Test
	public void fieldFormats() throws Exception {
		FormatElement f = fmt("fieldsFmt");
		String[][] inputs = { { "ab中", "密码123", "备注" }, { "xy", "secret", "memo" } };
		for (String[] in : inputs) {
			String text = (String) f.format(ctx("code", in[0], "pwd", in[1], "date", "20240102", "count", "42", "memo", in[2], "note", "n"));
			String[] parts = text.split("\\|");
			// code is upper-cased ("ab中" becomes "AB中"), and pwd never appears in clear text.
			assertEquals(in[0].toUpperCase(), parts[0]);
			assertFalse(text, text.contains(in[1]));
			// count is zero-padded to six digits ("42" becomes "000042"), and every field ends
			// with "|".
			assertEquals("20240102|000042|" + in[2] + "|n|", text.substring(text.indexOf("|20240102") + 1));
			Context back = ctx("memo", "old");
			// The emptied memo field leaves the context's existing "old" value untouched, while
			// pwd is decoded back to its clear text.
			f.unformat(text.replace("|" + in[2] + "|", "||"), back);
			assertEquals(in[1], back.getValueAt("pwd"));
			assertEquals("42", back.getValueAt("count"));
			assertEquals("old", back.getValueAt("memo"));
			assertEquals("n", back.getValueAt("note"));
		}
		// "someday" is not a valid date, so formatting is refused.
		refused(f, ctx("code", "a", "pwd", "b", "date", "someday", "count", "1", "memo", "", "note", ""), null);
		// "not-des" cannot be decoded as a password field, so unformatting is refused.
		refused(f, ctx(), "a|not-des|20240102|1||");
	}

	/** engineFlow的initials为Name.initials类型（2至4个字符）：赋值被拒绝时错误交给调用者 */
	@Test
	public void valueRejectedByTypeReachesCaller() throws Exception {
		Context c = ETPObjectFactory.getETPObjectFactory().getTransactionFlow("engineFlow").getContext();
		try {
			// The typed element rejects the 7-character value, and the ETPTypeDataException must
			// reach the caller without being wrapped.
			new ObjectFormat().unFormatDataElement("ABCDEFG", c.getElementAt("initials"));
			fail();
		} catch (ETPTypeDataException expected) {
		}
	}

	@Test
	public void bytesRejectedByChildReachCaller() throws Exception {
		Context c = ETPObjectFactory.getETPObjectFactory().getTransactionFlow("engineFlow").getContext();
		FormatElement f = new FormatElement();
		StringFormat initials = new StringFormat();
		initials.setDataName("initials");
		f.addElement(initials);
		try {
			// The same rule holds for byte input passed through a parent FormatElement to its
			// StringFormat child.
			f.unformat("ABCDEFG".getBytes(), 0, c);
			fail();
		} catch (ETPTypeDataException expected) {
		}
	}

	@Test
	public void binaryInteger() throws Exception {
		IntegerFormat f = (IntegerFormat) fmt("binIntFmt");
		// Four bytes, big-endian two's complement: -2 is FF FF FF FE, and 258 = 0x0102 is 00 00 01
		// 02.
		Object[][] inputs = { { "-2", new byte[] { -1, -1, -1, -2 } }, { "258", new byte[] { 0, 0, 1, 2 } } };
		for (Object[] in : inputs) {
			byte[] b = new byte[4];
			assertEquals(4, f.format(new DataElement("count", in[0]), b, 0));
			assertArrayEquals((byte[]) in[1], b);
			DataElement back = new DataElement("count");
			f.unformat(b, 0, back);
			assertEquals(in[0], back.getValue());
		}
		try {
			// A 2-byte buffer is shorter than the 4-byte field, so unformat throws.
			f.unformat(new byte[2], 0, new DataElement("count"));
			fail();
		} catch (RuntimeException expected) {
		}
		// 配置写回时每个属性只出现一次
		String xml = f.toString();
		// Equal first and last positions mean "signRule" is written only once.
		assertEquals(xml, xml.indexOf("signRule"), xml.lastIndexOf("signRule"));
	}
}
