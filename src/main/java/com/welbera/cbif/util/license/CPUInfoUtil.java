/*
 * Supplies the CPU identifier that LicenseUtil appends to the MAC address.
 */
package com.welbera.cbif.util.license;

public class CPUInfoUtil {
	public static String getCPUID() throws Exception{
		return "";
	}
}
