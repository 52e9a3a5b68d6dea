/*
 * Callbacks each StressTester worker makes: startThread once, test for each queued item, and
 * stopThread on exit.
 */
package jp.co.telranex.tool.test;

public interface StressExecutor<T> {

	public void startThread() throws Exception;

	public void test(T testData) throws Exception;

	public void stopThread() throws Exception;
}
