package com.welbera.cbif.test;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import com.welbera.cbif.etp.base.ETPConfigs;
import com.welbera.cbif.etp.base.Service;

/**
 * Base of the tests that load the shipped configuration in the test JVM: loaded before the test
 * class's own set-up; its init services (TCP listener port, MQ pools) closed after the class, so
 * the web app can start its own.
 */
public abstract class ShippedConfigTest {

	@BeforeClass
	public static void loadShippedConfig() throws Exception {
		ETPConfigs.getETPConfigs().resetConfigs(new File("src/main/webapp/WEB-INF/etpConfigs/settings.xml").getAbsolutePath());
	}

	@AfterClass
	public static void closeInitServices() throws Exception {
		for (Service service : ETPConfigs.getETPConfigs().getInitService().values()) {
			service.close();
		}
	}
}
