/*
 * Writes log lines to standard error with a millisecond timestamp, level name and source class
 * name, dropping those below the level chosen once in the constructor. Levels are indexes 0 to 5
 * in LEVELS order, and each public method passes its fixed index to log.
 */
package jp.co.telranex.util.log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 標準エラーへ出力するロガー。
 * 出力レベルはシステムプロパティ jp.co.telranex.util.log.level (trace, debug, info, detail, warn, error) で指定する。
 * 既定は info。
 */
public class CmnLogger {
	/**
	 * レベル名（低い順）。
	 */
	static final String[] LEVELS = {"TRACE", "DEBUG", "INFO", "DETAIL", "WARN", "ERROR"};

	/**
	 * 出力する最低レベル。
	 */
	int level = 2;

	/**
	 * コンストラクタ。
	 */
	CmnLogger() {
		String levelName = System.getProperty("jp.co.telranex.util.log.level", "info");
		// The name is matched without regard to case; an unknown name leaves the default index 2,
		// INFO.
		for (int i = 0; i < LEVELS.length; i++) {
			if (LEVELS[i].equalsIgnoreCase(levelName)) {
				level = i;
			}
		}
	}

	public void trace(Object source, String msg) {
		log(0, source, msg, null);
	}

	public void debug(Object source, String msg) {
		log(1, source, msg, null);
	}

	public void info(Object source, String msg) {
		log(2, source, msg, null);
	}

	public void detail(Object source, String msg) {
		log(3, source, msg, null);
	}

	public void warn(Object source, String msg) {
		log(4, source, msg, null);
	}

	public void error(Object source, String msg) {
		log(5, source, msg, null);
	}

	public void error(Object source, String msg, Throwable ex) {
		log(5, source, msg, ex);
	}

	/**
	 * ログ出力。
	 * @param lvl レベル
	 * @param source 出力元（オブジェクトまたはクラス）
	 * @param msg メッセージ
	 * @param ex 例外（null可）
	 */
	void log(int lvl, Object source, String msg, Throwable ex) {
		if (lvl < level) {
			return;
		}
		// A Class is named as itself, any other object by its runtime class, and null as "-".
		String name = source == null ? "-"
				: (source instanceof Class ? ((Class<?>)source) : source.getClass()).getName();
		String time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date());
		// Locking System.err keeps a message and its stack trace together when threads log at
		// once; printStackTrace also writes to System.err.
		synchronized (System.err) {
			System.err.println(time + " " + LEVELS[lvl] + " " + name + " - " + msg);
			if (ex != null) {
				ex.printStackTrace();
			}
		}
	}
}
