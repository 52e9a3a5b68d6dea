package jp.co.telranex.tool.check;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Splits an appName/userAgent pair into a name and a version. Items inside parentheses go to
 * listProp in order. Space-separated tokens outside them go into mapProp.
 */
public class Browser {

	String appName;			// navigator.appName
	String userAgent;		// navigator.userAgent
	String name = "UNKNOWN";
	String version = null;
	Map<String,String> mapProp = new HashMap<String,String>();
	List<String> listProp = new ArrayList<String>();

	Browser(String appName, String userAgent) {
		this.appName = appName;
		this.userAgent = userAgent;
	}

	/**
	 * appName, userAgentからブラウザのパース
	 */
	public static Browser parse(String appName, String userAgent) {
		// parse() must run before parseBrowser(), which reads only what parse() stored.
		Browser browser = new Browser(appName, userAgent);
		browser.parse();
		browser.parseBrowser();

		return browser;
	}

	/**
	 *  userAgent例
	 * 
	 * (IE6)
	 * 4.0 (compatible; MSIE 6.0; Windows NT 5.0)
	 * 
	 * (IE7)
	 * 4.0 (compatible; MSIE 7.0; Windows NT 6.0)
	 * 
	 * (IE8)
	 * 4.0 (compatible; MSIE 8.0; Windows NT 6.1; WOW64; Trident/4.0; SLCC1; .NET CLR 2.0.50727; .NET CLR 3.5.30729; .NET CLR 3.0.30729; .NET CLR 1.1.4322; yie8)
	 * ?? (IE8のドキュメントモードがIE7の時)
	 * 4.0 (compatible; MSIE 7.0; Windows NT 6.1; WOW64; Trident/4.0; SLCC1; .NET CLR 2.0.50727; .NET CLR 3.5.30729; .NET CLR 3.0.30729; .NET CLR 1.1.4322; yie8)
	 * 
	 * (IE11)
	 * 5.0 (Windows NT 6.1; WOW64; Trident/7.0; yie2; rv:11.0) like Gecko
	 * 5.0 (Windows NT 6.1; WOW64; Trident/7.0; AS; rv:11.0) like Gecko
	 * 
	 * (Firefox)
	 * 5.0 (Windows NT 6.1; WOW64; rv:31.0) Gecko/20100101 Firefox/31.0
	 * 
	 * (Google Chrome)
	 * 5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/36.0.1985.125 Safari/537.36
	 * 
	 * (Opera)
	 * 5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/31.0.1650.63 Safari/537.36 OPR/18.0.1284.49
	 * 
	 * (Safari)
	 * 5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.73.11 (KHTML, like Gecko) Version/7.0.1 Safari/537.73.11
	 */
	private void parseBrowser() {
		// If either input is null, the name stays "UNKNOWN" and the version stays null.
		if (appName == null || userAgent == null) {
			return;
		}
		if (appName.equals("Microsoft Internet Explorer")) {
			// IEは、userAgentに"MSIE 6.0"のように含まれる
			// appNameはMicrosoft Internet Explorerとなっている
			this.name = appName;
			for (String prop: listProp) {
				if (!prop.startsWith("MSIE ")) {
					continue;
				}
				// Drops the 5 characters of "MSIE ", so "MSIE 8.0" gives "8.0". Only the first
				// MSIE item is used.
				this.version = prop.substring(5);
				break;
			}
		}
		else if (appName.equals("Opera")) {
			// appNameはOperaとなっている
			this.name = appName;
			// The version comes from a "Version/x" token and is null if there is none.
			this.version = getProperty("Version");
		}
		else {
			// Firefox, Google Chrome, Safariは、userAgentに、
			//  "Firefox" "Chrome" "Safari"が含まれる
			if (getProperty("Firefox") != null) {
				// Firefoxの場合
				this.name = "Firefox";
				this.version = getProperty("Firefox");
			}
			else if (getProperty("Chrome") != null) {
				// Google Chromeの場合
				this.name = "Google Chrome";
				// Chrome and Opera userAgents also contain a Safari token, so this test has to
				// stay ahead of the Safari test.
				this.version = getProperty("Chrome");
			}
			else if (getProperty("Safari") != null) {
				// Safariの場合
				this.name = "Safari";
				// Safari's own version is in "Version/". The Safari token holds the WebKit build,
				// so "Version/7.0.1 Safari/537.73.11" gives "7.0.1".
				this.version = getProperty("Version");
			}
			else if (getProperty("Mozilla") != null) {
				// Mozillaを含む場合
				this.name = "Mozilla";
				this.version = getProperty("Mozilla");
			}
			else {
				// 上記以外の場合はとりあえずappNameで返す
				this.name = appName;
			}
		}
	}

	/**
	 * userAgent文字列のパース
	 */
	void parse() {
		parse(userAgent);
	}

	void parse(String part) {
		if (part == null || part.length() == 0) {
			return;
		}

		// Splits at the first "(" and the first ")". The text before and the text after both go
		// through parse again, so several groups are handled in turn. For example, "(KHTML, like
		// Gecko)" becomes a single list item.
		int start = part.indexOf("(");
		if (start >= 0) {
			// リストがあるので前後に分けて処理
			parse(part.substring(0, start));
			int end = part.indexOf(")");
			parseList(part.substring(start+1, end));
			parse(part.substring(end+1));
			return;
		}

		String[] arr = split(part, " ");
		for (int i = 0; i < arr.length; i++) {
			parseProperty(arr[i].trim());
		}
	}

	/**
	 * プロパティ解析
	 */
	void parseProperty(String token) {
		if (token == null || token.length() == 0) {
			return;
		}

		// "/"があればkey-valueペアにする
		// なければ値を共用してキーにする
		int idx = token.indexOf("/");
		// Splits at the first "/", so "Chrome/36.0.1985.125" maps Chrome to "36.0.1985.125". A
		// later token with the same key overwrites the earlier one.
		if (idx >= 0) {
			String key = token.substring(0, idx);
			String value = token.substring(idx+1);
			mapProp.put(key, value);
		}
		else {
			// A bare token such as "5.0" maps to itself.
			mapProp.put(token, token);
		}
	}

	/**
	 * リスト解析
	 */
	void parseList(String text) {
		String[] arr = split(text, ";");
		for (int i = 0; i < arr.length; i++) {
			listProp.add(arr[i].trim());
		}
	}

	/**
	 * 区切り文字列で分割(正規表現を使用しない)
	 */
	public static String[] split(String text, String sep)
	{

		List<String> list = new ArrayList<String>();

		int pos = 0;
		while(true)
		{
			// Searches literally, with no regex. Adjacent separators give empty elements, a
			// trailing separator gives a trailing empty element, and empty text gives one empty
			// element. sep must be non-empty, otherwise pos never advances.
			int idx = text.indexOf(sep, pos);

			// 終わり
			if(idx < 0)
			{
				list.add(text.substring(pos));
				break;
			}

			list.add(text.substring(pos, idx));
			pos = idx + sep.length();
		}

		String[] ret = new String[list.size()];
		list.toArray(ret);

		return ret;
	}

	///////////////////////////////////////////////////////////////////

	public List<String> listProperties() {
		// Returns the internal list itself, so changes made by the caller show up here.
		return listProp;
	}

	public String getProperty(String key) {
		return mapProp.get(key);
	}

	public String getAppName() {
		return appName;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public String getName() {
		return name;
	}

	void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	void setVersion(String version) {
		this.version = version;
	}

	public String toString() {
		String ret = name + " version=";
		if (version != null) {
			ret += version;
		}
		else {
			ret += "N/A";
		}
		return ret;
	}
}
