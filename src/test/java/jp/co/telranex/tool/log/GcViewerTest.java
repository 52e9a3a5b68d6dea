/*
 * Tests GcViewer, which turns an XML verbose GC log of af, sys and con events into tab-separated
 * rows between a start and an end time given as yyyyMMddHHmmss. rowsWithinRange follows main's
 * order of checkArgs, init and start and captures what start prints. Each row holds the timestamp,
 * the event type, the gc type, the gc and total times, then free, total and percent for the
 * nursery and tenured areas before and after the collection.
 */
package jp.co.telranex.tool.log;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

public class GcViewerTest {

	static final String LOG = "<verbosegc>\n"
			+ "<af type=\"nursery\" id=\"1\" timestamp=\"Sep 17 10:00:00 2008\"><time totalms=\"1.0\" /></af>\n"
			+ "<af type=\"nursery\" id=\"2\" timestamp=\"Sep 17 10:20:13 2008\">\n"
			+ "  <time exclusiveaccessms=\"0.015\" />\n"
			+ "  <nursery freebytes=\"0\" totalbytes=\"1048576\" percent=\"0\" />\n"
			+ "  <tenured freebytes=\"3500000\" totalbytes=\"4194304\" percent=\"83\" />\n"
			+ "  <gc type=\"scavenger\"><nursery freebytes=\"7\" /><time totalms=\"2.345\" /></gc>\n"
			+ "  <nursery freebytes=\"900000\" totalbytes=\"1048576\" percent=\"85\" />\n"
			+ "  <tenured freebytes=\"3400000\" totalbytes=\"4194304\" percent=\"81\" />\n"
			+ "  <time totalms=\"2.456\" />\n"
			+ "</af>\n"
			+ "<af type=\"tenured\" timestamp=\"Sep 17 10:25:00 2008\"><gc type=\"global\"><time totalms=\"10.5\" /></gc></af>\n"
			+ "<af type=\"nursery\" timestamp=\"bad time\"><time totalms=\"1.0\" /></af>\n"
			+ "<af type=\"other\" timestamp=\"Sep 17 10:26:00 2008\"></af>\n"
			+ "<sys id=\"1\" timestamp=\"Sep 17 10:30:00 2008\">\n"
			+ "  <tenured freebytes=\"100\" totalbytes=\"200\" percent=\"50\" /><timesms total=\"21.0\" />\n"
			+ "</sys>\n"
			+ "<con event=\"kickoff\" timestamp=\"Sep 17 10:31:00 2008\"></con>\n"
			+ "<con event=\"collection\" timestamp=\"Sep 17 10:32:00 2008\"><time totalms=\"30.0\" /></con>\n"
			+ "<af type=\"nursery\" timestamp=\"Sep 17 10:32:01 2008\"></af>\n"
			+ "</verbosegc>\n";

	@Test
	public void rowsWithinRange() throws Exception {
		File f = File.createTempFile("verbosegc", ".log");
		f.deleteOnExit();
		Files.write(f.toPath(), LOG.getBytes());
		// as main does, without its System.exit on bad arguments
		GcViewer obj = new GcViewer();
		// Both ends are inclusive: the events at exactly the start time and the end time appear.
		assertTrue(obj.checkArgs(new String[] { f.getPath(), "20080917102013", "20080917103200" }));
		obj.init();
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			obj.start();
		} finally {
			System.setOut(out);
		}
		String[] rows = buf.toString().split("\\R");
		// A header plus five events. The event before the start, the unparseable one, the kickoff
		// con and the af one second past the end are all absent.
		assertEquals(6, rows.length);
		assertTrue(rows[0].startsWith("timestamp\ttype\tgcType\t"));
		// The gc time 2.345 comes from the nested gc and the total 2.456 from the af. The nursery
		// element inside gc, with freebytes 7, is not used.
		assertEquals("2008/09/17 10:20:13\tNURSERY\tscavenger\t2.345\t2.456\t0\t1048576\t0\t"
				+ "3500000\t4194304\t83\t900000\t1048576\t85\t3400000\t4194304\t81\t", rows[1]);
		// With no size elements the twelve size cells stay empty, and an af without its own time
		// gives 0.0.
		assertEquals("2008/09/17 10:25:00\tTENURED\tglobal\t10.5\t0.0\t" + "\t".repeat(12), rows[2]);
		assertTrue(rows[3].startsWith("2008/09/17 10:26:00\tAF\tnull\t0.0\t0.0\t"));
		// A sys event takes its total from timesms, and its tenured element fills the
		// tenured-before cells.
		assertEquals("2008/09/17 10:30:00\tSYS\tnull\t0.0\t21.0\t\t\t\t100\t200\t50\t" + "\t".repeat(6), rows[4]);
		assertTrue(rows[5].startsWith("2008/09/17 10:32:00\tCONCURRENT\tnull\t0.0\t30.0\t"));
	}

	@Test
	public void badArguments() {
		// No arguments, a date with dashes, and a non-numeric end time are each rejected.
		assertFalse(new GcViewer().checkArgs(new String[0]));
		assertFalse(new GcViewer().checkArgs(new String[] { "gc.log", "2008-09-17" }));
		assertFalse(new GcViewer().checkArgs(new String[] { "gc.log", "20080917000000", "x" }));
	}
}
