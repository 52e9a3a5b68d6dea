/*
 * Turns a tab-separated table definition file, whose first line is a header, into an .xls file
 * built from an Excel template. The table name goes into a configured cell, and each column gets
 * one bordered row from a start row. init reads the template path, sheet and cell positions from
 * the configuration and must run before create. main takes the configuration path from the
 * dba.config system property and creates one workbook per argument.
 */
package jp.co.telranex.tool.dba;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import jp.co.telranex.util.config.DOMConfiguration;
import jp.co.telranex.util.config.IConfiguration;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * テーブル定義Excel作成
 */
public class ExcelWriter {
	Vector<ColumnInfo> vecClm = new Vector<ColumnInfo>();
	String table;
	String tmpFile;
	String tmpSheet;
	HSSFSheet template;
	HSSFWorkbook tmpBook;
	int nTblRow;
	int nTblCol;
	int nStart;
	/**
	 * Template column indexes in this order: number, logical name, column name, type, key,
	 * description; createExcel relies on the order.
	 */
	int []nCols = new int[6];
	
	/**
	 * コンストラクタ
	 */
	public ExcelWriter() {}
	
	/**
	 * 設定情報
	 */
	public void init( IConfiguration config ) throws Exception {
		IConfiguration cc = config.getChild("Excel");
		
		tmpFile = cc.getAttributes().get("template");
		tmpSheet = cc.getAttributes().get("sheet");
		
		// Row and column of the template cell that receives the table name.
		IConfiguration c = cc.getChild("table").getAttributes();
		nTblRow = c.getInteger("row");
		nTblCol = c.getInteger("col");
		
		c = cc.getChild("column").getAttributes();
		nStart = c.getInteger("startrow");
		nCols[0] = c.getInteger("no");
		nCols[1] = c.getInteger("name");
		nCols[2] = c.getInteger("column");
		nCols[3] = c.getInteger("type");
		nCols[4] = c.getInteger("key");
		nCols[5] = c.getInteger("desc");
		
		// テンプレート読込み
		readTemplate();
	}
	
	/**
	 * テンプレート読込み
	 */
	private void readTemplate() throws Exception {
		// Read in init, and again by every create, so no file keeps rows of the one before.
		FileInputStream is = new FileInputStream( new File(tmpFile) );
		tmpBook = new HSSFWorkbook(is);
		template = tmpBook.getSheet(tmpSheet);
		is.close();
	}

	/**
	 * Excelファイルを作成する
	 * @param filename テーブル情報ファイル名
	 */
	public void create( String filename ) throws Exception {
		File file = new File( filename );
		String name = file.getName();

		// The table name is the file name up to its first dot: "USERS.tsv" gives "USERS" and
		// "a.b.txt" gives "a"; a name without a dot is rejected.
		if( name.indexOf(".") < 0 ) {
			throw new Exception( "Illegal file name:" + filename );
		}
		table = name.substring( 0, name.indexOf(".") );

		BufferedReader br = new BufferedReader( new InputStreamReader( new FileInputStream(filename) ) );
		
		// Cleared so each file yields only its own columns when main passes several files.
		vecClm.clear();
		int nLine = 0;
		while( true ) {
			String line = br.readLine();
			if( line == null ) {
				break;
			}
			nLine++;
			// 1行目はヘッダ
			if( nLine == 1 || line.length() == 0 ) {
				continue;
			}
			// Trailing empty fields are kept, so a line with blank last columns keeps its layout.
			String []buf = line.split("\t", -1);
			// A line whose field count is not 4, 5, 6 or 8 makes ColumnInfo throw, which ends this
			// file.
			vecClm.add( new ColumnInfo( buf ) );
		}
		
		br.close();
		
		// Excel作成
		readTemplate();
		// Written under the table name, relative to the working directory rather than next to the
		// input file.
		createExcel(table + ".xls");
	}

	/**
	 * セルの作成
	 * @return HSSFCell セル
	 */
	private HSSFCell createCell(HSSFRow row, int nCol) {
		HSSFCell ret = row.createCell((short)nCol);
		
		// Each cell gets its own style, so centring one cell's style leaves the other cells as
		// they are.
		HSSFCellStyle style = tmpBook.createCellStyle();
		style.setBorderTop(HSSFCellStyle.BORDER_THIN);
		style.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		style.setBorderRight(HSSFCellStyle.BORDER_THIN);
		ret.setCellStyle(style);
		
		ret.setEncoding(HSSFCell.ENCODING_UTF_16);
		return ret;
	}
	
	/**
	 * Exceファイルの作成
	 * @param file Excelファイル名
	 */
	protected void createExcel( String file ) throws Exception {
		System.out.println( "create " + table + "..." );
		
		// The template must already have this row and cell; the name is written into the existing
		// cell.
		HSSFRow row = template.getRow(nTblRow);
		row.getCell((short)nTblCol).setCellValue( table );

		for( int i = 0; i < vecClm.size(); i++ ) {
			ColumnInfo col = vecClm.get(i);
			// One row per column from nStart on, numbered from 1 in the number column.
			row = template.createRow(nStart + i);
			
			HSSFCell cell = createCell(row, nCols[0]);
			cell.getCellStyle().setAlignment(HSSFCellStyle.ALIGN_CENTER);
			cell.setCellValue(i+1);
			cell = createCell(row, nCols[1]);
			cell.setCellValue( col.getJName() );
			cell = createCell(row, nCols[2]);
			cell.setCellValue( col.getName() );
			cell = createCell(row, nCols[3]);
			cell.setCellValue( col.getFullType() );
			cell = createCell(row, nCols[4]);
			cell.getCellStyle().setAlignment(HSSFCellStyle.ALIGN_CENTER);
			cell.setCellValue( col.isKey() ? "○" : "" );
			cell = createCell(row, nCols[5]);
			cell.setCellValue( col.getDesc() );
		}

		FileOutputStream os = new FileOutputStream(file);
		tmpBook.write(os);
		os.close();
	}
	
	/**
	 * メイン
	 * @param args テーブル情報ファイル名
	 */
	public static void main ( String []args ) {
		try {
			// Each argument is a definition file that produces its own workbook; the first
			// exception stops the rest.
			String file = System.getProperty("dba.config");
			DOMConfiguration config = new DOMConfiguration(file);
			ExcelWriter excel = new ExcelWriter();
			excel.init(config);
			for( int i = 0; i < args.length; i++ ) {
				excel.create(args[i]);
			}
			
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}
}
