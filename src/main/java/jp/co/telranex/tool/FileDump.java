/*
 * Writes each file named on the command line to standard output in DumpTool's dump form; the first
 * exception stops all remaining files.
 */
package jp.co.telranex.tool;

import java.io.File;

import jp.co.telranex.util.common.DumpTool;

/**
 * ファイルをバイナリ列の形式でdumpするクラスです。
 */
public class FileDump {
	/**
	 * メイン関数です。
	 * @param args	実行時引数
	 */
	public static void main( String[] args ) {
		try {
			DumpTool dump = new DumpTool();
			for ( String file : args ) {
				System.out.println( dump.dump( new File(file) ) );
			}
		} catch (Exception ex) {
			ex .printStackTrace();
		}
	}
}
