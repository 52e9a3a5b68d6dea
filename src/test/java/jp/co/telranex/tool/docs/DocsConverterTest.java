/*
 * Writes a change log and an HTML template to temporary files, runs DocsConverter.main and
 * compares the output file. The arguments are package name, change log, template and output, in
 * that order. A version line holds a date and a version, and its items follow as tab-indented
 * lines.
 */
package jp.co.telranex.tool.docs;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DocsConverterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String convert(String changes, String template) throws Exception {
		File c = tmp.newFile(), t = tmp.newFile(), o = tmp.newFile();
		Files.write(c.toPath(), changes.getBytes());
		Files.write(t.toPath(), template.getBytes());
		DocsConverter.main(new String[] { "pkg", c.getPath(), t.getPath(), o.getPath() });
		return new String(Files.readAllBytes(o.toPath()));
	}

	@Test
	public void historyNewestFirst() throws Exception {
		// The item before the first version line is expected to be dropped, and the releases come
		// out newest first.
		String out = convert("\tdropped\n2023/01/10\t1.0\n\tfirst\n\n2024/03/05\t1.1\n\tfix\n\tdocs\n",
				"<H1>x</H1>\n<$$$ History $$$>\n</BODY>\n");
		assertEquals("<H1>x</H1>\n<UL><LI><STRONG>2024/03/05</STRONG>: <A NAME=\"ver1.1\">pkg ver 1.1</A>\n"
				+ "<UL>\n\t<LI>fix\n\t<LI>docs\n</UL>\n<BR>\n"
				+ "<LI><STRONG>2023/01/10</STRONG>: <A NAME=\"ver1.0\">pkg ver 1.0</A>\n"
				+ "<UL>\n\t<LI>first\n</UL>\n<BR>\n</UL>\n</BODY>\n", out);
	}

	@Test
	public void templateWithoutMarkerIsCopied() throws Exception {
		// A template without the marker is copied through with a line ending added after the last
		// line.
		assertEquals("<P>none</P>\n", convert("2024/03/05\t1.1\n", "<P>none</P>"));
	}
}
