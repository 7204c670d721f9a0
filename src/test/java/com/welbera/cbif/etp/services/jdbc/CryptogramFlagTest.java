package com.welbera.cbif.etp.services.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welbera.cbif.etp.base.ETPConfigs;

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
		ETPConfigs.getETPConfigs().resetConfigs(new File("src/main/webapp/WEB-INF/etpConfigs/settings.xml").getAbsolutePath());
	}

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
		Path dir = Files.createTempDirectory("etpConfigs");
		Path src = new File("src/main/webapp/WEB-INF/etpConfigs").toPath();
		for (String f : new String[] { "settings.xml", "datas.xml", "contexts.xml", "services.xml", "formats.xml", "types.xml" }) {
			Files.copy(src.resolve(f), dir.resolve(f));
		}
		Path services = dir.resolve("services.xml");
		String xml = new String(Files.readAllBytes(services), StandardCharsets.UTF_8);
		Files.write(services, xml.replaceFirst("dbPassword=\"\"", "dbPassword=\"s3cret\" cryptogramFlag=\"1\"").getBytes(StandardCharsets.UTF_8));

		ETPConfigs.getETPConfigs().resetConfigs(dir.resolve("settings.xml").toString());
		assertEquals("s3cret", password());
		String rewritten = new String(Files.readAllBytes(services), StandardCharsets.UTF_8);
		assertTrue(rewritten, rewritten.contains("cryptogramFlag=\"2\""));
		assertFalse(rewritten, rewritten.contains("s3cret"));

		ETPConfigs.getETPConfigs().resetConfigs(dir.resolve("settings.xml").toString());
		assertEquals("s3cret", password());
	}
}
