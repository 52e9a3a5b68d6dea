/*
 * Holds one column definition parsed from a tab-separated line, and derives from its database type
 * a JDBC Types constant name, a Java type name and formatted type text. setFullType splits text
 * such as "decimal(10,2)" into type, size, precision and scale. Precision and scale are set only
 * for types whose SQL type is CHAR, VARCHAR or DECIMAL. getName and getMethodName apply the case
 * rules chosen through setColumnType and setMethodType.
 */
package jp.co.telranex.tool.dba;

/**
 * カラム情報クラス
 */
public class ColumnInfo {
	String name;
	String type;
	String jname;				// 論理名
	int nSize = 0;
	int nPrec = 0;
	int nScale = 0;
	boolean bKey = false;		// キー
	String desc;
	int nIdx;
	int methodType;
	int columnType;
	
	/**
	 * Case rules for setColumnType and setMethodType: NOCHANGE keeps the text, LOWER and UPPER
	 * change its case.
	 */
	public static final int NOCHANGE = 0;
	public static final int LOWER = 1;
	public static final int UPPER = 2;
	
	/**
	 * コンストラクタ
	 * One column parsed from a tab-separated definition line. args[0] is never read.
	 * @param args
	 * @throws IllegalArgumentException
	 */
	public ColumnInfo(String[] args) throws IllegalArgumentException{
		// The joined fields are used only in the error message, e.g. "a|b|c|".
		String buf = "";
		for( int i = 0; i < args.length; i++ ) {
			buf += args[i] + "|";
		}
		
		// The field count picks the layout: 4 is logical name, name and type; 5 adds a key marked
		// "○"; 6 adds a description; 8 has separate size, scale, key and description fields; any
		// other count throws IllegalArgumentException.
		switch( args.length ) {
		case 4:
			setJName(args[1]);
			setName(args[2]);
			// This sets the type that later hasPrecision calls look up; a type not in dbTypes
			// makes that lookup throw RuntimeException.
			setFullType(args[3]);
			break;
		case 5:
			setJName(args[1]);
			setName(args[2]);
			setFullType(args[3]);
			setKey( args[4].equals("○") );
			break;
		case 6:
			setJName(args[1]);
			setName(args[2]);
			setFullType(args[3]);
			setKey( args[4].equals("○") );
			setDesc(args[5]);
			break;
		case 8:
			setJName(args[1]);
			setName(args[2]);
			setFullType(args[3]);
			// A non-empty size field overrides any size taken from the type text; for CHAR,
			// VARCHAR and DECIMAL types it also becomes the precision, so size 10 and scale field
			// 2 give decimal(10,2).
			if( args[4].length() > 0 ) {
				setSize( Integer.valueOf(args[4]) );
			}
			if( hasPrecision() ) {
				setPrecision( getSize() );
				if( args[5].length() > 0 ) {
					setScale( Integer.valueOf(args[5]) );
				}
			}
			// In this layout any non-empty key field marks a key, not only "○".
			setKey( (args[6] != null) && (args[6].length() != 0) );
			if( args.length == 8 ) {
				setDesc(args[7]);
			}
			break;
		default:
			throw new IllegalArgumentException("Illegal line data [" + buf + "]");
		}
	}
	
	/**
	 * 名前の設定
	 * @param value 名前
	 */
	public void setName(String value) {
		name = value.trim();
	}

	/**
	 * 名前の取得
	 * @return 名前
	 */
	public String getName() {
		String ret = name;
		// The stored name keeps its case and the rule applies on read, e.g. "User_Id" with UPPER
		// gives "USER_ID".
		if ( columnType == LOWER ) {
			ret = name.toLowerCase();
		} else if ( columnType == UPPER ) {
			ret = name.toUpperCase();
		}
		return ret;
	}

	/**
	 * 型の取得
	 * @param text 型及びサイズ
	 * @return 型
	 */
	private String getType( String text ) {
		// Spaces are removed first, so "varchar2 (20)" gives "varchar2"; text without "(" is
		// returned whole.
		text = text.replaceAll(" ", "");
		int sta = text.indexOf("(");
		if( sta < 0 ) {
			return text;
		}
		return text.substring(0, sta);
	}
	
	/**
	 * 長さの取得
	 * @param text 型及びサイズ
	 * @return 長さ
	 */
	private String getLength( String text ) {
		// "decimal(10,2)" gives "10,2"; without both parentheses the result is null and
		// setFullType leaves the size unchanged.
		text = text.replaceAll(" ", "");
		int sta = text.indexOf("(");
		int end = text.indexOf(")");
		if( sta >= 0 && end >= 0 ) {
			return text.substring(sta + 1, end);
		}
		return null;
	}
	
	/**
	 * サイズの取得
	 * @param text 長さ
	 * @return サイズ
	 */
	private int getSize( String text ) {
		// "10,2" gives 10 and "20" gives 20; non-numeric text throws NumberFormatException.
		int nIdx = text.indexOf(",");
		if( nIdx >= 0 ) {
			text = text.substring(0, nIdx);
		}
		return Integer.valueOf(text);
	}

	/**
	 * Scaleの取得
	 * @param text 長さ
	 * @return Scale
	 */
	private int getScale( String text ) {
		// "10,2" gives 2; no comma means scale 0.
		int nIdx = text.indexOf(",");
		if( nIdx < 0 ) {
			return 0;
		}
		text = text.substring( nIdx + 1 );
		return Integer.valueOf(text);
	}
	
	/**
	 * フル型の取得
	 * @return フル型
	 */
	public String getFullType() {
		// Rebuilds the text from the parsed parts: precision 10 and scale 2 give "decimal(10,2)",
		// scale 0 gives "varchar(20)", and a type without precision shows its size only when it is
		// above 0, so "int" stays "int".
		String ret = getType();
		if( hasPrecision() ) {
			if( getScale() > 0 ) {
				ret = getType() + "(" + getPrecision() + "," + getScale() + ")";
			} else {
				ret = getType() + "(" + getPrecision() + ")";
			}
		} else {
			if( getSize() > 0 ) {
				ret = getType() + "(" + getSize() + ")";
			}
		}
		return ret;
	}
	
	/**
	 * フル型の設定
	 * @param value フル型
	 */
	public void setFullType(String value) {
		// Size is stored for every type with a length, but precision and scale only for types
		// hasPrecision accepts, e.g. "int(11)" keeps size 11 and precision 0.
		String type = getType( value );
		setType(type);
		
		String len = getLength( value );
		if( len != null ) {
			setSize( getSize( len ) );
			if( hasPrecision() ) {
				setPrecision( getSize() );
				setScale( getScale( len ) );
			}
		}
	}
	
	/**
	 * 型の設定
	 * @param value 型
	 */
	public void setType(String value) {
		// Lowercased so it matches the lowercase entries of dbTypes, e.g. "VARCHAR2" becomes
		// "varchar2".
		type = value.toLowerCase();
	}

	/**
	 * 型の取得
	 * @return 型
	 */
	public String getType() {
		return type;
	}

	/**
	 * 論理名の設定
	 * @param value 論理名
	 */
	public void setJName(String value) {
		jname = value;
	}
	
	/**
	 * 論理名の取得
	 * @return 論理名
	 */
	public String getJName() {
		return jname;
	}
	
	/**
	 * キー設定
	 * @param value キーか
	 */
	public void setKey(boolean value) {
		bKey = value;
	}
	
	/**
	 * キー判定
	 * @return キーか
	 */
	public boolean isKey() {
		return bKey;
	}

	/**
	 * 説明設定
	 * @param value 説明
	 */
	public void setDesc(String value) {
		desc = value;
	}
	
	/**
	 * 説明の取得
	 * @return 説明
	 */
	public String getDesc() {
		return desc;
	}
	
	/**
	 * 順番設定
	 * @param value 順番
	 */
	public void setIndex(int value) {
		nIdx = value;
	}
	
	/**
	 * 順番の取得
	 * @return 順番
	 */
	public int getIndex() {
		return nIdx;
	}
	
	/**
	 * バイト数
	 * @param value バイト数
	 */
	public void setSize( int value ) {
		nSize = value;
	}
	public int getSize() {
		return nSize;
	}
	public void setPrecision( int value ) {
		nPrec = value;
	}
	public int getPrecision() {
		return nPrec;
	}
	public void setScale( int value ) {
		nScale = value;
	}
	public int getScale() {
		return nScale;
	}

	/**
	 * dbTypes, sqlTypes and javaTypes are parallel: index i of each describes the same type, so a
	 * new type must be added at the same position in all three.
	 */
	public static String []dbTypes = {
		"char", "varchar2", "varchar", "nchar", "text",
		"int", "short", "float", "double",
		"tinyint", "decimal", "numeric", "number",
		"timestamp", "datetime", "date"
	};
	public static String []sqlTypes = {
		"CHAR", "VARCHAR", "VARCHAR", "NCHAR", "LONGVARCHAR",
		"INTEGER", "SMALLINT", "DOUBLE", "DOUBLE",
		"TINYINT", "DECIMAL", "DECIMAL", "DECIMAL",
		"TIMESTAMP", "TIMESTAMP", "TIMESTAMP"
	};
	public static String []javaTypes = {
		"String", "String", "String", "String", "String",
		"Integer", "Short", "Double", "Double", 
		"Integer", "BigDecimal", "BigDecimal", "BigDecimal", 
		"Timestamp", "Timestamp", "Timestamp",
	};
	
	/**
	 * SQL型の取得
	 * @return SQL型
	 */
	public String getSqlType() {
		String type = null;
		// Returns the constant's name as text, such as "Types.VARCHAR" for varchar2, not its
		// value; an unknown type throws RuntimeException.
		for(int i = 0; i < dbTypes.length; i++ ) {
			if( getType().equals(dbTypes[i]) ) {
				type = "Types." + sqlTypes[i];
				break;
			}
		}
		if( type == null ) {
			throw new RuntimeException( "type[" + getType() + "] not found." );
		}
		return type;
	}
	
	/**
	 * Java型の取得
	 * @return Java型
	 */
	public String getJavaType() {
		String type = null;
		for(int i = 0; i < dbTypes.length; i++ ) {
			if( getType().equals(dbTypes[i]) ) {
				type = javaTypes[i];
				break;
			}
		}
		if( type == null ) {
			throw new RuntimeException( "type[" + getType() + "] not found." );
		}
		return type;
	}

	public static String []numericTypes = {
		"Integer", "Short", "Double", "BigDecimal"
	};
	
	/**
	 * 数値型確認
	 * @return true:数値型 false:数値型でない
	 */
	private boolean isNumeric() {
		String type = getJavaType();
		for(int i = 0; i < numericTypes.length; i++ ) {
			if( type.equals(numericTypes[i]) ) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * プレシジョン型
	 */
	public static String []precTypes = {
		"Types.CHAR", "Types.VARCHAR", "Types.DECIMAL"
	};

	/**
	 * プレシジョン確認
	 * @return true:プレシジョンあり false:プレシジョンなし
	 */
	private boolean hasPrecision() {
		// Throws like getSqlType for an unknown type; "number" maps to Types.DECIMAL and so has
		// precision.
		String type = getSqlType();
		for(int i = 0; i < precTypes.length; i++ ) {
			if( type.equals(precTypes[i]) ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * メソッド名の取得
	 * @return メソッド名
	 */
	public String getMethodName() { 
		// The first letter always becomes upper case, and the rest follows the method rule after
		// the column rule in getName: "user_id" with method rule UPPER gives "USER_ID"; an empty
		// name throws StringIndexOutOfBoundsException.
		String rest = getName().substring(1);
		if ( getMethodType() == LOWER ) {
			rest = rest.toLowerCase();
		} else if ( getMethodType() == UPPER ) {
			rest = rest.toUpperCase();
		}
		return getName().substring(0,1).toUpperCase() + rest; 
	}

	/**
	 * メソッドのタイプの設定
	 * @param value タイプ
	 */
	public void setMethodType( int value ) { methodType = value; }

	/**
	 * メソッドのタイプの取得
	 * @return タイプ
	 */
	public int getMethodType() { return methodType;	}
	
	/**
	 * カラムのタイプの設定
	 * @param value タイプ
	 */
	public void setColumnType( int value ) { columnType = value; }
	
	/**
	 * カラムのタイプの取得
	 * @return タイプ
	 */
	public int getColumnType() { return columnType;	}
	
	public String toString() {
		// Calls getSqlType and getJavaType, so it throws for a type not in dbTypes.
		String ret = "name=" + getName() + " type=" + getType()
						+ " jname=" + getJName()
						+ " key=" + isKey()
						+ " size=" + getSize()
						+ " scale=" + getScale()
						+ " prec=" + getPrecision()
						+ " sql=" + getSqlType()
						+ " java=" + getJavaType()
						+ " method=" + getMethodName();
		return ret;
	}
}
