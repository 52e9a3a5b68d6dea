/*
 * Holds one HTTP request's settings, built from a configuration element. The url, method,
 * keep-alive and redirect flags come from attributes. The child request, header and response
 * elements fill the parameter map, the header map and the list of response parsers. Absent or
 * empty attributes keep the defaults of POST, keep-alive on and redirects followed.
 */
package jp.co.telranex.tool.http;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.telranex.util.config.IConfiguration;

public class RequestInfo {
	String url;
	String method = "POST";
	boolean keepAlive = true;
	boolean followRedirects = true;
	Map<String, String> mapReq = new HashMap<String, String>();
	Map<String, String> mapHeader = new HashMap<String, String>();
	List<ResponseParser> listParser = new ArrayList<ResponseParser>();

	public static RequestInfo createInstance(IConfiguration config)
			throws Exception {
		RequestInfo info = new RequestInfo();
		info.url = config.getAttributes().get("url");

		String attr = config.getAttributes().get("method", null);
		if (attr != null && attr.length() > 0)
			info.method = attr;

		attr = config.getAttributes().get("keepAlive", null);
		if (attr != null && attr.length() > 0)
			info.keepAlive = Boolean.valueOf(attr);

		attr = config.getAttributes().get("followRedirects", null);
		if (attr != null && attr.length() > 0)
			info.followRedirects = Boolean.valueOf(attr);

		List<IConfiguration> list = config.listChild("request");
		for (IConfiguration c : list) {
			String key = c.getAttributes().get("key");
			String value = c.getAttributes().get("value", "");
			// A missing value attribute becomes the empty string. A repeated key replaces the
			// earlier entry, and the HashMap gives the parameters no fixed order when
			// HttpRequester joins them into the body.
			info.mapReq.put(key, value);
		}
		list = config.listChild("header");
		for (IConfiguration c : list) {
			String key = c.getAttributes().get("key");
			String value = c.getAttributes().get("value", "");
			info.mapHeader.put(key, value);
		}
		list = config.listChild("response");
		for (IConfiguration c : list) {
			ResponseParser parser = ResponseParser.createInstance(c);
			info.listParser.add(parser);
		}
		return info;
	}

	public String getUrl() {
		return url;
	}

	public String getMethod() {
		return method;
	}

	public boolean isKeepAlive() {
		return keepAlive;
	}

	public boolean isFollowRedirects() {
		return followRedirects;
	}

	public Map<String, String> mapHeader() {
		return mapHeader;
	}

	public Map<String, String> mapRequest() {
		return mapReq;
	}

	public List<ResponseParser> listParser() {
		return listParser;
	}
}
