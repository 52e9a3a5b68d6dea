/*
 * Tests the SQL and Java generators that read a tab-separated column definition, and the
 * ColumnInfo parser they share. input writes DEF to the temporary folder under a chosen name and
 * charset. gen then calls setEncode, readFile and create in that order and collapses whitespace so
 * that alignment does not matter. In every expected script the table name is the input file name
 * without its extension, for example w5_t from w5_t.txt. TableCopy and TableLayout are run through
 * main, and TableLayout takes all its options from system properties.
 */
package jp.co.telranex.tool.dba;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import jp.co.telranex.util.common.CmnString;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TableGeneratorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final String DEF = "No\t論理名\t名称\t型\tキー\t説明\n"
			+ "1\tユーザID\tUSER_ID\tvarchar2(20)\t○\tログインID\n"
			+ "2\t金額\tAMOUNT\tnumber(8,3)\t\t\n"
			+ "3\t更新日時\tUPD_DT\ttimestamp\n";

	private File input(String name, String cs) throws Exception {
		File f = new File(tmp.getRoot(), name);
		// The charset is a parameter so the layout test can write SJIS to match its table.encode
		// property.
		Files.write(f.toPath(), DEF.getBytes(cs));
		return f;
	}

	/** Reads the definition and writes the script to a temp file, both in UTF-8, as create() does. */
	private String gen(TableGenerator tg) throws Exception {
		File out = new File(tmp.getRoot(), "out");
		// The encoding has to be set before readFile because it is also used to read the input.
		// readFile comes before create, which writes from the columns that were read.
		tg.setEncode("UTF-8");
		tg.readFile();
		tg.create(out.getPath());
		// Every run of tabs and spaces becomes one space, so a tab-indented column line is matched
		// as " user_id ...".
		return new String(Files.readAllBytes(out.toPath()), "UTF-8").replaceAll("[\t ]+", " ");
	}

	@Test
	public void tableSybaseRenamesTypes() throws Exception {
		String out = gen(new TableSybase(input("w5_t.txt", "UTF-8").getPath()));
		assertTrue(out.contains("isql -U$DBO -P $DBO_PWD << !\n"));
		// Sybase output lower-cases names and maps varchar2 to varchar, number to decimal and
		// timestamp to datetime. Every column, key or not, is expected to be not null.
		assertTrue(out.contains("create table w5_t (\n user_id varchar(20) not null,\n"
				+ " amount decimal(8,3) not null,\n upd_dt datetime not null\n) lock datarows\n"));
		// The key column gets an index named TABLE_idx and an sp_primarykey call, each followed by
		// go.
		assertTrue(out.contains("w5_t_idx on w5_t(\nuser_id\n)\ngo\nsp_primarykey w5_t,user_id\ngo\n!\n"));
	}

	@Test
	public void tableOracleKeepsTypesAndComments() throws Exception {
		String out = gen(new TableOracle(input("w5_t.txt", "UTF-8").getPath()));
		assertTrue(out.contains("sqlplus $DBO/$DBO_PWD << !\n"));
		// Oracle keeps the original types and marks only the key column not null. The other
		// columns keep just a space before the comma or the closing line.
		assertTrue(out.contains(" user_id varchar2(20) not null,\n amount number(8,3) ,\n upd_dt timestamp \n);\n"));
		assertTrue(out.contains("alter table w5_t add constraint p_w5_t primary key (\nuser_id);\n"));
		// Column comments use the logical name from the second field.
		assertTrue(out.contains("COMMENT ON COLUMN w5_t.amount IS '金額' ;\n"));
	}

	@Test
	public void tableJavaWritesTheBinder() throws Exception {
		// The audit column upd_dt is expected to be set by getdate() in the insert. That is why
		// three columns bind only two question marks.
		String[] audit = { "upd_dt" };
		String out = gen(new TableJava(input("w5_t.txt", "UTF-8").getPath(), "p", "u", audit, TableLayout.DB_SYBASE));
		assertTrue(out.startsWith("package p;\n"));
		// The class name capitalises each underscore-separated part of the table name and joins
		// them, so w5_t becomes W5T.
		assertTrue(out.contains("public class W5T extends DbTable\n"));
		// number(8,3) maps to Types.DECIMAL with size 8, precision 8 and scale 3.
		assertTrue(out.contains(" addColumn( new DbColumn( \"amount\", null, Types.DECIMAL, 8, 8, 3, 0 ));\n"));
		assertTrue(out.contains(" public void setUser_id( String var ) {\n setObject( \"user_id\", var );\n"));
		assertTrue(out.contains(" public BigDecimal getAmount() {\n"));
		assertTrue(out.contains(" + \"?,?,getdate())\";\n"));
		// The where clause is built from the key column only.
		assertTrue(out.contains(" + \"user_id = '\" + getString( \"user_id\" ) + \"' \";\n"));
	}

	@Test
	public void tableCopyWritesBesideTheInput() throws Exception {
		File f = input("w5_t.txt", "UTF-8");
		// The arguments are the definition and two variable names. Output goes to the input path
		// plus .copy, one setter-from-getter line per column, with the first letter of the column
		// upper-cased as in setUser_id.
		TableCopy.main(new String[] { f.getPath(), "a", "b" });
		assertEquals("\tb.setUser_id( a.getUser_id() );\n\tb.setAmount( a.getAmount() );\n\tb.setUpd_dt( a.getUpd_dt() );\n",
				new String(Files.readAllBytes(new File(f.getPath() + ".copy").toPath())));
	}

	@Test
	public void tableLayoutHonoursItsProperties() throws Exception {
		File f = input("w5_layout.txt", "SJIS");
		// Name and value pairs, set before main and cleared in finally so that they cannot reach
		// other tests.
		String[] keys = { "table.dbtype", "Oracle", "table.usesqltool", "true", "table.package", "my.tbl",
				"table.audit", "upd_dt", "table.method", "upper", "table.column", "lower",
				"table.encode", "SJIS", "table.debug", "true" };
		// TableLayout writes both files into the working directory, so the test deletes them in
		// finally.
		File tbl = new File("w5_layout.tbl"), java = new File("W5Layout.java");
		PrintStream old = System.out;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			for (int i = 0; i < keys.length; i += 2) System.setProperty(keys[i], keys[i + 1]);
			// table.debug prints a trace line for each column to System.out, which is captured
			// here.
			System.setOut(new PrintStream(bos, true));
			TableLayout.main(new String[] { f.getPath() });
			String t = new String(Files.readAllBytes(tbl.toPath()), "SJIS").replaceAll("[\t ]+", " ");
			String j = new String(Files.readAllBytes(java.toPath()), "SJIS").replaceAll("[\t ]+", " ");
			assertTrue(bos.toString().contains("column(2) name=user_id type=varchar2"));
			// With table.usesqltool the script is expected to open with a sql $SQLOPT heredoc and
			// separate statements with go, even though dbtype is Oracle.
			assertTrue(t.contains("sql $SQLOPT << !\n\ncreate table w5_layout (\n user_id varchar2(20) not null,\n"));
			assertTrue(t.contains("primary key (\nuser_id)\ngo\nCOMMENT ON TABLE w5_layout IS 'w5_layout' \ngo\n"));
			assertTrue(t.contains("COMMENT ON COLUMN w5_layout.user_id IS 'ユーザID' \ngo\n"));
			assertTrue(j.startsWith("package my.tbl;\n"));
			assertTrue(j.contains(" addAuditColumn( \"upd_dt\" );\n"));
			// table.method=upper upper-cases the accessor name, while table.column=lower keeps the
			// column key passed to setObject lower case.
			assertTrue(j.contains(" public void setUSER_ID( String var ) {\n setObject( \"user_id\", var );\n"));
			// For Oracle the audit column is filled with sysdate.
			assertTrue(j.contains(" + \"?,?,sysdate)\";\n"));
		} finally {
			System.setOut(old);
			for (int i = 0; i < keys.length; i += 2) System.clearProperty(keys[i]);
			tbl.delete();
			java.delete();
		}
	}

	private ColumnInfo col(String line) {
		return new ColumnInfo(CmnString.getTokens(line, "\t"));
	}

	@Test
	public void columnLayouts() {
		ColumnInfo c = col("1\tJ\tn\tint");
		// Four fields: no key, and a null description.
		assertEquals("n int J false null", c.getName() + " " + c.getFullType() + " " + c.getJName() + " " + c.isKey() + " " + c.getDesc());
		// In the fifth field ○ marks a key and other text such as x does not.
		assertTrue(col("1\tJ\tn\tint\t○").isKey());
		assertFalse(col("1\tJ\tn\tint\tx").isKey());
		c = col("1\tJ\tn\tchar(4)\t\tD");
		// A size in parentheses sets both size and precision, so char(4) gives 4 and 4.
		assertEquals("char(4) 4 4 false D", c.getFullType() + " " + c.getSize() + " " + c.getPrecision() + " " + c.isKey() + " " + c.getDesc());
		c = col("1\tJ\tn\tdecimal\t10\t2\t*\tD");
		// In the eight-field form, precision and scale come from fields five and six, the key from
		// field seven (here *), and the description from field eight.
		assertEquals("decimal(10,2) 10 2 true D", c.getFullType() + " " + c.getPrecision() + " " + c.getScale() + " " + c.isKey() + " " + c.getDesc());
		// Eight fields with empty extras are accepted. The seven-field row below is rejected with
		// the row shown joined by bars.
		c = col("1\tJ\tn\tint\t\t\t\t");
		assertEquals("int false", c.getFullType() + " " + c.isKey());
		try {
			col("1\tJ\tn\tint\t\t\t");
			fail("7 fields");
		} catch (IllegalArgumentException ex) {
			assertTrue(ex.getMessage().contains("[1|J|n|int||||]"));
		}
	}

	@Test
	public void columnTypes() {
		// The type is lower-cased and the space before the parenthesis dropped. NUMBER (8,3)
		// becomes number(8,3) with size and precision 8 and scale 3.
		ColumnInfo c = col("1\tJ\tn\tNUMBER (8,3)");
		assertEquals("number 8 8 3 number(8,3) Types.DECIMAL BigDecimal",
				c.getType() + " " + c.getSize() + " " + c.getPrecision() + " " + c.getScale() + " "
				+ c.getFullType() + " " + c.getSqlType() + " " + c.getJavaType());
		c = col("1\tJ\tn\ttext(100)");
		// text keeps its size in the full type but reports precision 0 and maps to LONGVARCHAR.
		assertEquals("text(100) 0 Types.LONGVARCHAR", c.getFullType() + " " + c.getPrecision() + " " + c.getSqlType());
		c = col("1\tJ\tn\tblob");
		// An unknown type without a size is only rejected when its SQL type is asked for. With a
		// size, the same type already fails in the constructor.
		try {
			c.getSqlType();
			fail("unknown type");
		} catch (RuntimeException ex) {
			assertEquals("type[blob] not found.", ex.getMessage());
		}
		try {
			col("1\tJ\tn\tblob(10)");
			fail("unknown type with size");
		} catch (RuntimeException ex) {
			assertEquals("type[blob] not found.", ex.getMessage());
		}
	}
}
