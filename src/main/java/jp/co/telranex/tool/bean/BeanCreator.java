/*
 * Reads a tab-separated member list, one member per line, and builds a BeanInfo for each with a
 * name, type, description and capitalized accessor suffix. It then prints every field declaration,
 * followed by setter and getter methods with Japanese Javadoc, to standard output. convert reads
 * the file, calls convertLine for each non-empty line and collects the results in vecBean.
 * Subclasses change the column layout by overriding convertLine and the output by overriding
 * printVar and printBean. The bean.printvar and bean.encode system properties, read in the
 * constructor, set the Javadoc wording and the input charset.
 */
package jp.co.telranex.tool.bean;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.text.ParseException;
import java.util.Vector;

import jp.co.telranex.util.common.CmnString;

/**
 * <p>
 * EXCELで記述されたクラスメンバから、クラスメンバの取得／設定関数を出力するクラスです。
 * EXCELで記述する時は以下の形式です。
 * </p>
 * <pre>
 * /name/	/type/	/説明/
 * name	String	メンバ名
 * </pre>
 * <p>
 * <ul>
 * <li>名称にSpaceを含めないでください。</li>
 * <li>型は省略可能です。その場合はString型になります。</li>
 * <li>説明は省略可能です。その場合は名称が説明欄に出力します。</li>
 * </ul>
 * </p>
 * <p>
 * 入力データの例
 * <ul>
 * <li>setSyubetuCode(String syubetuCode): 種別コードを設定します。</li>
 * <li>setObjectCount(int var=? ): 対象物数を設定します。</li>
 * </ul>
 * </p>
 */
public class BeanCreator {

	/**
	 * ビーン情報のクラス
	 *
	 */
	class BeanInfo {
		/** ビーン名称 */
		String name;
		/** ビーン型 */
		String type;
		/** ビーン説明 */
		String desc;
		/** 関数名の付属文字列 */
		String func;

		/**
		 * コンストラクタです。
		 * @param name		メンバ名称
		 * @throws ParseException	ビーン解析エラー
		 */
		BeanInfo( String name ) throws ParseException {
			// Single-column form: type defaults to String, and desc is copied after getFunc so it
			// receives the cleaned name rather than the raw cell.
			this.name = name;
			this.type = "String";
			getFunc();
			this.desc = this.name;
		}

		/**
		 * コンストラクタです。
		 * @param name		メンバ名称
		 * @param type		メンバ型
		 * @throws ParseException	ビーン解析エラー
		 */
		BeanInfo( String name, String type ) throws ParseException {
			this.name = name;
			// A null or empty type cell falls back to String; desc again takes the cleaned name.
			if ( type != null && type.length() > 0 ) {
				this.type = type;
			} else {
				this.type = "String";
			}
			getFunc();
			this.desc = this.name;
		}

		/**
		 * コンストラクタです。
		 * @param name		メンバ名称
		 * @param type		メンバ型
		 * @param desc		メンバ説明
		 * @throws ParseException	ビーン解析エラー
		 */
		BeanInfo( String name, String type, String desc ) throws ParseException {
			this.name = name;
			// Unlike the two-argument form, type must not be null here; desc is set before getFunc
			// so its leading comment markers get stripped.
			if ( type.length() > 0 ) this.type = type;
			else this.type = "String";
			this.desc = desc;
			getFunc();
		}

		/**
		 * set/get の後に続く文字列を作ります。
		 * @throws ParseException	ビーン解析エラー
		 */
		void getFunc() throws ParseException {
			// Strips a collection initializer, so "items = new Vector<String>();" becomes "items";
			// this must happen before the space check because the initializer itself contains
			// spaces.
			int idx = name.indexOf(" = new Vector");
			if ( idx >= 0 ) {
				name = name.substring( 0, idx );
			}
			idx = name.indexOf(" = new HashMap");
			if ( idx >= 0 ) {
				name = name.substring( 0, idx );
			}
			idx = name.indexOf(" = new TreeMap");
			if ( idx >= 0 ) {
				name = name.substring( 0, idx );
			}
			if ( name.indexOf(" ") >= 0 ) {
				throw new ParseException( "name includes SPACE.", 0 );
			}
			// A trailing semicolon is dropped, so "count;" gives name "count" and func "Count".
			if ( name.endsWith(";") ) {
				name = name.substring( 0, name.length() - 1 );
			}
			// "// " is tried before "//", so both "// note" and "//note" end as "note".
			if ( desc != null && desc.startsWith("// ") ) {
				desc = desc.substring( 3 );
			}
			if ( desc != null && desc.startsWith("//") ) {
				desc = desc.substring( 2 );
			}
			// Only the first character is upper-cased; an empty name makes charAt(0) throw.
			StringBuffer buf = new StringBuffer( name );
			char upper = Character.toUpperCase( buf.charAt(0) );
			buf.setCharAt( 0, upper );
			func = buf.toString();
		}

		/**
		 * メンバを出力します
		 * @param out	出力先
		 */
		void printVar( PrintWriter out ) {
			// Vector, HashMap and TreeMap fields get a no-argument initializer built from the type
			// text as given, generics included.
			if ( type.startsWith("Vector") || type.startsWith("HashMap") || type.startsWith("TreeMap") ) {
				out.print( "\t" + type + "\t" + name + " = new " + type + "();" );
			} else {
				out.print( "\t" + type + "\t" + name + ";" );
			}
			if ( desc != null && desc.length() > 0 ) {
				out.println( "\t// " + desc );
			} else {
				out.println( "" );
			}
		}

		/**
		 * set/get 関数を出力します
		 * @param out
		 */
		void printBean( PrintWriter out ) {
			out.println( "\t/**" );
			// bVar belongs to the enclosing BeanCreator; when true the comment shows both parts,
			// for example desc "Code" and name "code" give "Code(code)を設定します。".
			if ( bVar ) {
				out.println( "\t* " + desc + "(" + name + ")を設定します。" );
			} else {
				if ( desc == null ) {
					out.println( "\t* " + name + "を設定します。" );
				} else {
					out.println( "\t* " + desc + "を設定します。" );
				}
			}
			out.println( "\t* @param\tvar\t\t設定するデータ" );
			out.println( "\t*/" );
			out.println( "\tpublic void set" + func + "( " + type + " var ) {" );
			out.println( "\t\tthis."+name + " = var;" );
			out.println( "\t}" );

			out.println( "\t/**" );
			if ( bVar ) {
				out.println( "\t* " + desc + "(" + name + ")を取得します。" );
			} else {
				if ( desc == null ) {
					out.println( "\t* " + name + "を取得します。" );
				} else {
					out.println( "\t* " + desc + "を取得します。" );
				}
			}
			if ( bVar ) {
				out.println( "\t* @return\t" + name + "の内容" );
			} else {
				if ( desc == null ) {
					out.println( "\t* @return\t" + name + "の内容" );
				} else {
					out.println( "\t* @return\t" + desc );
				}
			}
			out.println( "\t*/" );
			// Only the primitive boolean gets an isXxx getter; every other type, Boolean included,
			// gets getXxx.
			if ( type.equals("boolean") ) {
				out.println( "\tpublic " + type + " is" + func + "() {" );
			} else {
				out.println( "\tpublic " + type + " get" + func + "() {" );
			}
			out.println( "\t\treturn " + name + ";" );
			out.println( "\t}" );
			out.println( "" );
		}
	}

	/** ファイル名 */
	String file;
	/** 出力するビーンのリスト */
	Vector<BeanInfo> vecBean = new Vector<BeanInfo>();
	/**
	 * Javadoc style flag; it is true unless bean.printvar is exactly "false".
	 */
	boolean bVar = true;
	/**
	 * Input charset name from bean.encode; null makes convert use the platform default.
	 */
	String encode;

	/**
	 * コンストラクタです。
	 * @param file	入力ファイル名
	 */
	public BeanCreator( String file ) {
		this.file = file;
		String var = System.getProperty( "bean.printvar" );
		if ( var != null && var.equals("false") ) bVar = false;
		encode = System.getProperty( "bean.encode" );
	}

	/**
	 * ビーンのメンバーを出力します。
	 * @param out		出力先
	 * @param vecBean	メンバリスト
	 */
 	protected void printVar( PrintWriter out, Vector<BeanInfo> vecBean ) {
		for ( int i = 0; i < vecBean.size(); i++ ) {
			BeanInfo bean = vecBean.get(i);
			bean.printVar( out );
		}
		out.println("");
	}

 	/**
 	 * ビーンのset / get を出力します。
 	 * @param out
 	 * @param vecBean
 	 */
	protected void printBean( PrintWriter out, Vector<BeanInfo> vecBean ) {
		for ( int i = 0; i < vecBean.size(); i++ ) {
			BeanInfo bean = vecBean.get(i);
			bean.printBean( out );
		}
		out.println("");
	}

	/**
	 * ビーンのメンバを出力します。
	 * @throws Exception
	 */
	public void convert() throws Exception {
		int nPos = file.indexOf(".");
		if ( nPos < 0 ) nPos = file.length();

		Reader rd;
		if ( encode == null ) {
			rd = new InputStreamReader( new FileInputStream(file) );
		} else {
			rd = new InputStreamReader( new FileInputStream(file), encode );
		}
		BufferedReader br = new BufferedReader( rd );
		PrintWriter out = new PrintWriter( System.out );
		String line;
		int nLine = 0;
		// A line whose conversion throws or returns null is reported with its one-based line
		// number and skipped, so one bad row does not stop the file.
		while ( (line = br.readLine()) != null ) {
			nLine++;

			// 空行は無視
			if ( line.length() == 0 ) continue;

			BeanInfo bean = null;
			try {
				bean = convertLine( line );
			} catch ( Exception ex ) {
System.err.println( ex.toString() );
			}

			if ( bean == null ) {
System.err.println( "ignore line(" + nLine + ") [" + line + "]" );
				continue;
			}
			vecBean.add( bean );
		}
		// All field declarations come before any accessor, which is why every line is collected
		// before anything is printed.
		printVar( out, vecBean );
		printBean( out, vecBean );

		// System.out stays open for the next file.
		out.flush();
		br.close();
	}

	/**
	 * Maps the token count to columns: 1 or 2 tokens give name only, 3 take the type from buf[2],
	 * 4 take the description from buf[3] with the default type, 5 take both; any other count
	 * returns null and the line is ignored.
	 */
	protected BeanInfo convertLine( String line ) throws Exception {
		String[] buf = CmnString.getStringToken( line, "\t", true );
		BeanInfo bean = null;
		switch ( buf.length ) {
		case 1:
		case 2:		bean = new BeanInfo( buf[0] ); break;	// 名称
		case 3:		bean = new BeanInfo( buf[0], buf[2] ); break;	// 名称/型
		case 4:		bean = new BeanInfo( buf[0], "", buf[3] ); break;	// 名称/説明
		case 5:		bean = new BeanInfo( buf[0], buf[2], buf[4] ); break;
		}
		return bean;
	}

	/**
	 * エントリーポイントです。
	 * @param args	実行時引数
	 */
	public static void main( String[] args ) {
		// Each file gets a fresh instance, so collected members never carry over, and a failure in
		// one file does not stop the next.
		for ( int i = 0; i < args.length; i++ ) {
			try {
				BeanCreator obj = new BeanCreator( args[i] );
				obj.convert();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
