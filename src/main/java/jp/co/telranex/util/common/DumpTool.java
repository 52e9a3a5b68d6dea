/*
 * Reads the whole file into memory and builds a hex dump of 16 bytes per line: offset, two hex
 * digits per byte, then bytes 0x20 to 0x7E as characters and others as '.'.
 */
package jp.co.telranex.util.common;

import java.io.File;
import java.nio.file.Files;

/**
 * ファイルの16進ダンプ。
 */
public class DumpTool {
	/**
	 * ファイルをダンプする。1行16バイトで、オフセット、16進、表示可能なASCII（その他は'.'）。
	 * @param file ファイル
	 * @return ダンプ文字列
	 * @throws Exception 読み込みエラー
	 */
	public String dump(File file) throws Exception {
		byte[] data = Files.readAllBytes(file.toPath());
		StringBuilder sb = new StringBuilder();
		for (int off = 0; off < data.length; off += 16) {
			StringBuilder ascii = new StringBuilder();
			sb.append(String.format("%08X ", off));
			for (int i = off; i < off + 16; i++) {
				if (i < data.length) {
					int b = data[i] & 0xff;
					sb.append(String.format(" %02X", b));
					ascii.append(b >= 0x20 && b < 0x7f ? (char)b : '.');
				} else {
					// A short last line gets three spaces per missing byte so its character column
					// lines up.
					sb.append("   ");
				}
			}
			sb.append("  ").append(ascii).append(System.lineSeparator());
		}
		return sb.toString();
	}
}
