/*
 * A TestRunner that does nothing: each lifecycle method is empty, and testCase only writes a trace
 * line, ignoring its configuration and parameter.
 */
package jp.co.telranex.tool.test;

import jp.co.telranex.util.config.IConfiguration;
import jp.co.telranex.util.log.CmnLogFactory;
import jp.co.telranex.util.log.CmnLogger;

public class NopTester implements TestRunner {

	static final CmnLogger logger = CmnLogFactory.getLogger();

	public NopTester() {
	}

	@Override
	public void startService() throws Exception {
	}

	@Override
	public void startThread() throws Exception {
	}

	@Override
	public void testCase(IConfiguration config, String param) throws Exception {
		logger.trace(this, "NOP");
	}

	@Override
	public void stopThread() throws Exception {
	}

	@Override
	public void stopService() throws Exception {
	}
}
