package jp.co.telranex.util.config;

/**
 * 設定情報で初期化するクラス。
 */
public interface IConfigurable {
	/**
	 * 初期化。
	 * @param config 設定情報
	 * @throws Exception Exception
	 */
	public void init(IConfiguration config) throws Exception;
}
