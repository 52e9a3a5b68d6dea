/*
 * Reads access log lines and prints each one that parses into the nine fields of format and meets
 * every -where condition. The lines come from the files named on the command line, or from
 * standard input when no file is named. main hands each argument to checkOption, which adds
 * conditions to listWhere. Any other argument is opened and given to start, which runs each line
 * through parseLine and then printBuffer. Conditions build up in argument order, so a -where
 * option applies only to files that come after it and to standard input.
 */
package jp.co.telranex.tool.log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import jp.co.telranex.tool.Where;
import jp.co.telranex.util.log.CmnLogFactory;
import jp.co.telranex.util.log.CmnLogger;

/**
 * HTTPサーバのアクセスログ表示.
 */
public class AccessLogViewer {
	/** ログ. */
	static final CmnLogger logger = CmnLogFactory.getLogger();

	/**
	 * Holds one parsed line. toString gives back the raw line, so the output repeats the input
	 * line unchanged.
	 */
	static class Record {
		String line;
		String host;
		String log;
		String user;
		String date;
		String request;
		String status;
		String bytes;
		String time;
		String connection;
		/**
		 * 文字列化.
		 * @return 文字列
		 */
		public String toString() {
			return line;
		}
	}

	/** スキャン対象. */
	String where;
	/** スキャン対象. */
	List<Where> listWhere = new ArrayList<Where>();

	/**
	 * オプション指定のチェック.
	 * @param param パラメータ
	 * @return true=オプションの場合
	 * @throws ParseException 例外
	 */
	boolean checkOption(String param) throws ParseException {
		// The prefix is seven characters long, so substring(7) keeps only the condition text. A
		// repeated -where adds to listWhere and does not replace it.
		if (param.startsWith("-where:")) {
			where = param.substring(7);
			parseWhere(where);
			return true;
		}
		return false;
	}

	/**
	 * 条件の構文解析.
	 * @param param Where条件文字列
	 * @throws ParseException 例外
	 */
	void parseWhere(String param) throws ParseException {
		// Each space-separated term becomes its own Where. Two spaces in a row give an empty term,
		// which is still passed to Where.
		String[] arr = param.split(" ");
		for (String item : arr) {
			Where where = new Where(item);
			listWhere.add(where);
		}
	}

	/**
	 * 出力.
	 * @param record Record
	 * @throws Exception 例外
	 */
	void printBuffer(Record record) throws Exception {
		if (!matchWhere(record)) {
			return;
		}
		System.out.println(record.toString());
	}

	/**
	 * Whereとマッチするか判断する.
	 * @param record Record
	 * @return true=マッチ
	 */
	boolean matchWhere(Record record) {
		// The conditions are combined with AND: the first one that fails rejects the record. An
		// empty list accepts every record.
		for (Where where : listWhere) {
			if (!matchWhere(record, where)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Whereとマッチするか判断する.
	 * @param record Record
	 * @param where Where条件
	 * @return true=マッチ
	 */
	boolean matchWhere(Record record, Where where) {
		// A key that names no field leaves value null, and what matches then depends on
		// Where.match.
		String field = where.getKey();
		String value = null;
		if (field.equals("host")) {
			value = record.host;
		}
		else if (field.equals("log")) {
			value = record.log;
		}
		else if (field.equals("user")) {
			value = record.user;
		}
		else if (field.equals("date")) {
			value = record.date;
		}
		else if (field.equals("request")) {
			value = record.request;
		}
		else if (field.equals("status")) {
			value = record.status;
		}
		else if (field.equals("bytes")) {
			value = record.bytes;
		}
		else if (field.equals("time")) {
			value = record.time;
		}
		else if (field.equals("connection")) {
			value = record.connection;
		}
		return where.match(value);
	}

	/**
	 * 構文解析.
	 * @param line 行
	 */
	Record parseLine(String line) {
		Record ret = new Record();
		ret.line = line;
		try {
			Object[] arr =  format.parse(line);
			if (arr.length != 9) {
				return null;
			}
			ret.host = (String)arr[0];
			ret.log = (String)arr[1];
			ret.user = (String)arr[2];
			ret.date = (String)arr[3];
			ret.request = (String)arr[4];
			ret.status = (String)arr[5];
			ret.bytes = (String)arr[6];
			ret.time = (String)arr[7];
			ret.connection = (String)arr[8];
			return ret;
		}
		catch (Exception ex) {
			return null;
		}
	}

	/**
	 * MessageFormat.
	 */
	MessageFormat format = new MessageFormat("{0} {1} {2} [{3}] \"{4}\" {5} {6} {7} {8}");

	/**
	 * 開始.
	 * @param is InputStream
	 * @throws Exception 例外
	 */
	public void start(InputStream is) throws Exception {
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		for (;;) {
			String line = br.readLine();
			if (line == null) {
				break;
			}
			Record record = parseLine(line);
			if (record == null) {
				continue;
			}
			printBuffer(record);
		}
		br.close();
	}

	/**
	 * メイン.
	 * @param args arguments
	 */
	public static void main(String[] args) {
		try {
			AccessLogViewer obj = new AccessLogViewer();
			// count holds the number of files opened. Standard input is read only when no file
			// argument was given, even if -where options were present.
			int count = 0;
			for (int i = 0; i < args.length; i++) {
				String file = args[i];
				if (obj.checkOption(file)) {
					continue;
				}
				System.out.println("open " + file);
				obj.start(new FileInputStream(file));
				count++;
			}
			if (count == 0) {
				obj.start(System.in);
			}
		}
		catch (Exception ex) {
			// Any exception, such as a file that cannot be opened, stops the remaining arguments
			// from being processed and is only logged.
			logger.error(AccessLogViewer.class, "error", ex);
		}
	}

}
