/*
 * Tests the HTTP load tool against a loopback server whose handlers record what each request
 * carried. /login counts logins and hands out a cookie and a token that share the login's number.
 * /target records the cookie, the X-Token header and the body as one bar-joined string. run writes
 * a config whose login step extracts the token by regex and whose target sends it as a header and
 * a form value. It then follows main's order. The counters are static and shared, and run resets
 * them at its start.
 */
package jp.co.telranex.tool.http;

import static org.junit.Assert.*;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import jp.co.telranex.util.config.DOMConfiguration;

public class StressWebTest {
	static HttpServer server;
	static String base;
	/**
	 * Written by server handler threads, so the counter is atomic and the list synchronized.
	 */
	static AtomicInteger logins = new AtomicInteger();
	static List<String> targets = Collections.synchronizedList(new ArrayList<String>());

	static void answer(HttpExchange ex, int code, String body) throws java.io.IOException {
		byte[] b = body.getBytes("UTF-8");
		ex.sendResponseHeaders(code, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	@BeforeClass
	public static void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// ログインごとに別のクッキーとトークンを返す。
		server.createContext("/login", ex -> {
			int n = logins.incrementAndGet();
			// The cookie and the token carry the same number n, so each recorded target request
			// shows which login it belongs to.
			ex.getResponseHeaders().add("Set-Cookie", "SID=s" + n + "; Path=/");
			answer(ex, 200, "<input name=\"token\" value=\"t" + n + "\">\n");
		});
		server.createContext("/target", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
			// A missing header is concatenated as the text null, so a request without a cookie or
			// token is still recorded.
			targets.add(ex.getRequestHeaders().getFirst("Cookie") + "|"
					+ ex.getRequestHeaders().getFirst("X-Token") + "|" + body);
			answer(ex, 200, "ok");
		});
		server.createContext("/err", ex -> answer(ex, 500, "value=\"bad\""));
		server.createContext("/method", ex -> answer(ex, 200, "value=\"" + ex.getRequestMethod() + "\""));
		server.createContext("/moved", ex -> {
			// The redirect leads to /login, so following it would replace the extracted value with
			// a new token.
			ex.getResponseHeaders().add("Location", base + "/login");
			answer(ex, 302, "");
		});
		server.start();
		// base has no trailing slash; every path is appended with its own leading slash.
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
		// Clears the default handler installed in placeholdersAndResponses so its cookies do not
		// reach other test classes.
		CookieHandler.setDefault(null);
	}

	/** main と同じ手順（init, singleSession ならログイン, start）で設定ファイルを実行する。 */
	static StressWeb run(String attrs, String login) throws Exception {
		logins.set(0);
		targets.clear();
		File f = File.createTempFile("stressweb", ".xml");
		f.deleteOnExit();
		// interval 100, count 3 and thread 2: the tests expect three target requests in total
		// across both threads. The quoted pattern decodes to value="(\w+)" with group 1 as the
		// token.
		Files.write(f.toPath(), ("<config><StressWeb interval=\"100\" count=\"3\" thread=\"2\" " + attrs + ">"
				+ "<login url=\"" + login + "/login\"><response name=\"token\" pattern=\"value=&quot;(\\w+)&quot;\" group=\"1\"/></login>"
				+ "<target url=\"" + base + "/target\"><header key=\"X-Token\" value=\"${token}\"/>"
				+ "<request key=\"t\" value=\"${token}\"/></target></StressWeb></config>").getBytes("UTF-8"));
		StressWeb web = new StressWeb();
		web.init(new DOMConfiguration(f.getPath()).getChild("StressWeb"));
		// With singleSession the login happens once before start; otherwise each thread logs in
		// for itself.
		if (web.singleSession) {
			web.login();
		}
		web.start();
		return web;
	}

	@Test
	public void wholeRunLogsInPerThreadAndSendsCookieAndToken() throws Exception {
		// Two threads give two logins, one each.
		run("", base);
		assertEquals(2, logins.get());
		assertEquals(3, targets.size());
		for (String t : targets) {
			// 各スレッドは自分のログインのクッキーとトークンを送る。
			String n = t.substring(5, 6);
			assertEquals("SID=s" + n + "|t" + n + "|t=t" + n, t);
		}
	}

	@Test
	public void singleSessionLogsInOnceAndSharesCookies() throws Exception {
		run("singleSession=\"true\"", base);
		assertEquals(1, logins.get());
		// All three requests carry the first login's cookie and token.
		assertEquals(Collections.nCopies(3, "SID=s1|t1|t=t1"), targets);
	}

	/**
	 * The timeout catches a run that would hang because its threads never logged in.
	 */
	@Test(timeout = 20000)
	public void failedLoginEndsTheRun() throws Exception {
		// Binding and then closing a socket gives a port with nothing listening, so every login is
		// refused.
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		closed.close();
		// ログインできないスレッドがあっても試験は終わる。
		run("", "http://127.0.0.1:" + closed.getLocalPort());
		assertTrue(targets.isEmpty());
	}

	@Test
	public void cookieStoresPerThreadOrShared() throws Exception {
		URI uri = new URI(base + "/");
		Map<String, List<String>> set = new HashMap<String, List<String>>();
		set.put("Set-Cookie", Collections.singletonList("SID=x; Path=/"));
		for (String mode : new String[] { "thread", "shared", "none" }) {
			// Three modes: a store per thread, one shared store, and a policy that accepts
			// nothing.
			ThreadableCookieManager m = new ThreadableCookieManager(mode.equals("shared"),
					mode.equals("none") ? CookiePolicy.ACCEPT_NONE : CookiePolicy.ACCEPT_ALL);
			m.put(uri, set);
			List<String> seen = new ArrayList<String>();
			Thread other = new Thread(() -> {
				try {
					seen.addAll(m.get(uri, new HashMap<String, List<String>>()).get("Cookie"));
				} catch (Exception ex) {
				}
			});
			other.start();
			other.join(5000);
			// The storing thread sees the cookie unless the policy refused it. Another thread sees
			// it only when the store is shared.
			assertEquals(mode, mode.equals("none") ? "[]" : "[SID=x]",
					String.valueOf(m.get(uri, new HashMap<String, List<String>>()).get("Cookie")));
			assertEquals(mode, mode.equals("shared") ? "[SID=x]" : "[]", String.valueOf(seen));
		}
	}

	@Test
	public void placeholdersAndResponses() throws Exception {
		CookieHandler.setDefault(new CookieManager());
		HttpRequester req = new HttpRequester();
		// A known value for a, used by the placeholders and by the checks that a failed match
		// keeps the old value.
		req.getResult().put("a", "1");
		// The dollar sign checks that the replacement text is inserted literally.
		System.setProperty("w4.prop", "P$");
		try {
			assertEquals("x1y", req.replaceValue("x${a}y"));
			// System properties resolve as placeholders too.
			assertEquals("P$-1", req.replaceValue("${w4.prop}-${a}"));
			// 解決できない名前はそのまま残り、その後ろも置換されない。
			assertEquals("1-${none}", req.replaceValue("${a}-${none}"));
			assertEquals("${none}-${a}", req.replaceValue("${none}-${a}"));
		} finally {
			System.clearProperty("w4.prop");
		}
		RequestInfo info = new RequestInfo();
		info.url = base + "/target";
		ResponseParser p = new ResponseParser();
		p.name = "a";
		p.pattern = java.util.regex.Pattern.compile("value=\"(\\w+)\"");
		p.group = 1;
		info.listParser.add(p);
		// 200 でも一致しなければ前の値が残る。
		req.request(info);
		assertEquals("1", req.getResult().get("a"));
		// 200 以外の応答は解析しない。
		info.url = base + "/err";
		req.request(info);
		assertEquals("1", req.getResult().get("a"));
		info.url = base + "/login";
		// /login does match, and the extracted token's number is the current login count.
		req.request(info);
		assertEquals("t" + logins.get(), req.getResult().get("a"));
		// GET は GET のまま送り、followRedirects="false" ならリダイレクトをたどらない。
		info.method = "GET";
		info.url = base + "/method";
		req.request(info);
		assertEquals("GET", req.getResult().get("a"));
		info.followRedirects = false;
		info.url = base + "/moved";
		req.request(info);
		// Without following the redirect the 302 is not parsed, so the value from /method stays.
		assertEquals("GET", req.getResult().get("a"));
	}
}
