/*
 * Pulls one named value out of a response body with a configured regular expression, returning the
 * chosen group of the first match.
 */
package jp.co.telranex.tool.http;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.telranex.util.config.IConfiguration;
import jp.co.telranex.util.log.CmnLogFactory;
import jp.co.telranex.util.log.CmnLogger;

public class ResponseParser {
	static final CmnLogger logger = CmnLogFactory.getLogger();
	String name;
	String spattern;
	Pattern pattern;
	int group;


	public static ResponseParser createInstance(IConfiguration config)
			throws Exception {
		ResponseParser parser = new ResponseParser();
		parser.name = config.getAttributes().get("name");
		parser.spattern = config.getAttributes().get("pattern");
		parser.pattern = Pattern.compile(parser.spattern);

		String var = config.getAttributes().get("group", null);
		if (var != null && var.length() > 0)
			parser.group = Integer.valueOf(var);

		return parser;
	}

	public String getName() {
		return name;
	}

	public String parse(String response) throws Exception {
		// A null or empty response is returned as it is instead of being matched, and a response
		// with no match yields null.
		if (response == null || response.length() == 0)
			return response;
		Matcher matcher = pattern.matcher(response);
		if (!matcher.find())
			return null;
		String value = matcher.group(group);
		logger.debug(this, name + "=" + value);
		return value;
	}
}
