package jp.co.telranex.util.log;

/**
 * ロガー生成。
 */
public class CmnLogFactory {
	/**
	 * 共通ロガー。
	 */
	static final CmnLogger logger = new CmnLogger();

	/**
	 * ロガー取得。
	 * @return ロガー
	 */
	public static CmnLogger getLogger() {
		return logger;
	}
}
