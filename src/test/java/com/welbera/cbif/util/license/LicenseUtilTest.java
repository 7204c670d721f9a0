/*
 * Checks LicenseUtil against the MAC address of this machine and against licence files that are
 * absent or invalid.
 */
package com.welbera.cbif.util.license;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.welbera.cbif.util.encode.DesCode;

/** No key pair or licence is made here. */
public class LicenseUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void machineNumberIsTheEncryptedMac() throws Exception {
		byte[] number = LicenseUtil.getEncodeMachineNumber();
		// The machine number decrypts, with LicenseUtil.desKey, to the MAC address followed by a
		// pipe.
		assertEquals(MacUtil.getMacAddress() + "|", new String(new DesCode().decrypt(LicenseUtil.desKey, number)));
	}

	@Test
	public void refusesMissingOrInvalidLicence() throws Exception {
		String missing = new File(tmp.getRoot(), "license").getPath();
		try {
			LicenseUtil.readLicense(missing);
			fail();
		} catch (Exception e) {
			assertEquals("读取注册文件失败.", e.getMessage());
		}
		// checkLicense answers false where readLicense throws.
		assertFalse(LicenseUtil.checkLicense(missing));
		File bad = tmp.newFile("license");
		// A short file that holds no valid licence is refused too.
		Files.write(bad.toPath(), "00040004abcdwxyz".getBytes());
		assertFalse(LicenseUtil.checkLicense(bad.getPath()));
	}
}
