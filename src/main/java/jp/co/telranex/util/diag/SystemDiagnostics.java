/*
 * Collects system properties and screen display modes as lines of text, each list starting with a
 * heading line.
 */
package jp.co.telranex.util.diag;

import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

/**
 * システム情報。
 */
public class SystemDiagnostics {
	/**
	 * システムプロパティ一覧（キー順）。
	 * @return 見出しと key=value の行
	 */
	public List<String> getSystemProperties() {
		List<String> list = new ArrayList<String>();
		list.add("=== system properties ===");
		Properties prop = System.getProperties();
		// Copying the names into a TreeSet sorts them, giving key order instead of the Properties
		// hash order.
		for (String key : new TreeSet<String>(prop.stringPropertyNames())) {
			list.add(key + "=" + prop.getProperty(key));
		}
		return list;
	}

	/**
	 * 画面デバイス一覧。
	 * @return 見出しと各デバイスの表示モード
	 */
	public List<String> getGraphicsEnvironment() {
		List<String> list = new ArrayList<String>();
		list.add("=== graphics environment ===");
		// getScreenDevices throws HeadlessException without a display, so a single "headless" line
		// is returned instead.
		if (GraphicsEnvironment.isHeadless()) {
			list.add("headless");
			return list;
		}
		GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		for (GraphicsDevice dev : env.getScreenDevices()) {
			DisplayMode mode = dev.getDisplayMode();
			// One line per screen device, with its current width, height, bit depth and refresh
			// rate as DisplayMode reports them.
			list.add(dev.getIDstring() + " " + mode.getWidth() + "x" + mode.getHeight()
					+ " " + mode.getBitDepth() + "bit " + mode.getRefreshRate() + "Hz");
		}
		return list;
	}
}
