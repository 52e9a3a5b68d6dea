package jp.co.telranex.tool.check;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * プログレスダイアログクラス
 */
public class ProgressDialog extends JDialog implements ProgressListener {
	private static final long serialVersionUID = 1L;
	int count;
	JLabel label;
	JProgressBar bar;
	
	/**
	 * コンストラクタ
	 */
	public ProgressDialog() {
		createLayout();
	}

	/**
	 * コンストラクタ
	 * @param parent 親
	 */
	public ProgressDialog(Frame parent) {
		super(parent);
		setModal(false);
		createLayout();
	}
	
	/**
	 * レイアウトの作成
	 */
	void createLayout() {
		setModal(false);
		// Closing the window does nothing, so only setVisible(false) can hide it.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		
		label = new JLabel();
		getContentPane().add(label, BorderLayout.CENTER);

		bar = new JProgressBar();
		getContentPane().add(bar, BorderLayout.SOUTH);
		
		setPreferredSize(new Dimension(300, 75));
	}
	
	/**
	 * チェック回数の設定
	 * @param count チェック回数
	 */
	public void setCheckCount(int count) {
		this.count = count;
		// One FORWARD notification moves the bar by one, so count FORWARD calls fill it.
		bar.setMaximum(count);
	}
	
	/**
	 * クリア
	 */
	public void clear() {
		label.setText("");
		bar.setValue(0);
		pack();
	}
	
	/**
	 * 進捗通知
	 * @param type タイプ
	 * @param message メッセージ
	 */
	public void progressNotify(ProgressListener.Type type, String message) {
		// Notifications may come from a checker thread, so the Swing update runs on the event
		// dispatch thread.
		SwingUtilities.invokeLater(new Updator(type, message));
	}
	
	/**
	 * 更新
	 */
	class Updator implements Runnable {
		ProgressListener.Type type;
		String message;
		
		Updator(ProgressListener.Type type, String message) {
			this.type = type;
			this.message = message;
		}
		
		public void run() {
			label.setText(message);
			bar.setString(message);
			// HOLD only changes the text. FORWARD also advances the bar by one step.
			if (type == ProgressListener.Type.FORWARD) {
				bar.setValue(bar.getValue() + 1);
			}
		}
	}
	
	/**
	 * 表示 (親の中央に配置)
	 */
	public void setVisible(boolean visible) {
		// Centers on the parent using the current size. Example: parent at (100,100) sized 800x600
		// and dialog 300x75 give (350,363). A parent that is not showing, such as the shared owner
		// of a dialog without one, leaves the position as it is.
		Component c = this.getParent();
		if (c != null && c.isShowing()) {
			Point windowPos = c.getLocationOnScreen();
			int center_x = c.getWidth() / 2;
			int center_y = c.getHeight() / 2;
			int sx = windowPos.x + center_x - this.getWidth() / 2;
			int sy = windowPos.y + center_y - this.getHeight() / 2;
			this.setLocation(sx, sy);
		}
		
		super.setVisible(visible);
	}
}
