/*
 * Tests code generators by writing a tab-separated definition file to a temporary folder, running
 * each tool's main on it and matching fragments of the printed Java source. run calls the static
 * main by reflection with the same path repeated times times and captures System.out, so output
 * for several files ends up in one string. TELEGRAM is shared by the telegram and format generator
 * tests.
 */
package jp.co.telranex.tool.bean;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BeanCreatorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Runs main on a file holding text and returns what it printed. */
	private String run(Class<?> tool, String text, int times) throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), text.getBytes());
		String[] args = new String[times];
		java.util.Arrays.fill(args, f.getPath());
		PrintStream old = System.out;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bos, true));
		try {
			// Casting to Object passes the array as main's single argument instead of spreading it
			// as the varargs of invoke.
			tool.getMethod("main", String[].class).invoke(null, (Object) args);
		} finally {
			System.setOut(old);
		}
		return bos.toString();
	}

	@Test
	public void beanCreatorPrintsFieldsThenAccessorsForEveryFile() throws Exception {
		String out = run(BeanCreator.class, "userId\tString\t// user id\nactive\tboolean\n", 2);
		// Fields come first, tab-indented, with the description as a trailing comment; a line with
		// no description uses the name, as active shows.
		assertTrue(out.startsWith("\tString\tuserId;\t// user id\n\tboolean\tactive;\t// active\n\n"));
		assertTrue(out.contains("\t* user id(userId)を設定します。\n"));
		assertTrue(out.contains("\tpublic void setUserId( String var ) {\n\t\tthis.userId = var;\n"));
		assertTrue(out.contains("\tpublic boolean isActive() {\n\t\treturn active;\n"));
		// the second file is printed too
		assertEquals(2, out.split("public String getUserId\\(\\)", -1).length - 1);
	}

	@Test
	public void beanCreator2TakesTypeFirst() throws Exception {
		String out = run(BeanCreator2.class, "int\tcount\tthe count\n", 1);
		assertTrue(out.startsWith("\tint\tcount;\t// the count\n"));
		assertTrue(out.contains("\tpublic int getCount() {\n"));
	}

	static final String TELEGRAM = "\tSTX\t1\n\tID\t4\nint\tCNT\t6\n\tETX\t1\n";

	@Test
	public void telegramCreatorSkipsControlFields() throws Exception {
		String out = run(TelegramCreator.class, TELEGRAM, 1);
		// A row with an empty first column gives a String field and a row headed int gives an int
		// field; the STX and ETX rows give no field at all.
		assertTrue(out.startsWith("\tString\tID;\t// ID\n\tint\tCNT;\t// CNT\n\n"));
		assertFalse(out.contains("STX") || out.contains("ETX"));
		assertTrue(out.contains("\tpublic int getCNT() {\n"));
		assertTrue(out.contains("\tpublic String debugString() {\n\t\tString ret = \"\";\n"
				+ "\t\tret += \"ID=[\" + getID() + \"]\\n\";\n"
				+ "\t\tret += \"CNT=[\" + getCNT() + \"]\\n\";\n\t\treturn ret;\n"));
	}

	@Test
	public void formatCreatorWritesLayoutAndFormatWithoutTrailingTab() throws Exception {
		String out = run(FormatCreator.class, TELEGRAM, 1);
		// FormatCreator keeps STX and ETX in the layout and writes ETX from Packet.ETX, but
		// generates no getter and no debugString.
		assertTrue(out.startsWith("\tprivate void createLayout() {\n\t\taddLayout( \"STX\", 1 );\n"
				+ "\t\taddLayout( \"ID\", 4 );\n\t\taddLayout( \"CNT\", 6 );\n\t\taddLayout( \"ETX\", 1 );\n"));
		assertTrue(out.contains("\t\tputField( bos, \"ETX\", Packet.ETX );\n"));
		assertTrue(out.contains("\t\tpacket.setCNT( getLayout( \"CNT\" ).getInt( buf ));\n\t}\n"));
		assertTrue(out.contains("\t\tret += packet.getID() + \"\\t\";\n\t\tret += packet.getCNT();\n\t\treturn ret;\n"));
		assertFalse(out.contains("getSTX") || out.contains("public String debugString"));
		// a name that starts in lower case is looked up under the name addLayout was given
		out = run(FormatCreator.class, "\tuserId\t8\n", 1);
		assertTrue(out.contains("\t\tpacket.setUserId( getLayout( \"userId\" ).getString( buf ));\n"));
	}

	@Test
	public void tokenCountsPickTheColumns() throws Exception {
		BeanCreator bc = new BeanCreator("x");
		// These cases expect a missing type to become String, a missing or empty description to
		// become the name, a leading // to be dropped, and func to be the name with its first
		// letter in upper case.
		BeanCreator.BeanInfo b = bc.convertLine("a");
		assertEquals("a String a", b.name + " " + b.type + " " + b.desc);
		b = bc.convertLine("a\tint");
		assertEquals("a int a", b.name + " " + b.type + " " + b.desc);
		b = bc.convertLine("a\t\tdesc");
		assertEquals("a String desc", b.name + " " + b.type + " " + b.desc);
		b = bc.convertLine("a\tint\t//desc");
		assertEquals("a int desc A", b.name + " " + b.type + " " + b.desc + " " + b.func);
		// A line ending in a tab after three columns is expected to give null.
		assertNull(bc.convertLine("a\tint\tdesc\t"));

		BeanCreator2 bc2 = new BeanCreator2("x");
		assertEquals("a", bc2.convertLine("a").name);
		// BeanCreator2 reads the type first and the name second.
		b = bc2.convertLine("int\ta");
		assertEquals("a int a", b.name + " " + b.type + " " + b.desc);
		assertNull(bc2.convertLine("int\ta\td\te"));

		TelegramCreator tc = new TelegramCreator("x");
		// A two-column line that starts with a name is expected to give null from TelegramCreator.
		assertNull(tc.convertLine("NAME\t10"));
	}
}
