package jp.co.telranex.tool.test;

import jp.co.telranex.util.config.IConfiguration;

/**
 * キー入力で試験を行う試験実行用クラス。
 *
 */
public interface TestRunner {
	
	/**
	 * サービス開始。
	 * @throws Exception Exception。
	 */
	public void startService() throws Exception;
	
	/**
	 * 試験スレッド生成。
	 * @throws Exception Exception。
	 */
	public void startThread() throws Exception;
	
	/**
	 * 試験実行。
	 * @param config 試験定義。
	 * @param param パラメータ。
	 * @throws Exception Exception。
	 */
	public void testCase(IConfiguration config, String param) throws Exception;
	
	/**
	 * 試験スレッド廃棄。
	 * @throws Exception Exception。
	 */
	public void stopThread() throws Exception;
	
	/**
	 * サービス停止。
	 * @throws Exception Exception。
	 */
	public void stopService() throws Exception;
}
