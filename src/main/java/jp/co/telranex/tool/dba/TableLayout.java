/*
 * Command-line driver that writes, for each file argument, both a table definition script and a
 * Java binder class. The constructor reads all settings from system properties once; createTable
 * picks the Sybase or Oracle generator by table.dbtype, and createJava builds a TableJava from the
 * package and audit settings.
 */
package jp.co.telranex.tool.dba;

import java.util.Vector;

/**
* SQLテーブル定義スクリプトを生成するクラス
*/
public class TableLayout {
	/**	処理を行うデータファイル名 */
	String				file_name		= null;
	/** カラム情報の配列	*/
	Vector<ColumnInfo>		vecClm	= new Vector<ColumnInfo>();
	/** データベース、デフォルトはSybase */
	public static final int	DB_SYBASE	= 1;
	public static final int	DB_ORACLE	= 2;
	int						nDbType		= TableLayout.DB_SYBASE;
	/** 以下のシステムプロパティから読みます	*/
	/** table.usesqltool=true */
	String	useTool;
	/** table.package=focus.table */
	String	pkg;			// パッケージ名、クラス出力の場合に使用
	String	util_pkg;		// パッケージ名、クラス出力の場合に使用
	/** table.audit=audit_datetime */
	String	audit_column;	// オーディットカラム、クラス出力の時に使用
	/** table.encode=SJIS		ファイルの文字コード */
	String	encode;
	/** table.method=lower		メソッド名は小文字に */
	int		methodType;
	/** table.column=lower		カラム名は小文字に */
	int		columnType;
	/** table.debug=false		デバックをするか */
	boolean	debug	= false;

	/**
	* オブジェクトを初期化する
	*/
	public TableLayout( String file_name ) throws Exception	{
		this.file_name = file_name;
		String	type = System.getProperty( "table.dbtype" );
		// Only the exact value "Oracle" selects Oracle; an absent or any other value keeps Sybase.
		if ( type != null && type.equals( "Oracle" ))	{
			nDbType = TableLayout.DB_ORACLE;
		}
		useTool = System.getProperty( "table.usesqltool", "false" );
		pkg = System.getProperty( "table.package", "table" );
		util_pkg = System.getProperty( "table.util.package", "jp.co.telranex.util" );
		audit_column = System.getProperty( "table.audit", "audit_datetime" );
		// Values other than "lower" or "upper" leave methodType at the int default 0, which
		// createJava still passes on, replacing the generator's ColumnInfo.LOWER default;
		// table.column below works the same way.
		String	method = System.getProperty( "table.method", "" );
		if ( method.equals( "lower" ))	{
			methodType = ColumnInfo.LOWER;
		}
		else if ( method.equals( "upper" ))	{
			methodType = ColumnInfo.UPPER;
		}
		String	col = System.getProperty( "table.column", "" );
		if ( col.equals( "lower" ))	{
			columnType = ColumnInfo.LOWER;
		}
		else if ( col.equals( "upper" ))	{
			columnType = ColumnInfo.UPPER;
		}
		encode = System.getProperty( "table.encode" );

		String	dbg = System.getProperty( "table.debug", "false" );
		debug = dbg.equals( "true" );
	}

	/**
	* データファイル名を元にテーブル定義スクリプトを作成する
	*/
	public void createTable() throws Exception	{
		TableGenerator tg;
		switch ( nDbType )	{
		case TableLayout.DB_SYBASE:
			tg = new TableSybase( file_name );
			break;
		case TableLayout.DB_ORACLE:
			tg = new TableOracle( file_name );
			break;
		default:
			throw new IllegalArgumentException( "Huh? " + nDbType );
		}
		// Only the exact string "true" turns the SQL tool on.
		if ( useTool != null && useTool.equals( "true" ))	{
			tg.setUseSqlTool( true );
		}
		tg.setEncode( encode );
		tg.setDebug( debug );
		tg.create();
	}

	/**
	* データファイル名を元にJavaクラスを作成する
	*/
	public void createJava() throws Exception	{
		// A comma list such as "audit_datetime,upd_time" gives two audit names; nothing is
		// trimmed, so a space after a comma becomes part of the name.
		String[]	arr = audit_column.split( "," );
		TableGenerator	tg = new TableJava( file_name, pkg, util_pkg, arr, nDbType );
		tg.setMethodType( methodType );
		tg.setColumnType( columnType );
		tg.setEncode( encode );
		tg.create();
	}

	public static void main(String[]args )
	{
		try
		{
			// The try wraps the whole loop, so an exception on one file stops all later files.
			for ( int i = 0; i < args.length; i ++ )	{
				System.out.println( args[i] );
				TableLayout	tbl = new TableLayout( args[i] );
				tbl.createTable();
				tbl.createJava();
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}
}
