/*
 * Wraps an HttpServer in the TestRunner lifecycle. init creates and configures the server,
 * startService and stopService start and stop it, and testCase prints one of its dumps. init must
 * run first, since server stays null until then.
 */
package jp.co.telranex.tool.http.server;

import jp.co.telranex.http.server.HttpServer;
import jp.co.telranex.tool.test.TestRunner;
import jp.co.telranex.util.config.IConfigurable;
import jp.co.telranex.util.config.IConfiguration;

public class HttpServerRunner implements TestRunner, IConfigurable {

	/**
	 * コンストラクタ.
	 */
	public HttpServerRunner() {
	}

	HttpServer server;

	@Override
	public void init(IConfiguration config) throws Exception {
		server = new HttpServer();
		server.init(config);
	}

	@Override
	public void startService() throws Exception {
		server.start();
	}

	@Override
	public void startThread() throws Exception {
	}

	@Override
	public void testCase(IConfiguration config, String param) throws Exception {
		// Only the exact values "print", "cache" and "mime" pick a dump. A null or any other param
		// leaves ret null, so nothing is printed.
		String ret = null;
		if (param != null) {
			if (param.equals("print")) {
				ret = server.printConfig();
			}
			else if (param.equals("cache")) {
				ret = server.printCache();
			}
			else if (param.equals("mime")) { 
				ret = server.printMime();
			}
		}
		if (ret != null) {
			System.out.println(ret);
		}
	}

	@Override
	public void stopThread() throws Exception {
	}

	@Override
	public void stopService() throws Exception {
		server.stop();
	}

}
