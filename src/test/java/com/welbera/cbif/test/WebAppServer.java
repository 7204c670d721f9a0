package com.welbera.cbif.test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppClassLoader;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Boots the shipped web app (src/main/webapp, context path /) once per test JVM in an embedded
 * Jetty 9.4 on a free loopback port. The web app gets its own class loader holding
 * WEB-INF/classes first and then the compiled main classes, as a deployed war has them, so
 * the start-up servlet's ?WEB-INF? path finds WEB-INF/etpConfigs/settings.xml.
 */
public class WebAppServer {

	private static Server server;
	private static int port;

	public static synchronized int start() throws Exception {
		if (server != null) {
			return port;
		}
		Server s = new Server();
		ServerConnector connector = new ServerConnector(s);
		connector.setHost("127.0.0.1");
		s.addConnector(connector);
		Configuration.ClassList classList = Configuration.ClassList.setServerDefault(s);
		classList.addAfter("org.eclipse.jetty.webapp.FragmentConfiguration",
				"org.eclipse.jetty.plus.webapp.EnvConfiguration", "org.eclipse.jetty.plus.webapp.PlusConfiguration");
		classList.addBefore("org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
				"org.eclipse.jetty.annotations.AnnotationConfiguration");
		WebAppContext webapp = new WebAppContext();
		webapp.setContextPath("/");
		webapp.setResourceBase(new File("src/main/webapp").getAbsolutePath());
		WebAppClassLoader loader = new WebAppClassLoader(webapp);
		loader.addClassPath(new File("src/main/webapp/WEB-INF/classes").getAbsolutePath());
		loader.addClassPath(new File(WebAppServer.class.getProtectionDomain().getCodeSource().getLocation().toURI())
				.getParentFile().toPath().resolve("classes").toString());
		webapp.setClassLoader(loader);
		webapp.setThrowUnavailableOnStartupException(true);
		s.setHandler(webapp);
		s.start();
		server = s;
		port = connector.getLocalPort();
		return port;
	}

	/** The running web app (its class loader, its HTTP sessions). */
	public static WebAppContext webApp() throws Exception {
		start();
		return (WebAppContext) server.getHandler();
	}

	/** Stops and starts the web app context (the server and its port stay). */
	public static void restart() throws Exception {
		start();
		server.getHandler().stop();
		server.getHandler().start();
	}

	public static String url(String path) throws Exception {
		return "http://127.0.0.1:" + start() + path;
	}

	/** The answer of one request: status, headers and body. */
	public static class Reply {
		public int status;
		public HttpURLConnection connection;
		public byte[] body;

		public String text() throws Exception {
			return new String(body, "UTF-8");
		}
	}

	/**
	 * Sends one request to the running web app; body may be null (GET).
	 */
	public static Reply request(String method, String path, Map<String, String> headers, byte[] body) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url(path)).openConnection();
		con.setRequestMethod(method);
		con.setInstanceFollowRedirects(false);
		if (headers != null) {
			for (Map.Entry<String, String> e : headers.entrySet()) {
				con.setRequestProperty(e.getKey(), e.getValue());
			}
		}
		if (body != null) {
			con.setDoOutput(true);
			OutputStream out = con.getOutputStream();
			out.write(body);
			out.close();
		}
		Reply reply = new Reply();
		reply.connection = con;
		reply.status = con.getResponseCode();
		InputStream in = reply.status >= 400 ? con.getErrorStream() : con.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			in.close();
		}
		reply.body = bos.toByteArray();
		return reply;
	}
}
