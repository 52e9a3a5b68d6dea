/*
 * Writes a csh script that pipes Oracle DDL into sqlplus, or into the sql tool when useSqlTool is
 * set, through a here-document ended by the "!" line. The script creates the table with one
 * tab-aligned line per column, adds a primary key constraint over the key columns if there are
 * any, and sets table and column comments. In SQL tool mode each statement ends with a "go" line
 * instead of a semicolon.
 */
package jp.co.telranex.tool.dba;

import java.io.PrintWriter;

/**
* Oracleテーブル定義スクリプトを生成する
*/
public class TableOracle extends TableGenerator	{
	public TableOracle( String file_name ) throws Exception	{
		super( file_name );
	}

	/**
	* ヘッダー部分を書き込む
	*/
	@Override
	protected void printHeader( PrintWriter out )	{
		out.println( "#!/bin/csh" );
		out.println( "#--------------------------------------------------" );
		out.println( "# テーブル定義スクリプト" );
		out.println( "# " + table );
		out.println( "#--------------------------------------------------" );
		out.println( "" );
		if ( useSqlTool())	{
			out.println( "sql $SQLOPT << !" );
		}
		else	{
			out.println( "sqlplus $DBO/$DBO_PWD << !" );
			out.println( "--       Table name      : " + table );
		}
		out.println( "" );

		out.println( "create table " + table + " (" );
	}

	/**
	* カラム情報を書き込むh
	*/
	@Override
	protected void printColumn( PrintWriter out, ColumnInfo col, int nPos )	{
		out.print( "	" + col.getName());
		// Tabs pad toward a width of 31: a 7-letter name gets (31-7)/4 = 6 tabs, and names of 28
		// characters or more get none.
		int		nTab = (31 - col.getName().length()) / 4;
		for ( int i = 0; i < nTab; i ++ )	{
			out.print( "	" );
		}
		out.print( col.getFullType());
		nTab = (31 - col.getFullType().length()) / 4;
		for ( int i = 0; i < nTab; i ++ )	{
			out.print( "	" );
		}
		// Only key columns are marked not null; the rest stay nullable.
		if ( col.isKey())	{
			out.print( " not null" );
		}
		out.println( isEndColumn( nPos ) ? "" : "," );
	}

	/**
	* フッター部分を書き込む
	*/
	@Override
	protected void printFooter( PrintWriter out )	{
		out.print( ")" );
		if ( useSqlTool())	{
			out.println( "\ngo" );
		}
		else	{
			out.println( ";" );
		}
		out.println( "" );
		if ( countKey() > 0 )	{
			// The constraint is named p_ plus the table name and lists the key columns in file
			// order, comma-separated.
			out.println( "alter table " + table + " add constraint p_" + table + " primary key (" );
			int		nIdx = 0;
			for ( int i = 0; i < vecClm.size(); i ++ )	{
				ColumnInfo	col = vecClm.get( i );
				if ( col.isKey())	{
					if ( nIdx != 0 )	{
						out.print( "," );
					}
					nIdx++;
					out.print( col.getName() );
				}
			}
			out.print( ")" );
			if ( useSqlTool())	{
				out.println( "\ngo" );
			}
			else	{
				out.println( ";" );
			}
		}
		printComment( out );
		out.println( "!" );
		out.println( "exit $status" );
	}

	/**
	* テーブルやカラムのコメントを定義する
	*/
	private void printComment( PrintWriter out )	{
		// The table comment is just the table's own name, while each column comment below is its
		// JName inside single quotes.
		out.print( "COMMENT ON TABLE " + table + " IS '" + table + "' " );
		if ( useSqlTool())	{
			out.println( "\ngo" );
		}
		else	{
			out.println( ";" );
		}
		for ( int i = 0; i < vecClm.size(); i ++ )	{
			ColumnInfo	col = vecClm.get( i );
			out.print( "COMMENT ON COLUMN " + table + "." + col.getName() + " IS '" + col.getJName() + "' " );
			if ( useSqlTool())	{
				out.println( "\ngo" );
			}
			else	{
				out.println( ";" );
			}
		}
	}

	public static void main( String[] args )	{
		try	{
			for ( int i = 0; i < args.length; i ++ )	{
				TableOracle	tbl = new TableOracle( args[i] );
				tbl.create();
			}
		}
		catch ( Exception e )	{
			e.printStackTrace();
		}
	}
}
