package com.welbera.cbif.etp.formats.msg8583;

import com.welbera.cbif.etp.base.ETPConfigs;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.Trace;

import java.io.FileInputStream;

/**
 * Conversion routines for EBCDIC to GBK encoding.
 * 
 */

public class EBCDIC2GBKConvertor {

	/**
	 * The GBK to EBCDIC conversion table.
	 */
	private static final short[] GBK2EBCDICTable = new short[26000];

	/**
	 * The EBCDIC to GBK conversion table.
	 */
	private static final short[] EBCDIC2GBKTable = new short[65536];

	/**
	 * Is the array intialized
	 */
	private static boolean isInitialized = false;

	/**
	 * EBCDIC to ASCII translation table
	 */
	private static final byte theEBCDICtoASCIITable[] = {
	// 0x0 0x1 0x2 0x3 0x4 0x5 0x6 0x7 0x8 0x9 0xa 0xb 0xc 0xd 0xe 0xf
			0, 1, 2, 3, 0, 9, 0, 127, 0, 0, 0, 11, 12, 13, 14, 15,
			16, 17, 18, 19, 0, 0, 8, 0, 24, 25, 0, 0, 28, 29, 30, 31,
			0, 0, 0, 0, 0, 10, 23, 27, 0, 0, 0, 0, 0, 5, 6, 7,
			0, 0, 22, 0, 0, 0, 0, 4, 0, 0, 0, 0, 20, 21, 0, 26,
			32, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 46, 60, 40, 43, 124,
			38, 0, 0, 0, 0, 0, 0, 0, 0, 0, 33, 36, 42, 41, 59, 94,
			45, 47, 0, 0, 0, 0, 0, 0, 0, 0, 0, 44, 37, 95, 62, 63,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 96, 58, 35, 64, 39, 61, 34,
			0, 97, 98, 99, 100, 101, 102, 103, 104, 105, 0, 123, 0, 0, 0, 0,
			0, 106, 107, 108, 109, 110, 111, 112, 113, 114, 0, 125, 0, 0, 0, 0,
			0, 126, 115, 116, 117, 118, 119, 120, 121, 122, 0, 0, 0, 91, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93, 0, 0,
			123, 65, 66, 67, 68, 69, 70, 71, 72, 73, 0, 0, 0, 0, 0, 0,
			125, 74, 75, 76, 77, 78, 79, 80, 81, 82, 0, 0, 0, 0, 0, 0,
			92, 0, 83, 84, 85, 86, 87, 88, 89, 90, 0, 0, 0, 0, 0, 0,
			48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 0, 0, 0, 0, 0, 0 };

	/**
	 * ASCII to EBCDIC translation table
	 */
	private static final byte theASCIItoEBCDICTable[] = {
			0, 1, 2, 3, 55, 45, 46, 47, 22, 5, 37, 11, 12, 13, 14, 15,
			16, 17, 18, 19, 60, 61, 50, 38, 24, 25, 63, 39, 28, 29, 30, 31,
			64, 90, 127, 123, 91, 108, 80, 125, 77, 93, 92, 78, 107, 96, 75, 97,
			-16, -15, -14, -13, -12, -11, -10, -9, -8, -7, 122, 94, 76, 126, 110, 111,
			124, -63, -62, -61, -60, -59, -58, -57, -56, -55, -47, -46, -45, -44, -43, -42,
			-41, -40, -39, -30, -29, -28, -27, -26, -25, -24, -23, -83, -32, -67, 95, 109,
			121, -127, -126, -125, -124, -123, -122, -121, -120, -119, -111, -110, -109, -108, -107, -106,
			-105, -104, -103, -94, -93, -92, -91, -90, -89, -88, -87, -64, 79, -48, -95, 7,
			0, 1, 2, 3, 55, 45, 46, 47, 22, 5, 37, 11, 12, 13, 14, 15,
			16, 17, 18, 19, 60, 61, 50, 38, 24, 25, 63, 39, 28, 29, 30, 31,
			64, 90, 127, 123, 91, 108, 80, 125, 77, 93, 92, 78, 107, 96, 75, 97,
			-16, -15, -14, -13, -12, -11, -10, -9, -8, -7, 122, 94, 76, 126, 110, 111,
			124, -63, -62, -61, -60, -59, -58, -57, -56, -55, -47, -46, -45, -44, -43, -42,
			-41, -40, -39, -30, -29, -28, -27, -26, -25, -24, -23, -83, -32, -67, 95, 109,
			121, -127, -126, -125, -124, -123, -122, -121, -120, -119, -111, -110, -109, -108, -107, -106,
			-105, -104, -103, -94, -93, -92, -91, -90, -89, -88, -87, -64, 79, -48, -95, 7 };

	/**
	 * Creates a new EBCDIC2GBKConvertor.
	 */
	public EBCDIC2GBKConvertor() {
		// Every instance and static entry point checks the flag, so the table file is loaded on
		// first use whichever path comes first.
		if (!isInitialized)
			initialize();
	}

	/**
	 * Converts EBCDIC a array of bytes to GBK encoding.
	 * 
	 * @param src
	 *            the original EBCDIC Codes.
	 * @return the original codes transfered to Simplified Chinese GBK Codes.
	 * @throws ETPException
	 *             a double-byte run is met while the table is not loaded.
	 */
	public static byte[] EBCDIC2GBK(byte[] src) throws ETPException {
		if (!isInitialized)
			initialize();

		// A byte outside a 0x0E..0x0F run maps to one output byte, a pair inside one maps to
		// two and a 0x0F maps to two, so the buffer starts at twice the input length and is
		// trimmed afterwards.
		int len = src.length;
		byte[] tmp = new byte[len * 2];

		boolean beginOfGBK = false;
		int offset = 0;
		for (int i = 0; i < len; i++) {
			int h = (src[i] & 0xFF);
			// When h is the last byte, l stays 0, so a lone byte inside a run is looked up as
			// h*256.
			int l = 0;
			if (i + 1 < len)
				l = (src[i + 1] & 0xFF);

			// 0x0E opens a double-byte run. The marker itself writes nothing.
			if (h == 0x0E) {
				beginOfGBK = true;
			} else if (h == 0x0F) {
				// 0x0F closes the run and is replaced by two spaces in the output.
				beginOfGBK = false;
				// Two apaces ouput
				tmp[offset++] = (byte) 0x20;
				tmp[offset++] = (byte) 0x20;
			} else if (beginOfGBK) {
				if (!isInitialized)
					throw new Msg8583FormatException("conversion table not loaded",
							"EBCDIC2GBKConvertor.EBCDIC2GBK(byte[])", "double-byte character at " + i);
				// The reverse table is indexed by the full 16-bit EBCDIC pair, e.g. 0x45 0x41 ->
				// 0x4541.
				int idx = h * 256 + l;
				int ebcdicCode = EBCDIC2GBKTable[idx] & 0xFFFF;
				tmp[offset++] = (byte) (ebcdicCode / 256);
				tmp[offset++] = (byte) (ebcdicCode % 256);
				// Skips the low byte, which this pair has already consumed.
				i++;
			} else {
				// Single byte ASCII ouput
				tmp[offset++] = theEBCDICtoASCIITable[h];
			}
		}
		// Copy to the dst array with correct length;
		byte[] dst = new byte[offset];
		System.arraycopy(tmp, 0, dst, 0, offset);

		return dst;
	}

	/**
	 * Converts a array of GBK bytes to EBCDIC codes.
	 * 
	 * @param src
	 *            the original GBK codes.
	 * @return the original codes transfered to EBCDIC Codes.
	 * @throws ETPException
	 *             a GBK pair is met while the table is not loaded.
	 */
	public static byte[] GBK2EBCDIC(byte[] src) throws ETPException {
		if (!isInitialized)
			initialize();

		int len = src.length;
		// Twice the input length leaves room for the 0x0E/0x0F markers wrapped around each run of
		// GBK pairs.
		byte[] tmp = new byte[len * 2];

		boolean beginOfGBK = false;
		int offset = 0;
		for (int i = 0, idx = 0; i < len; i++) {
			int h = (src[i] & 0xFF);
			int l = 0;
			if (i + 1 < len)
				l = (src[i + 1] & 0xFF);

			// A lead byte above 0x80 followed by a byte of at least 0x40 is taken as one GBK
			// character. Anything else goes through the single-byte table.
			if (h > 0x80 && l >= 0x40) {
				if (!isInitialized)
					throw new Msg8583FormatException("conversion table not loaded",
							"EBCDIC2GBKConvertor.GBK2EBCDIC(byte[])", "GBK character at " + i);
				if (!beginOfGBK) {
					tmp[offset++] = (byte) 0x0E;
					beginOfGBK = true;
				}
				// Packs the GBK pair into the table, 192 slots per lead byte; e.g. 0x81 0x40 -> 0,
				// 0x82 0x41 -> 193.
				idx = (h - 0x81) * 192 + l - 64;

				int gbkCode = GBK2EBCDICTable[idx] & 0xFFFF;
				tmp[offset++] = (byte) (gbkCode / 256);
				tmp[offset++] = (byte) (gbkCode % 256);
				i++;
			} else {
				// A single byte after a GBK run closes the run with 0x0F first.
				if (beginOfGBK) {
					tmp[offset++] = (byte) 0x0F;
					beginOfGBK = false;
				}
				// The upper 128 entries of this table repeat the lower 128, so a byte above 0x7F
				// converts like the byte minus 0x80.
				tmp[offset++] = theASCIItoEBCDICTable[h];
			}
		}
		// End as the oringal string
		if (beginOfGBK)
			tmp[offset++] = (byte) 0x0F;
		// Copy to the dst array with correct length;
		byte[] dst = new byte[offset];
		System.arraycopy(tmp, 0, dst, 0, offset);

		return dst;
	}

	/**
	 * Initilize the GBK to EBCDIC conversion table from the configured file.
	 */
	public static void initialize() {
		String fileAbsolutePath = "c:\\GBK_CVT.TXT";
		try {
			// The configured file name replaces the default. Any exception from the lookup keeps
			// the default.
			String fileName = (String) ETPConfigs.getETPConfigs()
					.getSettings()
					.getValueAt("LianaSettings.EBCDIC2GBKFileName");
			// A relative name is taken from the directory of settings.xml, like the rule files.
			fileAbsolutePath = new java.io.File(fileName).isAbsolute() ? fileName
					: ETPConfigs.getETPConfigs().getFileFullPath(fileName);
		} catch (Exception e) {
		}
		initialize(fileAbsolutePath);
	}

	/**
	 * Initilize the GBK to EBCDIC conversion table from the given file.
	 */
	public static void initialize(String fileName) {
		int line = 0;
		int h = 0;
		int l = 0;
		int offset = 0;
		int EBCDICCode = 0;
		FileInputStream fi = null;
		try {
			Trace
					.trace("Initialize GBK to EBCDIC code convertor table from file: "
							+ fileName + " ...");
			fi = new FileInputStream(fileName);
			int readLen = 0;
			byte[] tmp = new byte[12];
			while (true) {
				// Each record is 11 bytes: the GBK pair, then four hex digits of the EBCDIC code;
				// the other five bytes are not read. A short read ends loading.
				readLen = fi.read(tmp, 0, 11);
				if (readLen < 11)
					break;

				h = (tmp[0] & 0xFF);
				l = (tmp[1] & 0xFF);
				offset = (h - 0x81) * 192 + l - 64;

				// The four characters are parsed as base-16 text into a value from 0 to 0xFFFF.
				EBCDICCode = Integer.parseInt(new String(tmp, 2, 4), 16);
				line++;

				GBK2EBCDICTable[offset] = (short) EBCDICCode;
				// Stored as a short; e.g. 0xB0A1 becomes negative, and reads mask with 0xFFFF to
				// get 45217 back.
				EBCDIC2GBKTable[EBCDICCode] = (short) (h * 256 + l);
			}
			fi.close();
		} catch (Exception e) {
			if (fi != null) {
				try {
					fi.close();
				} catch (java.io.IOException ce) {
				}
			}
			Trace.trace("Exception from EBCDIC2GBKConvertor.initialize:" + e);
			Trace.trace("Line: " + line);
			Trace.trace("EBCDICCode: " + EBCDICCode);
			Trace.trace("offset: " + offset);
			Trace.trace("H " + h + " L " + l);
			return;
		}
		// Reached only after the whole file loads without an exception. On failure the flag stays
		// false, so the next call tries to load again.
		isInitialized = true;
	}
}
