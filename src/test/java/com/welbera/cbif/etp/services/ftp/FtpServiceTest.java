package com.welbera.cbif.etp.services.ftp;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.welbera.cbif.etp.base.ETPObjectFactory;
import com.welbera.cbif.test.ShippedConfigTest;

/**
 * FTP：配置中的ftpService（127.0.0.1，用户etp）与测试内的FTP服务器（端口21）之间上传、下载文件。
 */
public class FtpServiceTest extends ShippedConfigTest {

	/**
	 * As a class rule the folder is created before startServer runs and removed only after stop,
	 * so the server's home outlives every test.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static FtpServer server;
	private static Path home;

	@BeforeClass
	public static void startServer() throws Exception {
		home = tmp.newFolder("home").toPath();
		// Transfers target "/up", so it must exist beforehand; "/nodir" is left uncreated to
		// provoke the failure case.
		Files.createDirectory(home.resolve("up"));
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// The port and address must match what the configured ftpService connects to.
		listener.setPort(21);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("etp");
		user.setPassword("etp");
		user.setHomeDirectory(home.toString());
		// Without WritePermission the server would refuse the upload, and the first transfer in
		// putsAndGetsFiles would fail.
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		users.save(user);
		factory.setUserManager(users);
		server = factory.createServer();
		server.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void putsAndGetsFiles() throws Exception {
		FtpService ftp = (FtpService) ETPObjectFactory.getETPObjectFactory().getService("ftpService");
		Path local = tmp.newFolder("local").toPath();
		// FtpFile takes the local directory with a trailing separator, as the file name is given
		// separately.
		String dir = local + File.separator;
		Files.write(local.resolve("a.txt"), "第一行\nline 2\n".getBytes(StandardCharsets.UTF_8));
		// Judging by the checks, a second argument of "1" uploads local a.txt to /up/r.txt and "0"
		// downloads remote r.txt into the named local file.
		assertEquals(0, ftp.FtpFile("0", "1", "a.txt", dir, "r.txt", "/up"));
		assertEquals("第一行\nline 2\n", new String(Files.readAllBytes(home.resolve("up/r.txt")), StandardCharsets.UTF_8));
		assertEquals(0, ftp.FtpFile("0", "0", "b.txt", dir, "r.txt", "/up"));
		assertEquals("第一行\nline 2\n", new String(Files.readAllBytes(local.resolve("b.txt")), StandardCharsets.UTF_8));
		// The remote file is missing here, which is expected to return 2, while a missing remote
		// directory on the next line returns 1.
		assertEquals(2, ftp.FtpFile("0", "0", "c.txt", dir, "none.txt", "/up"));
		assertEquals(1, ftp.FtpFile("0", "0", "c.txt", dir, "r.txt", "/nodir"));
	}

	@Test
	public void failedTransferClosesTheConnection() throws Exception {
		FtpService ftp = (FtpService) ETPObjectFactory.getETPObjectFactory().getService("ftpService");
		String dir = tmp.newFolder("gone").toPath() + File.separator;
		assertEquals(1, ftp.FtpFile("0", "0", "c.txt", dir, "r.txt", "/nodir"));
		assertEquals(2, ftp.FtpFile("0", "0", "c.txt", dir, "none.txt", "/up"));
		// after the failed transfers the client has gone: the server holds no connection
		int open = -1;
		// The server notices the disconnect asynchronously, so the count is polled up to 50 times
		// at 100 ms (about 5 s). It stops as soon as it reads 0; starting from -1 guarantees at
		// least one read.
		for (int i = 0; i < 50 && open != 0; i++) {
			Thread.sleep(100);
			// The statistics are only reachable through the DefaultFtpServer implementation, not
			// the FtpServer interface.
			open = ((DefaultFtpServer) server).getServerContext().getFtpStatistics().getCurrentConnectionNumber();
		}
		assertEquals(0, open);
	}
}
