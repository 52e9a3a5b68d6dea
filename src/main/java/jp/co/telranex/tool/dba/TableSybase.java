/*
 * Writes a csh script that pipes Sybase DDL into isql, or into the sql tool when useSqlTool is
 * set, running it in the database named by the script's first argument. The script drops any table
 * of that name, recreates it with row-level locking, grants all rights to public and, when keys
 * exist, builds a unique clustered index and registers the primary key. Each statement is followed
 * by a go line.
 */
package jp.co.telranex.tool.dba;

import java.io.PrintWriter;

/**
* Sybaseテーブル定義スクリプトを生成する
*/
public class TableSybase extends TableGenerator	{

	public TableSybase( String file_name ) throws Exception	{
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
			out.println( "isql -U$DBO -P $DBO_PWD << !" );
		}
		out.println( "/**************** define table ***********************" );
		out.println( "*       Table name      : " + table );
		out.println( "*****************************************************/" );
		out.println( "" );
		out.println( "use $argv[1]" );
		out.println( "go" );
		out.println( "" );
		out.println( "if (exists (select * from sysobjects where name = '" + table + "')) " );
		out.println( "	drop table " + table );
		out.println( "go" );
		out.println( "" );
		out.println( "create table " + table + " (" );
	}

	/**
	* カラム情報を書き込むh
	*/
	@Override
	protected void printColumn( PrintWriter out, ColumnInfo col, int nPos )	{
		out.print( "	" + col.getName());
		// Same padding as the Oracle writer: (31 - length) / 4 tabs, none once a name reaches 28
		// characters.
		int		nTab = (31 - col.getName().length()) / 4;
		for ( int i = 0; i < nTab; i ++ )	{
			out.print( "	" );
		}
		// Oracle-style type names are rewritten to Sybase ones on the ColumnInfo itself before
		// getFullType is read, so the change stays on the object after this call; timestamp also
		// has its size set to 0 when it becomes datetime.
		if ( col.getType().equals( "varchar2" ))	{
			col.setType( "varchar" );
		}
		if ( col.getType().equals( "timestamp" ))	{
			col.setType( "datetime" );
			col.setSize( 0 );
		}
		if ( col.getType().equals( "number" ))	{
			col.setType( "decimal" );
		}
		out.print( col.getFullType());
		nTab = (31 - col.getFullType().length()) / 4;
		for ( int i = 0; i < nTab; i ++ )	{
			out.print( "	" );
		}
		// Every column is declared not null, whether it is a key or not.
		out.println( " not null" + (isEndColumn( nPos ) ? "" : ",") );
	}

	/**
	* フッター部分を書き込む
	*/
	@Override
	protected void printFooter( PrintWriter out )	{
		out.println( ") lock datarows" );
		out.println( "go" );
		out.println( "" );
		out.println( "grant all on " + table + " to public" );
		out.println( "go" );

		if ( countKey() > 0 )	{
			// The index is named <table>_idx; the same key list, in file order, is written again
			// for sp_primarykey below.
			out.println( "create unique clustered index" );
			out.println( table + "_idx on " + table + "(" );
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
			out.println( "\n)" );
			out.println( "go" );
			out.print( "sp_primarykey " + table + "," );
			nIdx = 0;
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
			out.println( "\ngo" );
		}
		out.println( "!" );
		out.println( "exit $status" );
	}

	public static void main( String[] args )	{
		try	{
			for ( int i = 0; i < args.length; i ++ )	{
				TableSybase	tbl = new TableSybase( args[i] );
				tbl.create();
			}
		}
		catch ( Exception e )	{
			e.printStackTrace();
		}
	}
}
