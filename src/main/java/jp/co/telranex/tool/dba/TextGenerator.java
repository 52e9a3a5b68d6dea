/*
 * Writes a tab-separated column listing for each table named on the command line, using JDBC
 * metadata from the connection that init opens. For each table, createText first loads the primary
 * key columns into vecKey through getPkey. It then walks the column metadata and writes one row
 * per column to a file named after the table, marking key columns in the Key field. init must run
 * before createText, since it opens the connection and reads the schema.
 */
package jp.co.telranex.tool.dba;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Vector;

import jp.co.telranex.util.config.DOMConfiguration;
import jp.co.telranex.util.config.IConfiguration;
import jp.co.telranex.util.db.DbAccess;

public class TextGenerator{
	DbAccess db;
	String schema;

	public void init(IConfiguration config) throws Exception{
		IConfiguration c=config.getChild("db");
		db=new DbAccess(c);
		db.connect();
		schema=c.get("schema");
	}

	/**
	 * getPkey clears and refills this on each call, so it holds only the keys of the table most
	 * recently passed to createText.
	 */
	Vector<String> vecKey=new Vector<String>();
	private void getPkey(DatabaseMetaData meta,String table) throws Exception{
		vecKey.clear();

		ResultSet rset=meta.getPrimaryKeys(null,schema,table);
		while(rset.next()){
			vecKey.add(rset.getString("COLUMN_NAME"));
		}
		rset.close();
	}
	public void createText(String table) throws Exception{
		Connection con=db.getConnection();
		DatabaseMetaData meta=con.getMetaData();

		getPkey(meta,table);

		PrintWriter pw=new PrintWriter(new FileWriter(table+".txt"));

		// The Description column is left empty in every row, and the column name fills both the
		// Name and Column fields.
		pw.println("No\tName\tColumn\tType\tKey\tDescription");
		ResultSet rset=meta.getColumns(null,schema,table,null);
		int no=1;

		while(rset.next()){
			short sqlt=rset.getShort("DATA_TYPE");
			String col=rset.getString("COLUMN_NAME");
			String type=rset.getString("TYPE_NAME").toLowerCase();
			int size=rset.getInt("COLUMN_SIZE");
			int scale=rset.getInt("DECIMAL_DIGITS");

			// Only character and decimal types get a size suffix. For example, DECIMAL with size
			// 10 and 2 digits becomes "decimal(10,2)", and with 0 digits it becomes "decimal(10)".
			switch(sqlt){
				case Types.CHAR:
				case Types.VARCHAR:
					type+="("+size+")";
					break;
				case Types.DECIMAL:
				case Types.NUMERIC:
					type+="("+size;
					if(scale>0) type+=","+scale;
					type+=")";
					break;
			}

			String key;
			// indexOf compares exact strings, so a column is marked only when both metadata calls
			// report its name the same way.
			if(vecKey.indexOf(col)>=0) key="○";
			else key="";

			pw.println(no+"\t"+col+"\t"+col+"\t"+type+"\t"+key+"\t");
			no++;
		}
		rset.close();
		pw.close();
	}
	public static void main(String[] args){
		try{
			String file=System.getProperty("dba.config");
			DOMConfiguration config=new DOMConfiguration(file);

			TextGenerator txt=new TextGenerator();
			txt.init(config);

			for(int i=0;i<args.length;i++){
				txt.createText(args[i]);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
