/*
 * Builds a real table in an in-memory H2 database, points TextGenerator at it through an XML
 * config, and checks the definition text it writes. The last assertion feeds a written row back
 * into ColumnInfo, so the generator's output stays readable by the generators that consume it.
 */
package jp.co.telranex.tool.dba;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

import jp.co.telranex.util.config.DOMConfiguration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TextGeneratorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** 実テーブルのメタデータから TABLE.txt を書く（作業フォルダに書くので後で消す）。 */
	@Test
	public void writesColumnsOfRealTable() throws Exception {
		String url = "jdbc:h2:mem:w6text;DB_CLOSE_DELAY=-1";
		// The generator writes TABLE.txt into the working directory, hence the relative path and
		// the delete in finally.
		File out = new File("W6ITEM.txt");
		try (Connection c = DriverManager.getConnection(url, "sa", "")) {
			c.createStatement().execute("CREATE TABLE W6ITEM (ID INT PRIMARY KEY, NAME VARCHAR(20), PRICE DECIMAL(10,2))");
			File conf = tmp.newFile("dba.config");
			Files.write(conf.toPath(), ("<dba><db driver=\"org.h2.Driver\" url=\"" + url
					+ "\" user=\"sa\" password=\"\" schema=\"PUBLIC\"/></dba>").getBytes("UTF-8"));
			TextGenerator gen = new TextGenerator();
			gen.init(new DOMConfiguration(conf.getPath()));
			gen.createText("W6ITEM");
			List<String> lines = Files.readAllLines(out.toPath(), Charset.defaultCharset());
			assertEquals("No\tName\tColumn\tType\tKey\tDescription", lines.get(0));
			// Types are written as the database reports them, lower-cased, and only the primary
			// key column gets ○.
			assertEquals("1\tID\tID\tinteger\t○\t", lines.get(1));
			assertEquals("2\tNAME\tNAME\tcharacter varying(20)\t\t", lines.get(2));
			// ColumnInfo が読める形（カンマ区切りの scale）
			assertEquals("3\tPRICE\tPRICE\tdecimal(10,2)\t\t", lines.get(3));
			assertEquals(4, lines.size());
			// A limit of -1 keeps the two trailing empty fields, so ColumnInfo receives all six.
			assertEquals("decimal(10,2)", new ColumnInfo(lines.get(3).split("\t", -1)).getFullType());
		} finally {
			out.delete();
		}
	}
}
