/*
 * Turns the column list into the source of a Java class extending DbTable, written to a file named
 * after the table. printHeader emits the package, imports, the class line and a constructor that
 * registers every column, printColumn adds a typed setter and getter per column, and printFooter
 * appends SQL-building methods and a debug dump before closing the class. The audit names in clm
 * are registered in the constructor, and in the insert statement they get a database clock
 * function instead of a placeholder.
 */
package jp.co.telranex.tool.dba;

import java.io.PrintWriter;

/**
* Javaバインダー クラスを生成する
*/
public class TableJava extends TableGenerator	{
	String		util_pkg	= null;
	String		pkg			= null;
	/**
	 * Audit column names, or null for none; isAudit matches them exactly and case-sensitively
	 * against column names.
	 */
	String[]	clm			= null;
	/**
	 * One of the TableLayout DB_ constants; it only affects the time function used in the
	 * generated insert.
	 */
	int			nDbType;

	public TableJava( String file_name, String pkg, String util_pkg, String[] clm, int nDbType ) throws Exception	{
		super( file_name );
		this.pkg = pkg;
		this.util_pkg = util_pkg;
		this.clm = clm;
		this.nDbType = nDbType;
	}

	/**
	* クラス名 + .java を作成します　ex: test_glst → TestGlst.java
	*/
	public void create() throws Exception	{
		readFile();
		create( getClassName() + ".java" );
	}

	/**
	* ファイル名をクラス名に
	*/
	private String getClassName()	{
		// split drops trailing empty strings and the loop skips leading or doubled ones, so
		// "test_glst" becomes "TestGlst" and "_a__b" becomes "AB"; only each part's first letter
		// is uppercased, the rest is kept as is.
		String[]	arr = table.split( "_" );

		StringBuffer	buf = new StringBuffer();
		for ( int i = 0; i < arr.length; i ++ )	{
			// 先頭や連続した "_" の空要素は飛ばす
			if ( arr[i].length() == 0 ) continue;
			buf.append( arr[i].substring( 0, 1 ).toUpperCase());
			buf.append( arr[i].substring( 1 ));
		}
		return buf.toString();
	}

	/**
	* ヘッダー部分を書き込む
	*/
	protected void printHeader( PrintWriter out )	{
		out.println( "package " + pkg + ";" );
		out.println( "" );
		out.println( "import java.math.*;" );
		out.println( "import java.sql.*;" );
		out.println( "import jp.co.telranex.util.log.CmnLogger;" );
		out.println( "" );
		out.println( "import	" + util_pkg + ".common.*;" );
		out.println( "import	" + util_pkg + ".db.*;" );
		out.println( "" );
		out.println( "/**" );
		out.println( "* " + table + "テーブルのI/Oクラス" );
		out.println( "* @see DbTable" );
		out.println( "*/" );
		out.println( "public class " + getClassName() + " extends DbTable" );
		out.println( "{" );

		out.println( "	static CmnLogger logger = CmnLogger.getInstance();" );

		printConstructor( out );
	}

	/**
	* テーブル初期化
	*/
	protected void printConstructor( PrintWriter out )	{
		out.println( "	/**" );
		out.println( "	* 新しい " + getClassName() + " オブジェクトを初期化します" );
		out.println( "	* @see DbTable" );
		out.println( "	*/" );
		out.println( "	public " + getClassName() + "() {" );
		// The raw table name goes to DbTable, and audit columns are registered before the data
		// columns.
		out.println( "		super( \"" + table + "\" );" );

		// auditカラム
		if ( clm != null )	{
			for ( int i = 0; i < clm.length; i ++ )	{
				out.println( "		addAuditColumn( \"" + clm[i] + "\" );" );
			}
		}

		out.println( "		setInitColumn( true );" );
		for ( int i = 0; i < vecClm.size(); i ++ )	{
			ColumnInfo	col = vecClm.get( i );
			out.println( "		addColumn( new DbColumn( \"" + col.getName()
					+ "\", null, " + col.getSqlType() + ", " + col.getSize()
					+ ", " + col.getPrecision() + ", " + col.getScale() + ", 0 ));" );
		}
		out.println( "	}" );
		out.println( "" );
	}

	/**
	* カラム情報を書き込むh
	*/
	protected void printColumn( PrintWriter out, ColumnInfo col, int nPos )	{
		out.println( "	/**" );
		out.println( "	* " + col.getJName() + "(" + col.getName() + ")のデータを設定します" );
		out.println( "	* @param	var		設定するデータ" );
		out.println( "	*/" );
		// Setter and getter names come from getMethodName, whose case follows methodType, while
		// the stored value is addressed by the column name string.
		out.println( "	public void set" + col.getMethodName() + "( " + col.getJavaType() + " var ) {" );
		out.println( "		setObject( \"" + col.getName() + "\", var );" );
		out.println( "	}" );
		out.println( "	/**" );
		out.println( "	* " + col.getJName() + "(" + col.getName() + ")のデータを取得します" );
		out.println( "	* @return	" + col.getName() + "の内容" );
		out.println( "	*/" );
		out.println( "	public " + col.getJavaType() + " get" + col.getMethodName() + "() {" );
		out.println( "		return (" + col.getJavaType() + " )getObject( \"" + col.getName() + "\" );" );
		out.println( "	}" );
		out.println( "" );
	}

	/**
	* フッター部分を書き込む
	*/
	protected void printFooter( PrintWriter out )	{
		// This order is the order the methods appear in the generated class, and the closing brace
		// must come last.
		printSelectSql( out );
		printSelectByKeySql( out );
		printInsertSql( out );
		printDeleteSql( out );
		printDebug( out );

		out.println( "}" );
	}

	/**
	* getSelectSqlを作成する
	*/
	protected void printSelectSql( PrintWriter out )	{
		out.println( "	/**" );
		out.println( "	* " + table + "テーブルから全カラムを取得するSQL文を作成し、実行します" );
		out.println( "	* @param		where where/order by/group by句" );
		out.println( "	* @return	SQL文" );
		out.println( "	*/" );
		out.println( "	public String getSelectSql( String where ) {" );
		out.println( "		String  sql =" );
		out.println( "			\"select \"" );
		// With columns a and b the generated expression is "select " + "a," + "b" + " from " +
		// getTableName(), giving "select a,b from <table> ".
		out.print( getAllColumn() );
		out.println( "			+ \" from \" + getTableName() + \" \";" );
		out.println( "		if ( where != null ) {" );
		out.println( "			sql += where;" );
		out.println( "		}" );
		out.println( "		return sql;" );
		out.println( "	}" );
		out.println( "" );
	}

	/**
	* 全カラムを出力する
	*/
	private String getAllColumn()	{
		StringBuffer	buf = new StringBuffer();

		for ( int i = 0; i < vecClm.size(); i ++ )	{
			ColumnInfo	col = vecClm.get( i );
			// Each column becomes its own + "name," line; the last has no comma, so the list ends
			// cleanly before the caller's next fragment.
			buf.append( "				+ \"" + col.getName() );
			if ( i < vecClm.size() - 1 )	{
				buf.append( ",\"" );
			}
			else	{
				buf.append( "\"" );
			}
			buf.append( "\n" );
		}
		return buf.toString();
	}

	/**
	* where句を出力する
	*/
	private String getWhere()	{
		StringBuffer	buf = new StringBuffer();

		int		nKey = 0;
		for ( int i = 0; i < vecClm.size(); i ++ )	{
			ColumnInfo	col = vecClm.get( i );
			if ( col.isKey())	{
				// For keys id (numeric) and code (String) the generated text reads + "id = " +
				// getString( "id" ) + " and " then + "code = '" + getString( "code" ) + "' "; each
				// key leaves its string literal open and the next key or the closing line below
				// ends it.
				if ( nKey > 0 )	{
					buf.append( "and \"\n" );
				}
				nKey++;
				// String, Timestamp and Date keys are wrapped in single quotes in the SQL; any
				// other Java type is inlined bare.
				if ( col.getJavaType().equals( "String" ) || col.getJavaType().equals( "Timestamp" ) || col.getJavaType().equals( "Date" ))	{
					buf.append( "			+ \"" + col.getName() + " = '\" + " );
					buf.append( "getString( \"" + col.getName() + "\" ) + \"' " );
				}
				else	{
					buf.append( "			+ \"" + col.getName() + " = \" + " );
					buf.append( "getString( \"" + col.getName() + "\" ) + \" " );
				}
			}
		}
		if ( nKey == 0 )	{
			buf.append( ";\n" );
		}
		else	{
			buf.append( " \";\n" );
		}
		return buf.toString();
	}

	/**
	* getSelectByKeySqlを作成する
	*/
	protected void printSelectByKeySql( PrintWriter out )	{
		out.println( "	/**" );
		out.println( "	* " + table + "テーブルから、キーで指定されたレコードの" );
		out.println( "	* 全カラムを取得するSQL文を実行します" );
		out.println( "	* @return	SQL文" );
		out.println( "	*/" );
		out.println( "	public String getSelectByKeySql() {" );
		// getWhere is only called when at least one key exists; without keys the generated where
		// is empty, so the select returns every row.
		if ( countKey() > 0 )	{
			out.println( "		String where = \"where \"" );
			out.println( getWhere());
		}
		else	{
			out.println( "		String where = \"\";" );
		}
		out.println( "		String sql = getSelectSql( where );" );
		out.println( "		return sql;" );
		out.println( "	}" );
		out.println( "" );
	}

	/**
	* getInsertSqlを作成する
	*/
	protected void printInsertSql( PrintWriter out )	{
		out.println( "	/**" );
		out.println( "	* " + table + "テーブルにオブジェクトの内容をinsertします" );
		out.println( "	* @return	SQL文" );
		out.println( "	*/" );
		out.println( "	public String getInsertSql() {" );
		out.println( "		String  sql = \"insert into \" + getTableName() + \" (\"" );
		out.println( getAllColumn());
		out.println( "		+ \" ) values (\"" );
		out.print( "			+ \"" );
		// Audit columns get the current-time function and all others a ? placeholder, in column
		// order; id, name, audit_datetime on Oracle gives "?,?,sysdate)".
		for ( int i = 0; i < vecClm.size(); i ++ )	{
			ColumnInfo	col = vecClm.get( i );
			String		value;

			if ( isAudit( col.getName()))	{
				// Only DB_ORACLE maps to sysdate; DB_SYBASE and any other value fall through to
				// getdate().
				switch ( nDbType )	{
				case TableLayout.DB_ORACLE:
					value = "sysdate";
					break;
				default:
					value = "getdate()";
				}
			}
			else	{
				value = "?";
			}
			if ( i == vecClm.size() - 1 )	{
				out.println( value + ")\";" );

			}
			else	{
				out.print( value + "," );
			}
		}

		out.println( "		return sql;" );
		out.println( "	}" );
		out.println( "" );
	}

	/**
	* 監査カラムか
	*/
	private boolean isAudit( String name )	{
		if ( clm == null )	{
			return false;
		}
		for ( int i = 0; i < clm.length; i ++ )	{
			if ( clm[i].equals( name ))	{
				return true;
			}
		}
		return false;
	}

	/**
	* getDeleteSqlを作成する
	*/
	protected void printDeleteSql( PrintWriter out )	{
		out.println( "	/**" );
		out.println( "	* " + table + "テーブルから、キーで指定されたレコードを削除します" );
		out.println( "	* @return	SQL文" );
		out.println( "	*/" );
		out.println( "	public String getDeleteSql() {" );
		out.println( "		String sql = \"delete from \" + getTableName() + \" \";" );
		// With no keys the generated delete has no where clause and covers the whole table.
		if ( countKey() > 0 )	{
			out.println( "		String where = \"where \"" );
			out.println( getWhere());
			out.println( "		return sql + where;" );
		}
		else	{
			out.println( "		return sql;" );
		}
		out.println( "	}" );
		out.println( "" );
	}

	/**
	* debuggerを作成する
	*/
	protected void printDebug( PrintWriter out )	{
		out.println( "	public void printDebug() {" );
		// One logger.debug line per column, each printing the column name and its getString value
		// in brackets.
		for ( int i = 0; i < vecClm.size(); i ++ )	{
			ColumnInfo	col = vecClm.get( i );
			out.println( "		logger.debug( this, \"" + col.getName()
				+ "=[\" + getString( \"" + col.getName() + "\" ) + \"]\" );"
			);
		}
		out.println( "	}" );
		out.println( "" );
	}

	public static void main( String[] args )	{
		try	{
			String[]	audit = { "audit_datetime" };

			for ( int i = 0; i < args.length; i ++ )	{
				// This entry point fixes the package, the utility package, a single audit column
				// and Oracle, where TableLayout.createJava takes them from system properties.
				TableJava	tbl = new TableJava( args[i], "focus.table", "util", audit, TableLayout.DB_ORACLE );
				tbl.create();
			}
		}
		catch ( Exception e )	{
			e.printStackTrace();
		}
	}
}
