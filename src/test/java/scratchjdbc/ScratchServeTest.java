package scratchjdbc;

public class ScratchServeTest {
	@org.junit.Test
	public void serve() throws Exception {
		int port = com.welbera.cbif.test.WebAppServer.start();
		java.nio.file.Files.write(java.nio.file.Paths.get("/tmp/jdbc/port"), String.valueOf(port).getBytes());
		Thread.sleep(Long.parseLong(System.getProperty("serveMillis", "600000")));
	}
}
