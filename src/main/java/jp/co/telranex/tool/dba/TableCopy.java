/*
 * Generates Java copy statements for a table's columns, one line per column such as
 * "\tdst.setUserId( src.getUserId() );", with fr and to as the source and target names. readFile
 * loads the definition, then the inherited create(String) receives file_name + ".copy"; the empty
 * header and footer add nothing.
 */
package jp.co.telranex.tool.dba;

import java.io.PrintWriter;

public class TableCopy extends TableGenerator {
	String fr, to;
	
	public TableCopy( String file_name, String fr, String to ) throws Exception {
		super(file_name);
		this.fr = fr;
		this.to = to;
	}
	
	/**
	 * テーブルのコンバート
	 */
	public void create() throws Exception {
		readFile();
		
		create( file_name + ".copy" );
	}
	
	protected void printHeader( PrintWriter out ) {
	}
	
	protected void printColumn(PrintWriter out, ColumnInfo col, int nPos) {
		out.println("\t" + to + ".set" + col.getMethodName() + "( " + fr + ".get" + col.getMethodName() + "() );");
	}
	
	protected void printFooter( PrintWriter out ) {
	}

	/**
	 * メイン
	 * @param args 入力ファイル
	 */
	public static void main( String []args ) {
		try {
			TableCopy tbl = new TableCopy(args[0], args[1], args[2]);
			tbl.create();
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}
}
