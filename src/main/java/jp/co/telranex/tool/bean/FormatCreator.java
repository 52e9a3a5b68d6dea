/*
 * Turns the same member list into source code for a fixed-length telegram layout instead of a
 * bean. printVar is repurposed to emit createLayout, getBytes, parseBuffer and format methods, and
 * printBean emits nothing. Each collected element is cast to TelegramInfo, whose name, len, type
 * and func drive the generated calls. Control fields, as judged by isControlChar, are written from
 * Packet constants in getBytes and skipped in parseBuffer and format. Every generated method casts
 * its Packet argument to Packet00.
 */
package jp.co.telranex.tool.bean;

import java.io.PrintWriter;
import java.util.Vector;

/**
 * TelegramInfoを基にLayoutを作成するためのクラスです。
 */
public class FormatCreator extends TelegramCreator {

	/**
	 * コンストラクタです。
	 * @param file	入力ファイル名
	 */
	public FormatCreator( String file ) {
		super( file );
	}

	/**
	 * 何も出力しません。
	 */
	@Override
	protected void printBean(PrintWriter out, Vector<BeanCreator.BeanInfo> vec) {
	}

	/**
	 * Layoutを出力します。それに伴い、必要な関数をprintXXX関数で出力します。
	 */
	@Override
	protected void printVar(PrintWriter out, Vector<BeanCreator.BeanInfo> vec) {
		// convert calls printVar before printBean, so these four methods, in this order, make up
		// the whole output.
		printLayout( out, vec );
		printGetBytes( out, vec );
		printParseBuffer( out, vec );
		printFormat( out, vec );
	}

	/**
	 * LayoutInfoを出力します。
	 * @param out	出力先
	 * @param vec	ビーン情報
	 */
	protected void printLayout( PrintWriter out, Vector<BeanInfo> vec ) {
		out.println( "	private void createLayout() {" );
		for ( int i = 0; i < vec.size(); i++ ) {
			// The cast throws ClassCastException unless every element of the list is a
			// TelegramInfo.
			TelegramInfo bean = (TelegramInfo )vec.get(i);
			// Layout entries are emitted in input row order, pairing each field name with its len.
			out.println( "		addLayout( \"" + bean.name + "\", " + bean.len + " );" );
		}
		out.println( "	}" );
		out.println("" );
	}

	/**
	 * getBytes関数を生成します。
	 * @param out	出力先
	 * @param vec	ビーン情報
	 */
	protected void printGetBytes( PrintWriter out, Vector<BeanInfo> vec ) {
		out.println( "	public byte[] getBytes( Packet var ) {" );
		out.println( "		Packet00 packet = (Packet00 )var;" );
		out.println( "		ByteArrayOutputStream bos = new ByteArrayOutputStream();" );
		out.println( "" );
		for ( int i = 0; i < vec.size(); i++ ) {
			TelegramInfo bean = (TelegramInfo )vec.get(i);
			// Control fields take their value from a Packet constant of the same name, since the
			// packet has no getter for them.
			if ( isControlChar(bean) ) {
				out.println( "		putField( bos, \"" + bean.name + "\", Packet." + bean.name + " );" );
			} else {
				out.println( "		putField( bos, \"" + bean.name + "\", packet.get" + bean.func + "() );" );
			}
		}
		out.println( "" );
		out.println( "		byte[] ret = bos.toByteArray();" );
		out.println( "		packet.setBuffer( ret );" );
		out.println( "		return ret;" );
		out.println( "	}" );
		out.println("" );
	}
 
	/**
	 * parseBufferを生成します。
	 * @param out	出力先
	 * @param vec	ビーン情報
	 */
	protected void printParseBuffer( PrintWriter out, Vector<BeanInfo> vec ) {
		out.println( "	public void parseBuffer( Packet var, byte[] buf ) throws Exception {" );
		out.println( "		Packet00 packet = (Packet00 )var;" );
		out.println( "		super.parseBuffer( buf );" );
		out.println( "" );
		for ( int i = 0; i < vec.size(); i++ ) {
			TelegramInfo bean = (TelegramInfo )vec.get(i);
			if ( isControlChar(bean) ) continue;
			// The field type selects the layout reader; any type other than int, BigDecimal, Date
			// or byte is read with getString.
			if ( bean.type.equals("int") ) {
				out.println( "		packet.set" + bean.func + "( getLayout( \"" + bean.name + "\" ).getInt( buf ));" );
			} else if ( bean.type.equals("BigDecimal") ) {
				out.println( "		packet.set" + bean.func + "( getLayout( \"" + bean.name + "\" ).getBigDecimal( buf ));" );
			} else if ( bean.type.equals("Date" ) ) {
				out.println( "		packet.set" + bean.func + "( getLayout( \"" + bean.name + "\" ).getDate( buf ));" );
			} else if ( bean.type.equals("byte" ) ) {
				out.println( "		packet.set" + bean.func + "( getLayout( \"" + bean.name + "\" ).getByte( buf ));" );
			} else {
				out.println( "		packet.set" + bean.func + "( getLayout( \"" + bean.name + "\" ).getString( buf ));" );
			}
		}
		out.println( "	}" );
		out.println("" );
	}

	/**
	 * formatを生成します。
	 * @param out	出力先
	 * @param vec	ビーン情報
	 */
	protected void printFormat( PrintWriter out, Vector<BeanInfo> vec ) {
		out.println( "	public String format( Packet var ) {" );
		out.println( "		Packet00 packet = (Packet00 )var;" );
		out.println( "		String ret = \"\";" );
		// The last field is the last one that is not a control field, so a trailing ETX adds no tab.
		int last = vec.size() - 1;
		while ( last > 0 && isControlChar((TelegramInfo )vec.get(last)) ) last--;
		// For rows STX, a, b, ETX, last moves from 3 to 2, so a gets a trailing tab and b does
		// not; an empty list gives last -1 and a method that returns an empty string.
		for ( int i = 0; i < vec.size(); i++ ) {
			TelegramInfo bean = (TelegramInfo )vec.get(i);
			if ( isControlChar(bean) ) continue;
			if ( i < last ) {
				out.println( "		ret += packet.get" + bean.func + "() + \"\\t\";" );
			} else {
				out.println( "		ret += packet.get" + bean.func + "();" );
			}
		}
		out.println( "		return ret;" );
		out.println( "	}" );
		out.println("" );
	}

	/**
	 * エントリーポイントです。
	 * @param args	実行時引数
	 */
	public static void main( String[] args ) {
		// Each file is converted by its own instance; an exception is printed and the next file is
		// still processed.
		for ( int i = 0; i < args.length; i++ ) {
			try {
				FormatCreator obj = new FormatCreator( args[i] );
				obj.convert();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
