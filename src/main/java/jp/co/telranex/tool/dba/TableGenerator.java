/*
 * Reads a tab-separated column list and writes a generated text file from it, leaving the text
 * itself to subclasses through three abstract print hooks. create() runs readFile, which fills
 * table and vecClm, then opens the output and calls printHeader once, printColumn once per column
 * in file order, and printFooter once. Encoding, name case, debug and SQL tool settings must be
 * set before create(), because readFile and the print hooks read those fields as they run.
 */
package jp.co.telranex.tool.dba;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Vector;

import jp.co.telranex.util.common.CmnString;

/**
* テーブル定義スクリプトを生成する親クラス
*/
public abstract class TableGenerator	{
	/** ファイル名 */
	String			file_name;
	/** テーブル名 */
	String			table;
	/** SQLツールを使用するか */
	boolean			useSqlTool	= false;
	/** 生成するメソッド名は小文字にするか	*/
	int				methodType	= ColumnInfo.LOWER;
	/** 生成するカラム名は小文字にするか	*/
	int				columnType	= ColumnInfo.LOWER;
	/** デバッグをするか */
	boolean			debug		= false;
	/** カラム情報の配列	*/
	Vector<ColumnInfo>	vecClm=new Vector<ColumnInfo>();
	/** 文字コードを指定する	*/
	String			encode;

	/**
	* オブジェクトを初期化する
	*/
	public TableGenerator( String file_name ) throws Exception	{
		this.file_name = file_name;
	}

	/**
	* データファイルを読み込む
	*/
	protected void readFile() throws Exception	{
		File	file = new File( file_name );
		String	name = file.getName();
		if ( name.indexOf( "." ) < 0 )	{
			throw new Exception( "Illegal file name:" + file_name );
		}
		// The table name is the file name up to its first dot, so "test_glst.txt" gives
		// "test_glst" and "a.b.txt" gives "a".
		table = name.substring( 0, name.indexOf( "." ));

		Reader			rd;
		// With no encoding set, the platform default charset is used; create(String) follows the
		// same rule when writing.
		if ( encode == null )	{
			rd = new InputStreamReader( new FileInputStream( file_name ));
		}
		else	{
			rd = new InputStreamReader( new FileInputStream( file_name ), encode );
		}
		BufferedReader	br = new BufferedReader( rd );
		int			nLine = 0;
		while ( true )	{
			String		line = br.readLine();
			if ( line == null )	{
				break;
			}
			// nLine counts every physical line, including the header and blanks, so the debug
			// output shows the file's own line number.
			nLine++;
			if ( nLine == 1 )	{	// ヘッダースキップ
				continue;
			}
			if ( line.length() == 0 )	{	// 空行は無視
				continue;
			}
			// Each line is split on tabs and the tokens go to ColumnInfo as they are; columns are
			// appended, so a second readFile on the same object lists every column twice.
			String[]	buf = CmnString.getTokens( line, "\t" );
			ColumnInfo	col = new ColumnInfo( buf );
			col.setMethodType( methodType );
			col.setColumnType( columnType );
			vecClm.add( col );
			if ( isDebug() )	{
				System.out.println( "column(" + nLine + ") " + col );
			}
		}
		br.close();
	}

	/**
	* SQLツールを使用するか
	*/
	public void setUseSqlTool( boolean value )	{
		useSqlTool = value;
	}

	public boolean useSqlTool()	{
		return useSqlTool;
	}

	/**
	* 生成するメソッド名は小文字にするか
	*/
	public void setMethodType( int value )	{
		methodType = value;
	}

	public int getMethodType()	{
		return methodType;
	}

	/**
	* 生成するカラム名は小文字にするか
	*/
	public void setColumnType( int value )	{
		columnType = value;
	}

	public int getColumnType()	{
		return columnType;
	}

	/**
	* 文字コードを設定する
	*/
	public void setEncode( String value )	{
		encode = value;
	}

	public String getEncode()	{
		return encode;
	}

	/**
	* デバックするか
	*/
	public void setDebug( boolean value )	{
		debug = value;
	}

	public boolean isDebug()	{
		return debug;
	}

	/**
	* テーブル定義スクリプトを生成する
	*/
	public void create() throws Exception	{
		readFile();
		create( table + ".tbl" );
	}

	/**
	* テーブル定義スクリプトを生成する
	*/
	public void create( String file ) throws Exception	{
		Writer		wr;
		if ( encode == null )	{
			wr = new OutputStreamWriter( new FileOutputStream( file ));
		}
		else	{
			wr = new OutputStreamWriter( new FileOutputStream( file ), encode );
		}
		PrintWriter	out = new PrintWriter( wr );
		create( out );
		out.flush();
		out.close();
	}

	/**
	* テーブル定義スクリプトを生成する
	*/
	public void create( PrintWriter out ) throws Exception	{
		printHeader( out );
		for ( int i = 0; i < vecClm.size(); i ++ )	{
			ColumnInfo	col = vecClm.get( i );
			try	{
				printColumn( out, col, i );
			}
			catch ( RuntimeException ex )	{
				// The position shown is 1-based among data columns, not the file line, and the
				// rethrow stops output at the failing column.
				System.out.println( "create error column(" + (i + 1) + ") " + col.getName() + " " + col.getType() );
				throw ex;
			}
		}
		printFooter( out );
	}

	/**
	* 最終カラムか
	*/
	protected boolean isEndColumn( int nPos )	{
		// Subclasses use this to leave the comma off the last column line.
		return nPos == vecClm.size() - 1;
	}

	/**
	* キーの数を数えます
	*/
	protected int countKey()	{
		// Subclasses call this to decide whether to write any key clause; zero means none is
		// written.
		int			nKey = 0;
		for ( int i = 0; i < vecClm.size(); i ++ )	{
			ColumnInfo	col = vecClm.get( i );
			if ( col.isKey())	{
				nKey++;
			}
		}
		return nKey;
	}

	protected abstract void printHeader( PrintWriter out );
	protected abstract void printColumn( PrintWriter out, ColumnInfo col, int nPos );
	protected abstract void printFooter( PrintWriter out );

}
