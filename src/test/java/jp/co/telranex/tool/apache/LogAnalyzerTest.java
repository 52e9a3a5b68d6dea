/*
 * Runs LogAnalyzer.main on a temporary access log and checks what it prints to standard output and
 * standard error, restoring both streams afterwards.
 */
package jp.co.telranex.tool.apache;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.nio.file.Files;

import org.junit.Test;

public class LogAnalyzerTest {

	@Test
	public void externalReferersOnly() throws Exception {
		String pre = "127.0.0.1 - - [10/Oct/2024:13:55:36 +0900] \"GET /a HTTP/1.1\" 200 10 ";
		File f = File.createTempFile("access", ".log");
		f.deleteOnExit();
		// Of the four lines only the first has an outside referer; the "-" referer and the site's
		// own page are expected to be dropped, and the broken line reported on standard error.
		Files.write(f.toPath(), (pre + "\"http://other.example/?q=a%20b\" \"Mozilla/5.0 (X11)\"\n"
				+ pre + "\"-\" \"curl/8\"\n"
				+ pre + "\"http://www.company.example/top.html\" \"curl/8\"\n"
				+ "broken line\n").getBytes());
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream(), ebuf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		System.setErr(new PrintStream(ebuf, true));
		try {
			LogAnalyzer.main(new String[] { f.getPath() });
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		String host = InetAddress.getByName("127.0.0.1").getHostName();
		// The referer's %20 is expected to appear decoded as a space.
		assertEquals(host + ":10/Oct/2024:13:55:36 +0900:GET /a HTTP/1.1:http://other.example/?q=a b"
				+ System.lineSeparator(), buf.toString());
		assertEquals("parse error [broken line]" + System.lineSeparator(), ebuf.toString());
	}
}
