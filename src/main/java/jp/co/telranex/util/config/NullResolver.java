/*
 * Answers every external entity lookup with an empty input, so a parser using it reads no external
 * entity content.
 */
package jp.co.telranex.util.config;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * 外部エンティティを読まず、常に空を返すリゾルバ。
 */
public class NullResolver implements EntityResolver {
	public InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource(new StringReader(""));
	}
}
