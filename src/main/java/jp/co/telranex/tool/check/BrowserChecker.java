/*
 * Checks that the browser is Internet Explorer 6.0 or later, using the appName and userAgent that
 * the hosting page passes as applet parameters. check reports one progress step and records the
 * raw values and the parsed browser as info. It adds a formatted error for any other browser, or
 * for an older or unreadable IE version.
 */
package jp.co.telranex.tool.check;

import java.applet.Applet;

public class BrowserChecker extends Checker {

    Applet applet;
    Browser browser;
    String appName;
    String userAgent;

    protected BrowserChecker(Applet applet) {
        this.applet = applet;
    }

    public int getCheckCount() {
        return 1;
    }

    public boolean check() {
        fireProgressNotify(ProgressListener.Type.HOLD, "ブラウザの確認");
        clearError();
        boolean ret = true;

        // ブラウザのパース
        appName = applet.getParameter("appName");
        userAgent = applet.getParameter("userAgent");
        addInfo("navigator.appName=" + appName);
        addInfo("navigator.userAgent=" + userAgent);
        browser = Browser.parse(appName, userAgent);
        addInfo("browser=" + browser);

        // Browser sets this name only when appName is exactly Microsoft Internet Explorer, so
        // every other browser fails here with message 90101.
        if (browser.getName().equals("Microsoft Internet Explorer")) {
            // IEのバージョンチェック
            if (!checkIEVersion(browser)) {
                ret = false;
            }
        }
        else {
            ret = false;
            String msg = Message.formatMessage("90101", browser.getName());
            addError(msg);
        }

        fireProgressNotify(ProgressListener.Type.FORWARD, "ブラウザの確認");
        return ret;
    }

    public Browser getBrowser() {
        return browser;
    }

    /**
     * IEのバージョンチェック(6.0以上)
     */
    boolean checkIEVersion(Browser browser) {
        boolean ret = true;

        if (browser.getVersion() == null) {
            String msg = Message.formatMessage("90102");
            addError(msg);
            return false;
        }

        float ver = 0;
        try {
            // A version that does not parse leaves ver at 0, so it fails the 6.0 test below. For
            // example, "7.0" gives 7.0 and passes, while "5.5" fails with 90103.
            ver = Float.valueOf(browser.getVersion());
        }
        catch (Exception ex) {
            ;
        }

        addInfo("IE version=" + browser.getVersion());
        if (ver < 6.0) {
            String msg = Message.formatMessage("90103", browser.getVersion());
            addError(msg);
            ret = false;
        }

        return ret;
    }
}
