package jp.co.telranex.util.diag;

import java.io.File;

/**
 * ファイルシステム情報。
 */
public class FileDiagnostics {
	/**
	 * ファイルを含むファイルシステムの容量。
	 * @param f ファイル
	 * @return パスと total, free, usable
	 */
	public String getFilesystem(File f) {
		return f.getPath() + " total=" + f.getTotalSpace() + " free=" + f.getFreeSpace()
				+ " usable=" + f.getUsableSpace();
	}
}
