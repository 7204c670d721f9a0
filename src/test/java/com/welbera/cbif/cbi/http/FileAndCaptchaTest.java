/*
 * Drives the upload, download and captcha servlets over real HTTP through WebAppServer. upload
 * writes a multipart body by hand and returns the page the upload flow renders. The upload tests
 * each get a fresh session id from BrowserChannelTest's log-on page, then read download links out
 * of that page and request them. The captcha test reads the code the server stored in the HTTP
 * session and uses it to log on.
 */
package com.welbera.cbif.cbi.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Test;

import com.welbera.cbif.cbi.html.BrowserChannelTest;
import com.welbera.cbif.test.WebAppServer;

/**
 * Through the real servlets: upload two files and a field, download one by the path the
 * flow received, a post over maxPostSize (1 MB), the captcha JPEG and a log-on with its text.
 */
public class FileAndCaptchaTest {

	/**
	 * Builds the multipart body: three text parts (session id, flow name, name "Upl"), then two
	 * file parts, each opened by "--" plus the boundary and separated by CRLF. file1 carries the
	 * caller's bytes as a.txt, while file2 is always "second" as b.txt. The boundary must not
	 * occur inside any part's content.
	 */
	private static String upload(String sessionId, byte[] file1) throws Exception {
		String b = "----cbifTestBoundary";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		String[][] fields = { { "sessionId", sessionId }, { "transactionFlowName", "uploadFlow" }, { "name", "Upl" } };
		for (String[] f : fields)
			body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n").getBytes("UTF-8"));
		Object[][] files = { { "file1", "a.txt", file1 }, { "file2", "b.txt", "second".getBytes("UTF-8") } };
		for (Object[] f : files) {
			body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"; filename=\"" + f[1]
					+ "\"\r\nContent-Type: text/plain\r\n\r\n").getBytes("UTF-8"));
			body.write((byte[]) f[2]);
			body.write("\r\n".getBytes("UTF-8"));
		}
		// The closing delimiter ends in "--"; without it the multipart body is incomplete.
		body.write(("--" + b + "--\r\n").getBytes("UTF-8"));
		return WebAppServer.request("POST", "/servlet/CBIFileUploadServlet",
				Collections.singletonMap("Content-Type", "multipart/form-data; boundary=" + b), body.toByteArray()).text();
	}

	@Test
	public void uploadTwoFilesThenDownloadOne() throws Exception {
		// The upload flow greets the name field, so a successful upload page contains "Hello Upl".
		String page = upload(BrowserChannelTest.sessionId(BrowserChannelTest.logOnPage(null)), "first".getBytes("UTF-8"));
		assertTrue(page, page.contains("Hello Upl"));
		String[] paths = new String[2];
		// Group 1 captures the whole download URL and group 2 the URL-encoded file path; the loop
		// below expects exactly two such links, one per uploaded file, in page order.
		Matcher m = Pattern.compile("id=\"file\\d\" href=\"(/servlet/CBIFileDownloadServlet\\?fileName=([^\"]+))\"").matcher(page);
		for (int i = 0; i < 2; i++) {
			assertTrue(page, m.find());
			// The path is decoded so the test can check that the server wrote the upload to a real
			// file on this machine.
			paths[i] = URLDecoder.decode(m.group(2), "UTF-8");
			assertTrue(paths[i], new File(paths[i]).isFile());
		}
		// After the second find, group 1 is the second link, b.txt's download, so its body must be
		// "second".
		WebAppServer.Reply reply = WebAppServer.request("GET", m.group(1), null, null);
		assertEquals("second", reply.text());
		// The download is sent as an attachment whose file name starts with the uploaded name's
		// stem followed by "_".
		assertTrue(reply.connection.getHeaderField("Content-disposition").startsWith("attachment; filename=b_"));
		// Once both stored files are deleted, the same link must answer with the not-found text
		// instead of content.
		for (String p : paths)
			new File(p).delete();
		String missing = WebAppServer.request("GET", m.group(1), null, null).text();
		assertTrue(missing, missing.contains("指定文件不存在"));
		// a file outside the upload folder is not sent
		File outside = File.createTempFile("outside", ".txt");
		// Only the location matters: a real temp file outside the upload folder still gets the
		// same not-found answer.
		outside.deleteOnExit();
		String refused = WebAppServer.request("GET", "/servlet/CBIFileDownloadServlet?fileName="
				+ URLEncoder.encode(outside.getAbsolutePath(), "UTF-8"), null, null).text();
		assertTrue(refused, refused.contains("指定文件不存在"));
	}

	@Test
	public void postOverMaxPostSizeIsRefused() throws Exception {
		// 1,100,000 zero bytes exceed the 1 MB limit (1,048,576 bytes), so the page must show the
		// upload error and contain no download link.
		String page = upload(BrowserChannelTest.sessionId(BrowserChannelTest.logOnPage(null)), new byte[1100000]);
		assertFalse(page, page.contains("CBIFileDownloadServlet?fileName="));
		assertTrue(page, page.contains("上传文件出现错误"));
	}

	@Test
	public void captchaImageThenLogOnWithItsText() throws Exception {
		// The captcha reply must be a JPEG that decodes to an image 60 pixels wide.
		WebAppServer.Reply image = WebAppServer.request("GET", "/servlet/RandomImageGeneratorServlet", null, null);
		assertEquals("image/jpeg", image.connection.getContentType());
		BufferedImage jpeg = ImageIO.read(new ByteArrayInputStream(image.body));
		assertEquals(60, jpeg.getWidth());
		// The first Set-Cookie attribute is "NAME=value"; the same cookie is sent back on both
		// log-on posts so they share the session.
		String cookie = image.connection.getHeaderField("Set-Cookie").split(";")[0];
		// The session handler looks a session up by the part of the cookie value between '=' and
		// the first '.'; etp_randomImage holds the text drawn in the image.
		String code = (String) WebAppServer.webApp().getSessionHandler().getSession(cookie.substring(cookie.indexOf('=') + 1, cookie.indexOf('.')))
				.getAttribute("etp_randomImage");
		// Prefixing "x" makes a code that cannot match. The correct code is then still accepted on
		// the same session after the failed try.
		String wrong = BrowserChannelTest.post("/servlet/CBILogonRequestServlet", "checkCode=x" + code, null, cookie);
		assertTrue(wrong, wrong.contains("验证码错误"));
		String home = BrowserChannelTest.post("/servlet/CBILogonRequestServlet", "checkCode=" + code, null, cookie);
		assertTrue(home, home.contains("<h1>Home</h1>"));
	}
}
