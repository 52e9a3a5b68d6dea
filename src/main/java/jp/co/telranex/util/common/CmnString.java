package jp.co.telranex.util.common;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * 文字列ユーティリティ。
 */
public class CmnString {
	/**
	 * StringTokenizer による分割。空の項目は残らない。
	 * @param text 文字列
	 * @param delim 区切り文字
	 * @param returnDelims 区切り文字もトークンとして返すか
	 * @return トークン
	 */
	public static String[] getStringToken(String text, String delim, boolean returnDelims) {
		StringTokenizer st = new StringTokenizer(text, delim, returnDelims);
		String[] ret = new String[st.countTokens()];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = st.nextToken();
		}
		return ret;
	}

	/**
	 * 区切り文字列による分割。末尾を含め空の項目も残す。
	 * @param text 文字列
	 * @param delim 区切り文字列
	 * @return 項目
	 */
	public static String[] getTokens(String text, String delim) {
		List<String> list = new ArrayList<String>();
		int start = 0;
		int pos;
		while ((pos = text.indexOf(delim, start)) >= 0) {
			list.add(text.substring(start, pos));
			start = pos + delim.length();
		}
		list.add(text.substring(start));
		return list.toArray(new String[list.size()]);
	}
}
