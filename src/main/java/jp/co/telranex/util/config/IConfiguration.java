package jp.co.telranex.util.config;

import java.util.List;

/**
 * 設定情報。
 */
public interface IConfiguration {
	/**
	 * 属性を設定情報として取得。
	 * @return 属性
	 */
	public IConfiguration getAttributes();

	/**
	 * 値取得。
	 * @param name 名前
	 * @return 値（無い場合null）
	 */
	public String get(String name);

	/**
	 * 値取得。
	 * @param name 名前
	 * @param def 無い場合の値
	 * @return 値
	 */
	public String get(String name, String def);

	/**
	 * 整数値取得。
	 * @param name 名前
	 * @return 値
	 */
	public int getInteger(String name);

	/**
	 * 最初の子設定取得。
	 * @param name 名前
	 * @return 子設定（無い場合null）
	 */
	public IConfiguration getChild(String name);

	/**
	 * 子設定一覧取得。
	 * @param name 名前
	 * @return 子設定（ファイル順）
	 */
	public List<IConfiguration> listChild(String name);
}
