package jp.co.telranex.tool;

import java.text.ParseException;

/**
 * ログをマッチングするWHERE句を格納します。
 */
public class Where {

	public static enum Operator {
		EQ, NEQ, LT, LTE, GT, GTE
	}

	Operator operator;
	String key;
	String value;

	/**
	 * コンストラクタです。
	 */
	public Where( String where ) throws ParseException {
		parseWhere( where );
	}

	/**
	 * オペレータを解析します。
	 * @param where		検索文字列
	 * @throws ParseException	オペレータが取得出来ない場合
	 */
	void parseWhere( String where ) throws ParseException {
		String op = null;
		
		// Two-character operators are tested before their one-character prefixes. Otherwise "a<=1"
		// would parse as LT with value "=1", and "a!=1" as EQ.
		if ( where.indexOf("!=") >= 0 ) {
			operator = Operator.NEQ;
			op = "!=";
		} else if ( where.indexOf("<=") >= 0 ) {
			operator = Operator.LTE;
			op = "<=";
		} else if ( where.indexOf("<") >= 0 ) {
			operator = Operator.LT;
			op = "<";
		} else if ( where.indexOf(">=") >= 0 ) {
			operator = Operator.GTE;
			op = ">=";
		} else if ( where.indexOf(">") >= 0 ) {
			operator = Operator.GT;
			op = ">";
		} else if ( where.indexOf("=") >= 0 ) {
			operator = Operator.EQ;
			op = "=";
		}
		if ( op == null ) {
			throw new ParseException( "operator not found.", -1 );
		}

		// The operator is used as a regex, and none of these operators contains a metacharacter.
		// With nothing after the operator, split returns one element and the value stays null.
		String[] arr = where.split( op );
		key = arr[0].trim();
		value = arr.length > 1 ? arr[1].trim() : null;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public Operator getOperator() {
		return operator;
	}

	public boolean match( String var ) {
		if ( value == null ) {
			if ( operator == Operator.EQ && var == null ) return true;
			return false;
		}
		if ( var == null ) return false;

		boolean ret = false;
		switch ( operator ) {
		case EQ: ret = value.equals(var); break;
		case NEQ: ret = !value.equals(var); break;
		// Operands are reversed, so LTE means var <= value. Comparison is on strings, so "10"
		// sorts before "9".
		case LTE: ret = value.compareTo(var) >= 0; break;
		case LT: ret = value.compareTo(var) > 0; break;
		case GTE: ret = value.compareTo(var) <= 0; break;
		case GT: ret = value.compareTo(var) < 0; break;
		}
		return ret;
	}
}
