/*
 * Checks the running Java version and the plug-in mode, reporting two progress steps and
 * collecting failures as formatted error messages. check runs both tests even when the first
 * fails, so errors from each are recorded. It returns false if either test fails.
 */
package jp.co.telranex.tool.check;

/**
 * Javaチェッカ
 */
public class JavaChecker extends Checker {

    /** バージョン */
    String version;

    /** メジャーバージョン */
    String major_ver;

    /** マイナーバージョン */
    String minor_ver;

    public int getCheckCount() {
        return 2;
    }

    public boolean check() {
        fireProgressNotify(ProgressListener.Type.HOLD, "Javaの確認");
        clearError();

        boolean ret = true;

        // バージョンチェック
        if (!checkVersion()) {
            ret = false;
        }

        // 起動パラメータチェック
        fireProgressNotify(ProgressListener.Type.FORWARD, "Javaの確認");
        if (!checkEnv()) {
            ret = false;
        }
        // This second FORWARD completes the two steps that getCheckCount declares.
        fireProgressNotify(ProgressListener.Type.FORWARD, "Javaの確認");
        return ret;
    }

    /**
     * Javaバージョンチェック
     */
    boolean checkVersion() {
        version = System.getProperty("java.version");
        // バージョンチェック
        return checkVersion(version);
    }

    /**
     * Javaバージョンのチェック
     */
    boolean checkVersion(String version) {
        int minor = -1;

        // マイナーバージョンの分離
        String[] arr = version.split("_");
        // The fields are reset on every call, so a version without an underscore leaves minor_ver
        // null.
        major_ver = null;
        minor_ver = null;
        if (arr.length == 1) {
            // メジャーバージョンだけ
            major_ver = arr[0];
        }
        else {
            // マイナーバージョンもあり
            major_ver = arr[0];
            minor_ver = arr[1];
            try {
                // A minor part that is not a plain integer leaves minor at -1, which fails the
                // tests below.
                minor = Integer.valueOf(minor_ver);
            }
            catch (Exception ex) {
                ;
            }
        }

        // Java1.6
        if (major_ver.equals("1.6.0")) {
            // For 1.6.0, a bare "1.6.0" or "1.6.0_07" fails with 90201, "1.6.0_20" fails with
            // 90203, and "1.6.0_35" or later passes.
            if (minor < 10) {
                String msg = Message.formatMessage("90201", version);
                addError(msg);
                return false;
            }

            // 最新バージョンは35以上とする
            if (minor < 35) {
                String msg = Message.formatMessage("90203", version);
                addError(msg);
                return false;
            }
        }

        // Java1.7
        if (major_ver.equals("1.7.0")) {
            // 最新バージョンは7以上とする
            if (minor < 7) {
                // For 1.7.0, "1.7.0_05" parses to 5 and fails here with 90203, while "1.7.0_07"
                // passes.
                String msg = Message.formatMessage("90203", version);
                addError(msg);
                return false;
            }
        }

        // Any major version other than 1.6.0 and 1.7.0 passes without further tests.
        return true;
    }

    boolean checkEnv() {
        boolean ret = true;

        // プラグイン種別
        String mode = System.getProperty("deployment.jpi.mode.new");
        // Passes only when deployment.jpi.mode.new is exactly true. An absent property fails with
        // message 90202.
        if (mode == null || !mode.equals("true")) {
            ret = false;
            String msg = Message.getString("90202");
            addError(msg);
        }

        return ret;
    }
}
