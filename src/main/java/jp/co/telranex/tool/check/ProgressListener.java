package jp.co.telranex.tool.check;

/**
 * ProgressListener
 */
public interface ProgressListener {
	/**
	 * HOLD shows a message only. FORWARD also counts one completed step.
	 */
	enum Type {
		HOLD, FORWARD
	}

	/**
	 * 進捗通知
	 * @param type タイプ
	 * @param message メッセージ
	 */
	public void progressNotify(Type type, String message);
}
