package jp.co.telranex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import jp.co.telranex.util.common.CmnString;
import jp.co.telranex.util.config.ConfigUtil;
import jp.co.telranex.util.config.DOMConfiguration;
import jp.co.telranex.util.config.IConfiguration;

public class LibraryTest {

	@Test
	public void tokenizersCountAsTheToolsExpect() {
		// BeanCreator picks its columns by the count with delimiters returned.
		assertEquals(5, CmnString.getStringToken("name\tString\tdesc", "\t", true).length);
		assertEquals(4, CmnString.getStringToken("name\t\tdesc", "\t", true).length);
		assertEquals(2, CmnString.getStringToken("name\t\tdesc", "\t", false).length);
		// ColumnInfo picks its layout by the count with every empty field kept.
		String[] tokens = CmnString.getTokens("1\ta\t\t", "\t");
		assertEquals(4, tokens.length);
		assertEquals("", tokens[3]);
	}

	@Test
	public void configurationReadFromFile() throws Exception {
		File file = File.createTempFile("config", ".xml");
		file.deleteOnExit();
		Files.write(file.toPath(), ("<root count=\"3\" empty=\"\"><case test=\"a\"/><other/>"
				+ "<case test=\"b\"/></root>").getBytes("UTF-8"));
		IConfiguration config = new DOMConfiguration(file.getPath());
		assertEquals(3, config.getAttributes().getInteger("count"));
		assertNull(ConfigUtil.getProperty(config, "empty"));
		assertEquals(Integer.valueOf(3), ConfigUtil.getIntProperty(config, "count"));
		List<IConfiguration> cases = config.listChild("case");
		assertEquals(2, cases.size());
		assertEquals("b", cases.get(1).getAttributes().get("test"));
		assertEquals("x", cases.get(0).get("missing", "x"));
		assertEquals(cases.get(0), config.getChild("case"));
		assertNull(config.getChild("none"));
	}
}
