/*
 * Starts one loopback HTTP server for the whole class and runs the client checks against it, both
 * through a full ClientChecker applet and through the browser, Java and network checkers on their
 * own. startServer fills base from the port the system picked, so it must run before any URL is
 * built. applet then gives a ClientChecker that server's root as both its document base and code
 * base. The properties file served there lists URLs on the same server, so wholeCheck can see that
 * the checker followed them.
 */
package jp.co.telranex.tool.check;

import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.InetSocketAddress;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class ClientCheckerTest {
	static final String IE = "Microsoft Internet Explorer";
	static final String NS = "Netscape";
	static final String IE8 = "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1; WOW64; Trident/4.0; SLCC1; .NET CLR 2.0.50727; .NET CLR 3.5.30729; .NET CLR 3.0.30729; .NET CLR 1.1.4322; yie8)";
	static final String FIREFOX = "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:31.0) Gecko/20100101 Firefox/31.0";
	static HttpServer server;
	static String base;

	/** check.properties は /a と /b を指し、/4.. は 403、/5.. は 500、他は 200 を返す (/slow は 2 秒後) */
	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system choose a free port. The real port is read back on the next line,
		// so base and every URL built from it point at this server.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			try {
				// A delay of zero for every other path keeps one code path. Only the slow path is
				// meant to outlast the checker's timeout.
				Thread.sleep(path.equals("/slow") ? 2000 : 0);
			} catch (InterruptedException e) {
			}
			// The properties body is rebuilt on each request from base, so url.1 and url.2 always
			// carry this server's actual port.
			byte[] body = (path.equals("/check.properties") ? "url.count=2\nurl.1=" + base + "a\nurl.2=" + base + "b\n" : "body").getBytes();
			// The body length is sent before the bytes so the response has a fixed length. The
			// status is chosen by the first character after the slash, so /403, /404 and /4x all
			// give 403.
			ex.sendResponseHeaders(path.startsWith("/4") ? 403 : path.startsWith("/5") ? 500 : 200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		// A delay of zero stops the server at once without waiting for open exchanges.
		server.stop(0);
	}

	static ClientChecker applet(String appName, String userAgent) throws Exception {
		ClientChecker cc = new ClientChecker();
		URL url = new URL(base);
		// Both bases are the server root, so a check.properties read from the code base resolves
		// to /check.properties.
		cc.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return url; }
			public URL getCodeBase() { return url; }
			// Only appName and userAgent are answered; every other parameter is null.
			// getAppletContext also returns null.
			public String getParameter(String name) { return name.equals("appName") ? appName : name.equals("userAgent") ? userAgent : null; }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) { }
		});
		return cc;
	}

	@Test
	public void wholeCheck() throws Exception {
		// The property is cleared in finally so it cannot affect the other tests running in the
		// same JVM.
		System.setProperty("deployment.jpi.mode.new", "true");
		try {
			// Each case holds the applet name, the user agent, an expected info fragment and the
			// expected error text. An empty error text means the whole check must pass.
			String[][] cases = {
				{IE, IE8, "browser=Microsoft Internet Explorer version=8.0", ""},
				{NS, FIREFOX, "browser=Firefox version=31.0", "Firefox はサポート対象外のブラウザです。Internet Explorer をご利用ください。"}};
			for (String[] c : cases) {
				ClientChecker cc = applet(c[0], c[1]);
				cc.init();
				// アプレットを囲むフレームが無くても進捗ダイアログは表示される
				cc.progress.setVisible(true);
				assertTrue(cc.progress.isShowing());
				// The test expects true exactly when the error text is empty. In the Firefox case
				// the browser check fails but the network part still runs, because the URL line is
				// asserted for both cases.
				boolean ok = cc.checkEnv();
				// The dialog is disposed before any assertion can fail, so a failing case does not
				// leave a window behind.
				cc.progress.dispose();
				assertEquals(c[3].isEmpty(), ok);
				assertEquals(c[3], cc.getError().trim());
				assertTrue(cc.getInfo().contains(c[2]));
				// コードベースの check.properties の接続先に届いたこと
				assertTrue(cc.getInfo().contains("url=" + base + "b proxy=false ms="));
				assertFalse(cc.getInfo().contains("8080"));
			}
		} finally {
			System.clearProperty("deployment.jpi.mode.new");
		}
	}

	@Test
	public void browserParse() {
		// Rows are the appName, the user agent and the expected toString. A Trident agent is
		// expected to report as Mozilla 5.0, an OPR agent as Google Chrome with the Chrome
		// version, and a null appName as UNKNOWN with N/A.
		String[][] cases = {
			{IE, IE8, "Microsoft Internet Explorer version=8.0"},
			{NS, "Mozilla/5.0 (Windows NT 6.1; WOW64; Trident/7.0; yie2; rv:11.0) like Gecko", "Mozilla version=5.0"},
			{NS, FIREFOX, "Firefox version=31.0"},
			{NS, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/36.0.1985.125 Safari/537.36", "Google Chrome version=36.0.1985.125"},
			{NS, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/31.0.1650.63 Safari/537.36 OPR/18.0.1284.49", "Google Chrome version=31.0.1650.63"},
			{NS, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.73.11 (KHTML, like Gecko) Version/7.0.1 Safari/537.73.11", "Safari version=7.0.1"},
			{null, FIREFOX, "UNKNOWN version=N/A"}};
		for (String[] c : cases) {
			// The user agent is the assertion message, so a failing row names itself.
			assertEquals(c[1], c[2], Browser.parse(c[0], c[1]).toString());
		}
		// IE 6.0 未満とバージョン不明は不可
		BrowserChecker bc = new BrowserChecker(null);
		assertFalse(bc.checkIEVersion(Browser.parse(IE, "Mozilla/4.0 (compatible; MSIE 5.5; Windows 98)")));
		assertFalse(bc.checkIEVersion(Browser.parse(IE, FIREFOX)));
		assertEquals(Message.formatMessage("90103", "5.5") + "\n" + Message.formatMessage("90102") + "\n", bc.getError());
	}

	@Test
	public void javaVersionRules() {
		// Pairs of a Java version and its expected message code; null means the version is
		// accepted. The update number must be ordered as a number: update 5 fails while update 35
		// passes, which a plain string comparison would reverse.
		String[][] cases = {{"1.6.0_5", "90201"}, {"1.6.0_20", "90203"}, {"1.6.0_35", null}, {"1.7.0_5", "90203"}, {"1.7.0_7", null}};
		for (String[] c : cases) {
			// A fresh checker is made for each case so that earlier error lines are not in
			// getError.
			JavaChecker jc = new JavaChecker();
			assertEquals(c[0], c[1] == null, jc.checkVersion(c[0]));
			assertEquals(c[0], c[1] == null ? "" : Message.formatMessage(c[1], c[0]) + "\n", jc.getError());
		}
		JavaChecker jc = new JavaChecker();
		// On the running JVM, checkEnv is expected to fail with a message that has no version
		// argument.
		assertFalse(jc.checkEnv());
		assertEquals(Message.getString("90202") + "\n", jc.getError());
	}

	@Test
	public void networkAnswers() throws Exception {
		// Unlike the browser checker, getError here is expected to hold only the latest failure.
		// After the 500 it has just that line, and after the bad host it has only the host line.
		NetworkChecker nc = new NetworkChecker(null);
		assertTrue(nc.checkUrl(base + "ok"));
		// A 403 still counts as reachable: there is no error and the status goes into the info.
		assertTrue(nc.checkUrl(base + "403"));
		assertEquals("", nc.getError());
		assertTrue(nc.getInfo().contains("response=403"));
		assertFalse(nc.checkUrl(base + "500"));
		assertEquals(Message.formatMessage("90302", "127.0.0.1") + "\n", nc.getError());
		assertTrue(nc.getDescription().contains("response=500"));
		// A host name that cannot be resolved fails with the message that carries the host name.
		assertFalse(nc.checkUrl("http://no..such.host/"));
		assertEquals(Message.formatMessage("90301", "no..such.host") + "\n", nc.getError());
		// タイムアウトした要求の応答は次の要求の結果にならない
		nc.timeout = 1;
		assertFalse(nc.request(new URL(base + "slow")));
		Thread.sleep(1500);
		// /500 fails on its own, so a true result here could only come from the slow request's
		// late 200 being taken as this answer.
		assertFalse(nc.request(new URL(base + "500")));
	}
}
