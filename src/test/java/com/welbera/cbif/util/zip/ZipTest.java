/*
 * Round-trips files and folders through ZipFileUtil and strings through ZipDataUtil. All of it
 * runs in temporary folders except one test, which works in the current directory and deletes its
 * files in finally.
 */
package com.welbera.cbif.util.zip;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void zipFileTreeWithChineseNames() throws Exception {
		File sub = tmp.newFolder("docs", "sub");
		Files.write(new File(sub, "文件.txt").toPath(), "内容".getBytes(StandardCharsets.UTF_8));
		File zip = new File(tmp.getRoot(), "docs.zip");
		// The archive keeps the top folder, so unpacking into out yields out/docs/sub.
		ZipFileUtil.compress(new File(tmp.getRoot(), "docs"), zip);
		File out = tmp.newFolder("out");
		ZipFileUtil.decompress(zip, out);
		assertEquals("内容", new String(Files.readAllBytes(new File(out, "docs/sub/文件.txt").toPath()), StandardCharsets.UTF_8));

		File bad = tmp.newFile("bad.zip");
		Files.write(bad.toPath(), "not a zip".getBytes());
		try {
			ZipFileUtil.decompress(bad, out);
			fail();
		} catch (Exception e) {
		}
	}

	@Test
	public void zipFileBareRelativeNames() throws Exception {
		File src = new File("zipTestBare.txt");
		File zip = new File("zipTestBare.zip");
		try {
			Files.write(src.toPath(), "bare".getBytes());
			// With one argument the archive is written beside the file as zipTestBare.zip, and
			// decompress(zip) restores the file there.
			ZipFileUtil.compress(src);
			assertTrue(zip.isFile());
			src.delete();
			ZipFileUtil.decompress(zip);
			assertEquals("bare", new String(Files.readAllBytes(src.toPath())));
		} finally {
			src.delete();
			zip.delete();
		}
	}

	@Test
	public void zipFileDecompressReleasesArchive() throws Exception {
		// Lists this process's open file descriptors on Linux; the test is skipped where that
		// folder is absent.
		File fds = new File("/proc/self/fd");
		assumeTrue(fds.isDirectory());
		File zip = new File(tmp.getRoot(), "a.zip");
		ZipFileUtil.compress(tmp.newFile("a.txt"), zip);
		// A first run before counting keeps one-time opens out of the measure.
		ZipFileUtil.decompress(zip, tmp.getRoot());
		int open = fds.list().length;
		for (int i = 0; i < 10; i++) {
			ZipFileUtil.decompress(zip, tmp.getRoot());
		}
		// Ten more runs adding fewer than ten descriptors shows the archive is closed each time.
		assertTrue(fds.list().length < open + 10);
	}

	@Test(timeout = 10000)
	public void zipDataRoundTripAndRefusal() throws Exception {
		String text = "压缩 text, text, text";
		assertEquals(text, ZipDataUtil.decompress(ZipDataUtil.compress(text)));
		assertEquals(text, ZipDataUtil.decompress(ZipDataUtil.compress(text, true), true));
		assertEquals("", ZipDataUtil.decompress(ZipDataUtil.compress("")));
		try {
			// A truncated string must fail with DataFormatException; the timeout turns a run that
			// never ends into a failure.
			ZipDataUtil.decompress(ZipDataUtil.compress(text).substring(0, 12));
			fail();
		} catch (java.util.zip.DataFormatException e) {
		}
	}
}
