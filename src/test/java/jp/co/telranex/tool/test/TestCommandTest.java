/*
 * Drives TestCommand through its console commands, its unattended mode and an HTTP server runner.
 * console writes a testcase XML file holding three cases plus any extra attributes or children,
 * and builds a TestCommand with a pool of two around the given runner; out feeds commands to
 * command while capturing stdout. Rec records each testCase call as the case's test attribute and
 * parameter, in a synchronized list because the calls may arrive from pool threads. Each test
 * calls stopService in finally so its threads and port do not outlive it.
 */
package jp.co.telranex.tool.test;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jp.co.telranex.tool.http.server.HttpServerRunner;
import jp.co.telranex.util.config.DOMConfiguration;
import jp.co.telranex.util.config.IConfiguration;

public class TestCommandTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** 呼ばれたケースとパラメータを記録するランナー。 */
	static class Rec implements TestRunner {
		List<String> calls = Collections.synchronizedList(new ArrayList<String>());
		public void startService() {}
		public void startThread() {}
		public void testCase(IConfiguration c, String p) { calls.add(c.get("test") + ":" + p); }
		public void stopThread() {}
		public void stopService() {}
	}

	TestCommand console(TestRunner r, String attrs, String children) throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), ("<testcase " + attrs + ">" + children + "<case test=\"a\"/>"
				+ "<case class=\"jp.co.telranex.tool.test.NopTester\"/>"
				+ "<case class=\"jp.co.telranex.tool.test.SleepTester\" time=\"1\"/></testcase>").getBytes());
		TestCommand tc = new TestCommand(r);
		tc.setPoolSize(2);
		tc.init(new DOMConfiguration(f.getPath()));
		return tc;
	}

	static String out(TestCommand tc, String... cmds) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		// UTF-8 on both the PrintStream and toString keeps non-ASCII output intact.
		System.setOut(new PrintStream(bo, true, "UTF-8"));
		try {
			for (String c : cmds) {
				tc.command(c);
			}
		} finally {
			System.setOut(old);
		}
		return bo.toString("UTF-8");
	}

	@Test
	public void consoleCommandsAndHistory() throws Exception {
		Rec rec = new Rec();
		TestCommand tc = console(rec, "", "");
		try {
			String s = out(tc, "list", "test 0 x", "run", "test 0,1 1 3");
			assertTrue(s, s.contains("0) test=a") && s.contains("2) runner=") && s.contains("time=1"));
			// The pause lets the pool threads finish their calls before the recorded list is
			// compared.
			Thread.sleep(500);
			assertEquals("[a:x, a:null, a:null, a:null, a:null]", rec.calls.toString());
			s = out(tc, "show response", "show response");
			// Splitting gives one piece more than there are matches, so length minus 1 counts
			// them; the -1 limit keeps a trailing empty piece so a match at the very end still
			// counts.
			assertEquals(2, s.split("total result: 6,", -1).length - 1);
			// !2 reruns entry 2, test 0 x, and !! repeats it, which is why calls 5 and 6 are a:x;
			// a line with semicolons runs each command in turn.
			s = out(tc, "history", "!2", "!!", "!li", "show memory; set k=v ; show properties; list; ");
			// History numbers count every command given to this TestCommand: list is 1, test 0 x
			// 2, run 3, test 0,1 1 3 4 and the first show response 5.
			assertTrue(s, s.contains("   2  test 0 x\n") && s.contains("   5  show response\n"));
			assertEquals("[a:x, a:x]", rec.calls.subList(5, 7).toString());
			assertTrue(s, s.contains("=== memory ===") && s.contains("\tk=v") && s.contains("? \n"));
			assertTrue(out(tc, "show thread").contains("StressTester-1"));
			// 試験スレッド数を変えると前のスレッドは止まる
			List<? extends Thread> old = tc.stress.listThread;
			// The old threads are expected to be dead as soon as setPoolSize returns, so isAlive
			// is checked without waiting.
			tc.stress.setPoolSize(1);
			for (Thread t : old) {
				assertFalse(t.isAlive());
			}
			assertTrue(tc.command("quit"));
		} finally {
			tc.stopService();
		}
	}

	@Test
	public void perSecondCountStartsWithTheMessageOfTheNewSecond() {
		// A sendTime at epoch 0 makes the current message fall in a new second, so addCount starts
		// that second's count at 1.
		StressTester<Object> st = new StressTester<Object>(null);
		st.queue = new java.util.concurrent.LinkedBlockingQueue<Object>();
		st.sendTime = new java.util.Date(0);
		st.addCount();
		assertEquals(1, st.getCount());
	}

	@Test
	public void rules() throws Exception {
		TestCommand tc = console(null, "", "");
		try {
			List<IConfiguration> c = tc.listCase;
			// Commas join parts and a missing range end means the last case, so 0,2,1- gives 0, 2,
			// 1, 2 with duplicates kept in written order; -1 starts at case 0.
			assertEquals(List.of(c.get(0), c.get(2), c.get(1), c.get(2)), tc.parseNo("0,2,1-"));
			assertEquals(List.of(c.get(0), c.get(1)), tc.parseNo("-1"));
			// 3 is past the last index 2, x is not a number and 1-5 ends past it, so each must
			// throw.
			for (String bad : new String[] {"3", "x", "1-5"}) {
				try {
					tc.parseNo(bad);
					fail(bad);
				} catch (Exception ex) {
					// 範囲外・数字以外
				}
			}
			// With three entries kept, history shows only 3 to 5, so !3 still reruns set c= while
			// !1 reports not found.
			tc.saveHist = 3;
			String s = out(tc, "set a=1", "set b=2", "set c=", "set d=1=2", "history", "!3", "!1");
			assertTrue(s, s.contains("illegal format[c=].") && s.contains("illegal format[d=1=2]."));
			// set a=1 and set b=2 print nothing, so the first output is the rejection of c=.
			assertTrue(s, s.startsWith("illegal") && s.contains("   3  set c=\n   4  set d=1=2\n   5  history\n"));
			assertFalse(s, s.contains("   2  "));
			assertTrue(s, s.endsWith("set c=\nillegal format[c=].\nhistory not found: !1\n"));
			// c= and d=1=2 are rejected, leaving only a and b; the TreeMap sorts keys for a stable
			// string.
			assertEquals("{a=1, b=2}", new java.util.TreeMap<Object, Object>(tc.prop).toString());
			PrintStream old = System.err;
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			System.setErr(new PrintStream(bo, true));
			try {
				// The command was built with no runner, so a test on a runner case reports on
				// stderr and command returns normally.
				tc.command("test 0");
			} finally {
				System.setErr(old);
			}
			assertTrue(bo.toString().contains("TestRunner not found."));
		} finally {
			tc.stopService();
		}
	}

	@Test
	public void unattendedRun() throws Exception {
		Rec rec = new Rec();
		// testCase, interval and count make start run case 0 three times unattended; stdin is
		// replaced with an empty stream so start finds no console input.
		TestCommand tc = console(rec, "testCase=\"0\" interval=\"1\" count=\"3\"", "");
		InputStream in = System.in;
		System.setIn(new ByteArrayInputStream(new byte[0]));
		try {
			tc.start();
			Thread.sleep(300);
			assertEquals("[a:null, a:null, a:null]", rec.calls.toString());
		} finally {
			System.setIn(in);
			tc.stopService();
		}
		// interval and count must be given together: either one alone makes init fail with a
		// message ending in not defined.
		for (String attrs : new String[] {"testCase=\"0\" count=\"3\"", "testCase=\"0\" interval=\"3\""}) {
			try {
				console(rec, attrs, "");
				fail(attrs);
			} catch (Exception ex) {
				assertTrue(ex.getMessage(), ex.getMessage().endsWith("not defined."));
			}
		}
	}

	@Test
	public void httpServerRunner() throws Exception {
		int port;
		// Port 0 lets the OS pick a free port, which is closed again at once so the server can
		// bind it.
		try (ServerSocket ss = new ServerSocket(0)) {
			port = ss.getLocalPort();
		}
		File root = tmp.newFolder();
		Files.write(new File(root, "index.html").toPath(), "<p>hi</p>".getBytes());
		TestCommand tc = console(new HttpServerRunner(), "port=\"" + port + "\" root=\"" + root + "\"",
				"<mime ext=\"html\" type=\"text/html\"/>");
		try {
			tc.startService();
			HttpURLConnection con = (HttpURLConnection)new URL("http://127.0.0.1:" + port + "/index.html").openConnection();
			assertEquals(200, con.getResponseCode());
			assertEquals("text/html", con.getContentType());
			assertEquals("<p>hi</p>", new String(con.getInputStream().readAllBytes()));
			con = (HttpURLConnection)new URL("http://127.0.0.1:" + port + "/none.html").openConnection();
			assertEquals(404, con.getResponseCode());
			// print, cache and mime are parameters passed to the runner: they show the port, each
			// cached file with its size (9 bytes for <p>hi</p>) and the mime map; stop then shuts
			// the service down.
			String s = out(tc, "test 0 print", "test 0 cache", "test 0 mime", "stop");
			assertTrue(s, s.contains("port=" + port) && s.contains("/index.html\t9\t") && s.contains("html=text/html"));
			// Binding the same port succeeds only once stop has released it.
			try (ServerSocket ss = new ServerSocket(port)) {
				// 停止後はポートが空く
			}
		} finally {
			tc.stopService();
		}
	}
}
