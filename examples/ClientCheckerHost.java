/*
 * ClientCheckerHost: ブラウザのアプレットホストの代わり (Java 17 にはアプレットビューアが無いため)。
 * ホストの役割だけを行う: Frame を作り、コードベース、ドキュメントベース、パラメータ appName と
 * userAgent を渡す AppletStub を設定して init() と start() を呼ぶ。ウィンドウを閉じると stop(),
 * destroy() を呼んで終了する。
 *
 *   java -cp "target/classes:target/lib/*" examples/ClientCheckerHost.java CODEBASE-URL APPNAME USERAGENT
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import jp.co.telranex.tool.check.ClientChecker;

/**
 * Applet, AppletStub and AppletContext are deprecated for removal, so the warnings are suppressed
 * for the whole class.
 */
@SuppressWarnings("removal")
public class ClientCheckerHost {
	public static void main(String[] args) throws Exception {
		// All three arguments are required; wrong usage exits with status 2.
		if (args.length < 3) {
			System.err.println("usage: ClientCheckerHost CODEBASE-URL APPNAME USERAGENT");
			System.exit(2);
		}
		URL codeBase = new URL(args[0]);
		ClientChecker applet = new ClientChecker();
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			// The code base URL also serves as the document base, since no page hosts the applet.
			public URL getDocumentBase() { return codeBase; }
			public URL getCodeBase() { return codeBase; }
			public String getParameter(String name) {
				// Only appName and userAgent are answered; every other parameter name gives null.
				return name.equals("appName") ? args[1] : name.equals("userAgent") ? args[2] : null;
			}
			// No applet context is supplied, so applet code that asks for one gets null.
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) { }
		});

		Frame frame = new Frame("ClientChecker");
		frame.add(applet);
		frame.setSize(800, 600);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent ev) {
				applet.stop();
				applet.destroy();
				frame.dispose();
				System.exit(0);
			}
		});
		frame.setVisible(true);

		// init and start run after the frame is shown, and validate then lays out whatever
		// components init added to the applet.
		applet.init();
		applet.start();
		frame.validate();
	}
}
