/*
 * Tests ExcelWriter, which fills an .xls template from a tab-separated table definition. writer
 * builds a one-sheet template with POI, writes an XML config that names the sheet, the table-name
 * cell and the cell index of each field, and calls init with it. create writes the definition
 * under the table's name, calls create on the writer, and reads back NAME.xls. The writer saves
 * that file in the working directory rather than the temporary folder, so clean deletes both names
 * after each test.
 */
package jp.co.telranex.tool.dba;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;

import jp.co.telranex.util.config.DOMConfiguration;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExcelWriterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Put in front of every definition. The expected rows show that this header line never reaches
	 * the sheet.
	 */
	static final String HEAD = "No\tName\tColumn\tType\tKey\tDescription\n";

	/** テンプレートを POI で作り、設定ファイルを書いて init した ExcelWriter を返す。 */
	ExcelWriter writer(String template) throws Exception {
		HSSFWorkbook book = new HSSFWorkbook();
		// Cell 1 of row 0 is the cell named by the table element; the writer is expected to
		// overwrite it with the table name.
		book.createSheet("def").createRow(0).createCell((short)1).setCellValue("TABLE");
		File xls = tmp.newFile();
		try (FileOutputStream os = new FileOutputStream(xls)) {
			book.write(os);
		}
		File conf = tmp.newFile();
		// A null template uses the workbook just built, and a path lets errors name a file that
		// does not exist. startrow 2 puts the first column two rows below the table name, and no
		// to desc map the six fields to cells 0 to 5.
		Files.write(conf.toPath(), ("<dba><Excel template=\"" + (template == null ? xls.getPath() : template)
				+ "\" sheet=\"def\"><table row=\"0\" col=\"1\"/>"
				+ "<column startrow=\"2\" no=\"0\" name=\"1\" column=\"2\" type=\"3\" key=\"4\" desc=\"5\"/>"
				+ "</Excel></dba>").getBytes("UTF-8"));
		ExcelWriter w = new ExcelWriter();
		w.init(new DOMConfiguration(conf.getPath()));
		return w;
	}

	/** 定義ファイルを書いて create し、作業フォルダに書かれた NAME.xls のシートを返す。 */
	HSSFSheet create(ExcelWriter w, String name, String text) throws Exception {
		File def = new File(tmp.getRoot(), name + ".txt");
		// The definition is written in the platform default charset, so the writer must read it
		// the same way.
		Files.write(def.toPath(), (HEAD + text).getBytes(Charset.defaultCharset()));
		w.create(def.getPath());
		// The relative name resolves against the working directory, which is where the writer
		// saves its output.
		try (FileInputStream is = new FileInputStream(name + ".xls")) {
			return new HSSFWorkbook(is).getSheet("def");
		}
	}

	@After
	public void clean() {
		new File("W6A.xls").delete();
		new File("W6B.xls").delete();
	}

	static String text(HSSFRow row, int col) {
		return row.getCell((short)col).getRichStringCellValue().getString();
	}

	/** テーブル名と、1カラム1行の罫線付きの行（番号、論理名、名前、型、キー、説明）。 */
	@Test
	public void fillsTemplate() throws Exception {
		// Two definition rows become sheet rows 2 and 3. No is stored as a number, and an empty
		// key field still gives a string cell holding "".
		HSSFSheet s = create(writer(null), "W6A", "1\t商品ID\tID\tint\t○\t主キー\n2\t価格\tPRICE\tdecimal(10,2)\t\t\n");
		assertEquals("W6A", text(s.getRow(0), 1));
		HSSFRow r = s.getRow(2);
		assertEquals(1.0, r.getCell((short)0).getNumericCellValue(), 0);
		assertEquals("商品ID", text(r, 1));
		assertEquals("ID", text(r, 2));
		assertEquals("int", text(r, 3));
		assertEquals("○", text(r, 4));
		assertEquals("主キー", text(r, 5));
		// A non-zero bottom border shows that the written cells carry a bordered style.
		assertTrue(r.getCell((short)5).getCellStyle().getBorderBottom() != 0);
		r = s.getRow(3);
		assertEquals(2.0, r.getCell((short)0).getNumericCellValue(), 0);
		assertEquals("decimal(10,2)", text(r, 3));
		assertEquals("", text(r, 4));
		assertNull(s.getRow(4));
	}

	/** 8項目の行は末尾の空の説明があっても読め、次のファイルは前のファイルの行を持たない。 */
	@Test
	public void eightFieldsAndFreshTemplatePerFile() throws Exception {
		ExcelWriter w = writer(null);
		// Eight-field rows give precision and scale in fields five and six and the key in field
		// seven. So decimal with 10 and 2 is expected to appear as decimal(10,2).
		create(w, "W6A", "1\t番号\tNO\tint\t\t\t○\t\n2\t金額\tAMOUNT\tdecimal\t10\t2\t\t\n");
		// The same writer makes a second file from a fresh template. W6B has one column row and
		// row 3 is absent, even though W6A had two rows.
		HSSFSheet s = create(w, "W6B", "1\t番号\tNO\tint\t\t\t○\t\n");
		assertEquals("W6B", text(s.getRow(0), 1));
		assertEquals("○", text(s.getRow(2), 4));
		assertNull(s.getRow(3));
		try (FileInputStream is = new FileInputStream("W6A.xls")) {
			HSSFRow r = new HSSFWorkbook(is).getSheet("def").getRow(3);
			assertEquals("decimal(10,2)", text(r, 3));
			assertEquals("", text(r, 5));
		}
	}

	/** ドットの無い定義ファイル名と、無いテンプレートは例外になる。 */
	@Test
	public void errors() throws Exception {
		ExcelWriter w = writer(null);
		// The name has no extension, so create is expected to reject it with an Illegal file name
		// message.
		File def = tmp.newFile("NODOT");
		try {
			w.create(def.getPath());
			fail();
		} catch (Exception ex) {
			assertTrue(ex.getMessage().startsWith("Illegal file name:"));
		}
		try {
			// A template that does not exist makes init throw FileNotFoundException, and the
			// message names the file.
			writer(new File(tmp.getRoot(), "none.xls").getPath());
			fail();
		} catch (java.io.FileNotFoundException ex) {
			assertTrue(ex.getMessage().contains("none.xls"));
		}
	}
}
