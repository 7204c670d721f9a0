package com.welbera.cbif.util.zip;

import static org.junit.Assert.*;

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

	@Test(timeout = 10000)
	public void zipDataRoundTripAndRefusal() throws Exception {
		String text = "压缩 text, text, text";
		assertEquals(text, ZipDataUtil.decompress(ZipDataUtil.compress(text)));
		assertEquals(text, ZipDataUtil.decompress(ZipDataUtil.compress(text, true), true));
		assertEquals("", ZipDataUtil.decompress(ZipDataUtil.compress("")));
		try {
			ZipDataUtil.decompress(ZipDataUtil.compress(text).substring(0, 12));
			fail();
		} catch (java.util.zip.DataFormatException e) {
		}
	}
}
