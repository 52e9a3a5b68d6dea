/*
 * Generates source for data telegram classes from tab-separated definition files, one file per
 * command-line argument, building on BeanCreator. convertLine turns a definition line into a
 * TelegramInfo, whose inherited printVar and printBean output is skipped for items named STX or
 * ETX. After the base class output, a debugString method is appended that lists every other item
 * as name=[value].
 */
package jp.co.telranex.tool.bean;

import java.io.PrintWriter;
import java.text.ParseException;
import java.util.Vector;

import jp.co.telranex.util.common.CmnString;

/**
 * データ電文クラスソースジェネレータ
 */
public class TelegramCreator extends BeanCreator {

    public TelegramCreator(String file) {
        super(file);
    }

	class TelegramInfo extends BeanCreator.BeanInfo {
		int len;

		TelegramInfo(String name, String type, int len) throws ParseException {
			super(name, type);
			this.len = len;
		}

		@Override
		void printVar(PrintWriter out) {
			if (isControlChar(this)) {
				return;
			}
			super.printVar(out);
		}

		@Override
		void printBean(PrintWriter out) {
			if (isControlChar(this)) {
				return;
			}
			super.printBean(out);
		}
	}

	/** 伝文制御項目か */
	protected boolean isControlChar(TelegramInfo bean) {
		// Matching is exact and case-sensitive, so an item named stx is treated as an ordinary
		// item.
		return bean.name.equals("STX") || bean.name.equals("ETX");
	}

	@Override
	protected void printBean(PrintWriter out, Vector<BeanInfo> vec) {
		super.printBean(out, vec);

		/* デバッグ文字列表示 */
		out.println("	public String debugString() {");
		out.println("		String ret = \"\";");
		for (int i = 0; i < vec.size(); i++) {
			TelegramInfo bean = (TelegramInfo)vec.get(i);
			if (isControlChar(bean)) {
				continue;
			}
			// For an item NAME, the generated line appends NAME=[value] and a newline, reading the
			// value through the getter named get plus bean.func.
			out.println("		ret += \"" + bean.name + "=[\" + get"+ bean.func + "() + \"]\\n\";");
		}
		out.println("		return ret;");
		out.println("	}");
		out.println("");
	}

	@Override
	protected BeanInfo convertLine(String line) throws ParseException {
		int len;

		/* トークンに分解 */
		String[] buf = CmnString.getStringToken(line, "\t", true);

		/* 要素数に従って処理 */
		TelegramInfo bean = null;
		// Four tokens mean an untyped item: the name is token 1, the length is token 3, and the
		// type is String. Five tokens put the type in token 0, the name in token 2 and the length
		// in token 4. Any other count returns null, and a non-numeric length throws
		// NumberFormatException.
		switch (buf.length) {
		case 4: /* 型指定なし(String) */
			len = Integer.valueOf(buf[3]);
			bean = new TelegramInfo(buf[1], "String", len);
			break;
		case 5: /* 型指定あり */
			len = Integer.valueOf(buf[4]);
			bean = new TelegramInfo(buf[2], buf[0], len);
			break;
		}

        return bean;
	}

	public static void main(String[] args) {
		for (int i = 0; i < args.length; i++) {
			try {
				TelegramCreator obj = new TelegramCreator(args[i]);
				obj.convert();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
