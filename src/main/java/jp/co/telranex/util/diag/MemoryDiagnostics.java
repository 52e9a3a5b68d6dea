/*
 * Reports the current runtime's heap figures in bytes as text lines, with used computed as total
 * minus free.
 */
package jp.co.telranex.util.diag;

import java.util.ArrayList;
import java.util.List;

/**
 * メモリ情報。
 */
public class MemoryDiagnostics {
	/**
	 * ヒープ情報。
	 * @return 見出しと max, total, free, used の行
	 */
	public List<String> getMemoryInfo() {
		Runtime rt = Runtime.getRuntime();
		List<String> list = new ArrayList<String>();
		list.add("=== memory ===");
		list.add("max=" + rt.maxMemory());
		list.add("total=" + rt.totalMemory());
		list.add("free=" + rt.freeMemory());
		list.add("used=" + (rt.totalMemory() - rt.freeMemory()));
		return list;
	}
}
