/*
 * Loads a copied configuration in which SystemJDBCResource has password s3cret and cryptogramFlag
 * 1. It checks that the password reads back in plain text and that the copied services.xml is
 * rewritten with flag 2 and without the plain password. A second load of the rewritten file must
 * decrypt to the same password. Since resetConfigs replaces the global ETPConfigs, the shipped
 * configuration is reloaded after the class.
 */
package com.welbera.cbif.etp.services.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welbera.cbif.etp.base.ETPConfigs;
import com.welbera.cbif.test.ShippedConfigTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * cryptogramFlag="1"：读取时加密密码并把（临时复制的）services.xml回写为2；再次读取时解密出原密码。
 */
public class CryptogramFlagTest {

	@AfterClass
	public static void restoreConfigs() throws Exception {
		ShippedConfigTest.loadShippedConfig();
	}

	/**
	 * Scans the configured database resources for SystemJDBCResource and returns its password, or
	 * null if that resource is absent.
	 */
	private static String password() {
		for (AbstractDBResource res : ETPConfigs.getETPConfigs().getJDBCDBResourceService().getDbResourceList()) {
			if ("SystemJDBCResource".equals(res.getName())) {
				return ((JDBCDBResource) res).getJdbcResource().getDbPassword();
			}
		}
		return null;
	}

	@Test
	public void flagOneEncryptsAndRewritesAsTwo() throws Exception {
		File settings = ShippedConfigTest.copyOfConfigs("services.xml", "dbPassword=\"\"", "dbPassword=\"s3cret\" cryptogramFlag=\"1\"");
		// The services.xml next to the copied settings file is the one rewritten, so the shipped
		// file stays untouched.
		Path services = settings.toPath().resolveSibling("services.xml");

		ETPConfigs.getETPConfigs().resetConfigs(settings.getPath());
		assertEquals("s3cret", password());
		String rewritten = new String(Files.readAllBytes(services), StandardCharsets.UTF_8);
		assertTrue(rewritten, rewritten.contains("cryptogramFlag=\"2\""));
		assertFalse(rewritten, rewritten.contains("s3cret"));

		// This second load reads the flag-2 file written by the first one.
		ETPConfigs.getETPConfigs().resetConfigs(settings.getPath());
		assertEquals("s3cret", password());
	}
}
