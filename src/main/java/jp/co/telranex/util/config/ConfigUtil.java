package jp.co.telranex.util.config;

/**
 * 設定情報ユーティリティ。
 */
public class ConfigUtil {
	/**
	 * 属性値取得。
	 * @param config 設定情報
	 * @param name 名前
	 * @return 値（無いか空の場合null）
	 */
	public static String getProperty(IConfiguration config, String name) {
		String value = config.getAttributes().get(name);
		return value == null || value.length() == 0 ? null : value;
	}

	/**
	 * 属性値をLongで取得。
	 * @param config 設定情報
	 * @param name 名前
	 * @return 値（無い場合null）
	 */
	public static Long getLongProperty(IConfiguration config, String name) {
		String value = getProperty(config, name);
		return value == null ? null : Long.valueOf(value);
	}

	/**
	 * 属性値をIntegerで取得。
	 * @param config 設定情報
	 * @param name 名前
	 * @return 値（無い場合null）
	 */
	public static Integer getIntProperty(IConfiguration config, String name) {
		String value = getProperty(config, name);
		return value == null ? null : Integer.valueOf(value);
	}
}
