package com.welbera.cbif.test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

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

	public static final File SETTINGS = new File("src/main/webapp/WEB-INF/etpConfigs/settings.xml");

	@BeforeClass
	public static void loadShippedConfig() throws Exception {
		ETPConfigs.getETPConfigs().resetConfigs(SETTINGS.getAbsolutePath());
	}

	/**
	 * Copies the shipped configuration folder into a new temporary folder, with the first text
	 * replaced in one of its files, and returns the copy's settings.xml.
	 */
	public static File copyOfConfigs(String file, String text, String replacement) throws Exception {
		Path from = SETTINGS.getAbsoluteFile().getParentFile().toPath(), copy = Files.createTempDirectory("etpConfigs");
		try (Stream<Path> files = Files.walk(from)) {
			for (Path f : (Iterable<Path>) files::iterator)
				Files.copy(f, copy.resolve(from.relativize(f).toString()), StandardCopyOption.REPLACE_EXISTING);
		}
		Path edited = copy.resolve(file);
		String xml = new String(Files.readAllBytes(edited), StandardCharsets.UTF_8);
		Files.write(edited, xml.replaceFirst(Pattern.quote(text), Matcher.quoteReplacement(replacement)).getBytes(StandardCharsets.UTF_8));
		return copy.resolve("settings.xml").toFile();
	}

	@AfterClass
	public static void closeInitServices() throws Exception {
		for (Service service : ETPConfigs.getETPConfigs().getInitService().values()) {
			service.close();
		}
	}
}
