/*
 * Writes a small bash script and a bash -x trace of it whose PS4 prefixes each command with the
 * script path and line number, runs ShellCoverageParser on the trace with the report directory
 * taken from a system property, and checks the index summary and the per-script page. The property
 * is cleared in finally so later tests see the default.
 */
package jp.co.telranex.tool.shell;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ShellCoverageParserTest {

	@Test
	public void reportOfLinesHitAndMissed() throws Exception {
		File dir = Files.createTempDirectory("shell").toFile();
		File sh = new File(dir, "s.sh"), trace = new File(dir, "trace"), report = new File(dir, "report");
		Files.write(sh.toPath(), ("#!/bin/bash\nn=3\nif [ $n -gt 2 ]; then\n\techo big\nelse\n\techo small\nfi\n"
				+ "for i in 1 2; do\n\techo $(echo $i)\ndone\necho a \\\n  b\n").getBytes());
		// as `PS4='+ ${BASH_SOURCE}(${LINENO}) ' bash -x DIR/s.sh 2> trace` writes it, script output mixed in
		String p = "+ " + sh + "(";
		Files.write(trace.toPath(), (p + "2) n=3\n" + p + "3) '[' 3 -gt 2 ']'\n" + p + "4) echo big\nbig\n"
				+ p + "8) for i in 1 2\n+" + p + "9) echo 1\n" + p + "9) echo 1\n1\n" + p + "8) for i in 1 2\n+"
				+ p + "9) echo 2\n" + p + "9) echo 2\n2\n" + p + "0) trap\n" + p + "11) echo a b\n").getBytes());
		System.setProperty("jp.co.telranex.tool.shell.reportDir", report.getPath());
		try {
			ShellCoverageParser.main(new String[] { trace.getPath() });
		} finally {
			System.clearProperty("jp.co.telranex.tool.shell.reportDir");
		}
		String index = new String(Files.readAllBytes(new File(report, "index.html").toPath()));
		// 5 of the 7 counted lines were hit: 5/7 = 71.4%.
		assertTrue(index, index.contains(">" + sh + "</a></td><td>7</td><td>5</td><td>71.4%</td>"));
		String page = new String(Files.readAllBytes(new File(report, "shell1.html").toPath()));
		assertTrue(page.contains("<tr><td>9</td><td>4</td><td><pre>\techo $(echo $i)</pre>"));
		assertTrue(page.contains("<tr class=\"miss\" style=\"background:#fcc\"><td>6</td><td>0</td>"));
		assertTrue(page.contains("<tr><td>7</td><td></td><td><pre>fi</pre>"));
		// Files go before the directories holding them because File.delete removes only empty
		// directories.
		for (File f : new File[] { new File(report, "shell1.html"), new File(report, "index.html"), report, sh, trace, dir }) {
			f.delete();
		}
	}
}
