/*
 * Builds letter-only session ids. A seed of host address, clock time, a process-wide counter, two
 * secure random longs and the caller's text is hashed, and each hash byte becomes two letters. The
 * result is cut to the configured length and rebuilt while the session manager already holds it.
 * The counter and the shared digest are guarded by the class lock, and the host address is looked
 * up once and cached.
 */
package com.welbera.cbif.util;

import com.welbera.cbif.etp.base.ETPConfigs;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.session.CBISessMgr;

import java.net.InetAddress;
import java.security.MessageDigest;
import java.security.SecureRandom;

public class SessionIdGenerator {

	private static String localAddress = null;

	private static String defaultAddress = "UNKNOW__";

	/**
	 * Incremented under the class lock, so two ids seeded in the same millisecond still differ.
	 */
	private static long sequence = 0;

	private static char separator = '#';

	/**
	 * Created on first use and shared by all callers; MessageDigest keeps internal state, so every
	 * use stays inside the class lock.
	 */
	private static MessageDigest messageDigest = null;

	/**
	 * The JDK resolves "SHA" to SHA-1, giving 20 bytes and so 40 letters before trimming.
	 */
	private static String algorithm = "SHA";

	private static final SecureRandom secureRandom = new SecureRandom();

	private static final char[] ALPHABET = { 'A', 'B', 'C', 'D', 'E', 'F', 'G',
			'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
			'U', 'V', 'W', 'X', 'Y', 'Z' };

	public SessionIdGenerator() {

	}

	public static String getAlphaUniqueCode() {
		return getAlphaUniqueCode("");
	}

	public static String getAlphaUniqueCode(String userName) {
		String server = ETPConstance.appServerID;
		if (server == null) {
			server = "";
		}
		String str = userName + server;
		byte[] digest = generateDigest(str);

		// each digest byte becomes two letters (base 26)
		StringBuffer buffer = new StringBuffer(40);
		for (int i = 0; i < digest.length; i++) {
			// Shifts the signed byte into 0..255, so high is 0..9 and only A..J come first; e.g.
			// byte 127 gives 255, high 9 'J', low 21 'V'.
			int value = digest[i] + 128;
			int high = value / ALPHABET.length;
			int low = value % ALPHABET.length;
			buffer.append(ALPHABET[high]);
			buffer.append(ALPHABET[low]);
		}
		String tmp = buffer.toString();
		int tmpvalue = -1;
		try {
			String val = (String) ETPConfigs.getETPConfigs()
					.getSessionConfigs().getValueAt("sessionIdLength");
			tmpvalue = Integer.parseInt(val);
		} catch (Exception e) {

		}
		// -1 means the setting is absent or not a number, so all letters are kept; a larger
		// setting is clamped to the available length.
		if (tmpvalue != -1) {
			if (tmpvalue > tmp.length()) {
				tmpvalue = tmp.length();
			}
			tmp = tmp.substring(0, tmpvalue);
		}
		// A clash with a live session is reported and the id is rebuilt; the recursive call runs
		// its own check before returning.
		while (CBISessMgr.getInstance().isContainSessionId(tmp)) {
			ETPConstance.sendMessageToMonitor("->ETP", "*=Generate session Id Exception=*:"
					+ tmp + " been generate again!");
			tmp = getAlphaUniqueCode(str);
		}
		return tmp;
	}

	private static byte[] generateDigest(String seed) {
		StringBuffer buffer = new StringBuffer(40);

		buffer.append(getLocalAddress()).append(separator).append(
				Long.toHexString(System.currentTimeMillis())).append(separator);

		synchronized (SessionIdGenerator.class) {
			buffer.append(Long.toHexString(++sequence)).append(
					separator);
		}

		buffer.append(Long.toHexString(secureRandom.nextLong())).append(
				Long.toHexString(secureRandom.nextLong())).append(separator);

		buffer.append(seed);

		// If the digest cannot be created, these raw seed bytes are returned and mapped to letters
		// instead.
		byte[] digest = buffer.toString().getBytes();
		try {
			synchronized (SessionIdGenerator.class) {
				if (messageDigest == null) {
					messageDigest = MessageDigest.getInstance(algorithm);
				}
				digest = messageDigest.digest(digest);
			}
		} catch (Exception e) {
			ETPConstance.sendMessageToMonitor("->ETP",
					"Secure unique number generator can't create a secure code");
		}

		return digest;
	}

	private static String getLocalAddress() {
		String localAddr;
		// On lookup failure the placeholder is cached too, so the lookup is not retried.
		if (localAddress == null) {
			try {
				localAddress = InetAddress.getLocalHost().getHostAddress();
				localAddr = localAddress;
			} catch (Exception e) {
				localAddr = defaultAddress;
				localAddress = localAddr;
			}

		}
		localAddr = localAddress;
		return localAddr;
	}

}
