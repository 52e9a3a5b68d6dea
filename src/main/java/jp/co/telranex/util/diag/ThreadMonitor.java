/*
 * Lists each live thread from Thread.getAllStackTraces as one line with name, state and daemon
 * flag, followed by one indented "at" line per stack frame when showStack is set.
 */
package jp.co.telranex.util.diag;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * スレッド情報。
 */
public class ThreadMonitor {
	/**
	 * スタックトレースを表示するか。
	 */
	boolean showStack;

	public void setShowStack(boolean showStack) {
		this.showStack = showStack;
	}

	/**
	 * 生存スレッド一覧。
	 * @return スレッド名、状態、デーモン区分（showStack時はスタック）
	 */
	public List<String> listThread() {
		List<String> list = new ArrayList<String>();
		for (Map.Entry<Thread, StackTraceElement[]> ent : Thread.getAllStackTraces().entrySet()) {
			Thread thr = ent.getKey();
			list.add(thr.getName() + " state=" + thr.getState() + " daemon=" + thr.isDaemon());
			if (showStack) {
				for (StackTraceElement ste : ent.getValue()) {
					list.add("\tat " + ste);
				}
			}
		}
		return list;
	}
}
