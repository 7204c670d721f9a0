/*
 * Picks one network interface by fixed rules and formats its hardware address as uppercase hex
 * pairs joined by hyphens.
 */
package com.welbera.cbif.util.license;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 取本机MAC地址
 */
public class MacUtil {
	/**
	 * 取已启用的非回环网卡中序号最小者的MAC地址，格式如 02-FC-00-00-00-01
	 */
	public static String getMacAddress() throws Exception {
		NetworkInterface found = null;
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			byte[] mac = ni.getHardwareAddress();
			// Only up, non-loopback interfaces with a hardware address qualify, and the lowest
			// index wins, so the choice does not depend on enumeration order.
			if (ni.isUp() && !ni.isLoopback() && mac != null && mac.length > 0
					&& (found == null || ni.getIndex() < found.getIndex())) {
				found = ni;
			}
		}
		if (found == null) {
			throw new Exception("未找到网卡MAC地址.");
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : found.getHardwareAddress()) {
			// %02X pads each byte to two digits: bytes 0x0A and 0xFF give 0A-FF.
			sb.append(sb.length() > 0 ? "-" : "").append(String.format("%02X", b));
		}
		return sb.toString();
	}
}
