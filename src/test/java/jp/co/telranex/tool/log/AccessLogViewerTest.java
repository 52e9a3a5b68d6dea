/*
 * Runs AccessLogViewer.main with System.out and System.in replaced by buffers and restores both in
 * finally. The log holds three lines in the nine-field access format and one line that does not
 * fit. -where options filter on named fields, and carriage returns are stripped so the
 * expectations do not depend on the platform's line endings.
 */
package jp.co.telranex.tool.log;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

public class AccessLogViewerTest {

	static final String L1 = "127.0.0.1 - - [10/Oct/2024:13:55:36 +0900] \"GET / HTTP/1.1\" 200 2326 15 keep-alive";
	static final String L2 = "10.0.0.5 - bob [10/Oct/2024:13:56:01 +0900] \"GET /x HTTP/1.1\" 404 512 3 close";
	static final String L3 = "10.0.0.6 - - [10/Oct/2024:13:57:12 +0900] \"POST /f HTTP/1.1\" 500 100 120 close";
	static final String LOG = L1 + "\nnot an access log line\n" + L2 + "\n" + L3 + "\n";

	static String run(String in, String... args) {
		PrintStream out = System.out;
		InputStream sin = System.in;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		System.setIn(new ByteArrayInputStream(in.getBytes()));
		try {
			AccessLogViewer.main(args);
		} finally {
			System.setOut(out);
			System.setIn(sin);
		}
		return buf.toString().replace("\r", "");
	}

	@Test
	public void filtersFileAndStandardInput() throws Exception {
		File f = File.createTempFile("access", ".log");
		f.deleteOnExit();
		Files.write(f.toPath(), LOG.getBytes());
		// With a file argument the viewer first prints an open line naming the file, then only the
		// matching lines.
		assertEquals("open " + f + "\n" + L2 + "\n", run("", "-where:status=404", f.getPath()));
		// no file: standard input; lines that do not fit the 9 fields are dropped
		assertEquals(L1 + "\n" + L2 + "\n" + L3 + "\n", run(LOG));
	}

	@Test
	public void conditionsJoinedBySpacesAndOptions() {
		assertEquals(L2 + "\n", run(LOG, "-where:status!=200 host!=10.0.0.6"));
		// status<=404 keeps the 200 and 404 lines and drops the 500.
		assertEquals(L1 + "\n" + L2 + "\n", run(LOG, "-where:status<=404"));
		// each -where adds to the earlier ones
		assertEquals(L2 + "\n", run(LOG, "-where:status>200", "-where:status<500"));
		// request>=POST keeps only the POST line, because the GET requests order below it.
		assertEquals(L3 + "\n", run(LOG, "-where:connection=close user=-", "-where:request>=POST"));
		// a key with no field and no value matches every line, a field with no value none
		assertEquals(LOG.replace("not an access log line\n", ""), run(LOG, "-where:nosuch="));
		assertEquals("", run(LOG, "-where:user="));
	}
}
