package jp.co.telranex.tool.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.telranex.util.log.CmnLogFactory;
import jp.co.telranex.util.log.CmnLogger;

/**
 * Sends configured requests and keeps values taken from successful responses in mapResult, so
 * later headers and parameters can refer to them as ${name}.
 */
public class HttpRequester {
	static final CmnLogger logger = CmnLogFactory.getLogger();
	Map<String, String> mapResult = new HashMap<String, String>();

	Pattern pattern = Pattern.compile("\\$\\{([\\w.]+)\\}");

	public void request(RequestInfo info) throws Exception {
		HttpURLConnection con = null;
		logger.debug(this, "request url=" + info.getUrl() + " keepAlive="
				+ info.isKeepAlive() + " followRedirects="
				+ info.isFollowRedirects());

		try {
			URL url = new URL(info.getUrl());
			con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod(info.getMethod());

			con.setDoInput(true);
			// A GET has no body: opening the output stream would send it as a POST.
			con.setDoOutput(!info.getMethod().equals("GET"));

			// Set on this connection alone, so a request that does not follow redirects leaves
			// the others as they are.
			con.setInstanceFollowRedirects(info.isFollowRedirects());
			if (info.isKeepAlive()) {
				con.setRequestProperty("Connection", "Keep-Alive");
			}

			// Headers must be set before the body, since opening the output stream connects.
			setHeader(con, info.mapHeader());
			// The body is written for every method but GET, even for an empty parameter map.
			if (con.getDoOutput()) {
				setRequest(con, info.mapRequest());
			}

			con.connect();

			printDebug(con);

			int resCode = con.getResponseCode();
			// Only status 200 responses are parsed. Others are logged and leave mapResult
			// unchanged.
			if (resCode == HttpURLConnection.HTTP_OK) {
				parseResponse(info, con);
			} else {
				logger.warn(this, "HTTP error " + con.getResponseCode() + " "
						+ con.getResponseMessage());
			}

		} finally {
			if (con != null && !info.isKeepAlive())
				con.disconnect();
		}
	}

	public void close() {

	}

	void setHeader(HttpURLConnection con, Map<String, String> map)
			throws IOException {
		for (Map.Entry<String, String> entry : map.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			value = replaceValue(value);
			logger.trace(this, "set header " + key + "=" + value);
			con.setRequestProperty(key, value);
		}
	}

	void setRequest(HttpURLConnection con, Map<String, String> map)
			throws IOException {
		OutputStream os = con.getOutputStream();
		PrintWriter pw = new PrintWriter(os);
		// pos puts "&" only between pairs, as in a=1&b=2.
		int pos = 0;
		for (Map.Entry<String, String> entry : map.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			value = replaceValue(value);
			// Only values are URL-encoded; keys are sent as configured.
			value = URLEncoder.encode(value, "UTF-8");
			logger.trace(this, "set request " + key + "=" + value);
			if (pos > 0)
				pw.print("&");
			pos++;
			pw.print(key + "=" + value);
		}
		pw.flush();
		pw.close();
		os.close();
	}

	/**
	 * Replaces placeholders one at a time, left to right, looking first in mapResult and then in
	 * system properties. An unresolved placeholder stops the pass, so later ones stay as written.
	 * A replacement that contains a placeholder is expanded in turn; one that names its own key
	 * stops the pass, as it would never end.
	 */
	protected String replaceValue(String value) {
		if (value == null)
			return null;
		Matcher matcher = pattern.matcher(value);
		if (!matcher.find())
			return value;

		String key = matcher.group(1);
		String replacement = mapResult.get(key);

		if (replacement == null) {
			replacement = System.getProperty(key);
			if (replacement == null) {
				return value;
			}
		}

		// quoteReplacement keeps "$" and "\" in the value literal.
		String ret = matcher.replaceFirst(Matcher.quoteReplacement(replacement));
		if (replacement.contains("${" + key + "}")) {
			return ret;
		}
		return replaceValue(ret);
	}

	void parseResponse(RequestInfo info, HttpURLConnection con)
			throws Exception {
		String response = readResponse(con);
		// A parser that finds nothing leaves the earlier value for its name in place.
		for (ResponseParser parser : info.listParser()) {
			String res = parser.parse(response);
			if (res != null)
				mapResult.put(parser.getName(), res);
		}
	}

	String readResponse(HttpURLConnection con) throws Exception {
		StringBuilder sb = new StringBuilder();
		InputStream is = con.getInputStream();
		BufferedReader br = new BufferedReader(new InputStreamReader(is));

		while (true) {
			String line = br.readLine();
			if (line == null)
				break;
			sb = sb.append(line + "\n");
		}
		br.close();
		is.close();
		return sb.toString();
	}

	public Map<String, String> getResult() {
		return mapResult;
	}

	public void setResult(Map<String, String> result) {
		mapResult = result;
	}

	void printDebug(HttpURLConnection con) throws IOException {
		logger.debug(this, "ResponseCode=" + con.getResponseCode());
		logger.debug(this, "ResponseMessage=" + con.getResponseMessage());
		Map<String, List<String>> header = con.getHeaderFields();
		for (Map.Entry<String, List<String>> entry : header.entrySet()) {
			String key = entry.getKey();
			List<String> value = entry.getValue();
			logger.trace(this, "@@@ Header " + key + ": " + value);
		}
		// The cast needs the default handler to be a CookieManager, as StressWeb installs.
		CookieManager manager = (CookieManager) CookieHandler.getDefault();
		List<HttpCookie> list = manager.getCookieStore().getCookies();
		for (HttpCookie cookie : list) {
			logger.trace(this, "@@@ Cookie " + cookie + " " + cookie.getPath()
					+ ":" + cookie.getDomain());
		}
		logger.trace(this, "cookie size=" + list.size());
	}
}
