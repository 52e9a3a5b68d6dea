/*
 * A TestRunner whose test case sleeps. init reads the "time" attribute in milliseconds as the
 * default. testCase uses its parameter instead when that parses as a long, so "250" sleeps 250 ms,
 * while "abc" or null falls back to the default.
 */
package jp.co.telranex.tool.test;

import jp.co.telranex.util.config.IConfigurable;
import jp.co.telranex.util.config.IConfiguration;
import jp.co.telranex.util.log.CmnLogFactory;
import jp.co.telranex.util.log.CmnLogger;

public class SleepTester implements TestRunner, IConfigurable {

	static final CmnLogger logger = CmnLogFactory.getLogger();

	public SleepTester() {
	}

	long time = 0;

	@Override
	public void init(IConfiguration config) throws Exception {
		String value = config.getAttributes().get("time", null);
		// A non-numeric time attribute makes Long.valueOf throw out of init.
		if (value != null && value.length() > 0)
			this.time = Long.valueOf(value);
		else
			logger.debug(this, "time not set." + value);

		logger.debug(this, "loaded. time=" + time);
	}

	@Override
	public void startService() throws Exception {
	}

	@Override
	public void startThread() throws Exception {
	}

	@Override
	public void testCase(IConfiguration config, String param) throws Exception {
		long time = this.time;
		try {
			time = Long.valueOf(param);
		} catch (Exception e) {
		}

		// A zero or negative time skips the sleep, so Thread.sleep never gets a negative value.
		if (time > 0) {
			logger.debug(this, "sleep " + time);

			Thread.sleep(time);
		} else {
			logger.debug(this, "time not set.");
		}
	}

	@Override
	public void stopThread() throws Exception {
	}

	@Override
	public void stopService() throws Exception {
	}

	@Override
	public String toString() {
		String ret = super.toString();
		ret += " time=" + time;
		return ret;
	}

}
