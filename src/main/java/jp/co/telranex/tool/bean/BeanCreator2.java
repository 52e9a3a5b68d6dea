package jp.co.telranex.tool.bean;

import java.text.ParseException;

import jp.co.telranex.util.common.CmnString;

/**
 * <p>
 * EXCELで記述されたクラスメンバから、クラスメンバの取得／設定関数を出力するクラスです。
 * EXCELで記述する時は以下の形式です。
 * </p>
 * <pre>
 * /型/ /物理名/	/説明/
 * String	name	メンバ説明
 * </pre>
 * <p>
 * <ul>
 * <li>物理名にSpaceを含めないでください。</li>
 * <li>型は省略可能です。その場合はString型になります。</li>
 * <li>説明は省略可能です。その場合は物理名が説明欄に出力します。</li>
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
public class BeanCreator2 extends BeanCreator {

/**
 * Reads the same system properties as BeanCreator.
 */
public BeanCreator2( String file ) {
	super( file );
}

	@Override
	protected BeanInfo convertLine(String line) throws ParseException {
		// Column order here is type then name, unlike BeanCreator. One token is a name, two are
		// type and name, three add a description. Other counts return null, and the line is
		// skipped.
		String[] buf = CmnString.getStringToken( line, "\t", false );
		BeanInfo bean = null;
		switch ( buf.length ) {
		case 1:		bean = new BeanInfo( buf[0] ); break;
		case 2:		bean = new BeanInfo( buf[1], buf[0] ); break;
		case 3:		bean = new BeanInfo( buf[1], buf[0], buf[2] ); break;
		}
		return bean;
	}

	/**
	 * エントリーポイントです。
	 * @param args	実行時引数
	 */
	public static void main( String[] args ) {
		for ( int i = 0; i < args.length; i++ ) {
			try {
				BeanCreator2 obj = new BeanCreator2( args[i] );
				obj.convert();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
