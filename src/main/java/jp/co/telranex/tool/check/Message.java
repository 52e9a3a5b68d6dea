/*
 * Looks up message texts by ID in the msg resource bundle, which is loaded lazily on first use and
 * shared through static fields. getString returns a definition as written, while formatMessage
 * fills its placeholders with MessageFormat. Each call builds a fresh Message holding the raw
 * format and the resulting text.
 */
package jp.co.telranex.tool.check;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * エラーメッセージ定義クラス
 */
public class Message {
    public enum Level {
        ERR("E"),  // Error
        WARN("W"),  // Warning
        INFO("I")   // Information
    ;

        /** エントリコード */
        String code;

        /**　コンストラクタ　*/
        Level(String code) { this.code = code; }

        /** getterメソッド */
        public String getCode() { return code; }

        /** コードからレベルを取得 */
        static Level codeOf(String code) {
            // Returns null for a null code or for one matching none of E, W and I. Matching is
            // case-sensitive.
            if (code == null) {
                return null;
            }
            for (Level level: values()) {
                if (level.getCode().equals(code)) {
                    return level;
                }
            }
            return null;
        }
    }

    /**
     * Both statics are shared by all instances. load sets them, and later lookups reuse the same
     * bundle.
     */
    static boolean initialized = false;
    static ResourceBundle prop;

    String msgId;
    Level level;
    String title;
    String format;     // フォーマット(未置換文字列)
    String message;    // (置換済)メッセージ文字列

    /** メッセージクラスのコンストラクタ */
    private Message(String msgId) {
        if(!initialized) {
            load();
        }

        this.msgId = msgId;
    }

    /**
     * 定義ファイルからメッセージの読込みを行う
     */
    private static void load() {
        // 定義ファイルの読み込み
        prop = ResourceBundle.getBundle("msg");
        // getBundle throws MissingResourceException when no msg bundle is found, and in that case
        // initialized stays false.
        initialized = true;
    }

    /**
     * メッセージの取得
     */
    public static Message getMessage(String msgId) {
        if (!initialized) {
            load();
        }
        return getMessage(msgId, prop);
    }

    /**
     * メッセージの取得
     */
    public static Message getMessage(String msgId, ResourceBundle prop) {
        Message msg = new Message(msgId);
        String def;
        try {
            def = prop.getString(msgId);
        }
        catch (MissingResourceException mre) {
            def = null;
        }
        // A missing key becomes a null result rather than an exception, so an unknown ID yields
        // null from getMessage.
        if (def == null) {
            return null;
        }

        // フォーマット文字列を保持しておく
        msg.format = def;
        // format文字列は特に加工しない

        msg.message = def;

        return msg;
    }

    /**
     * 指定したメッセージIDに対応した文字列を返す。
     */
    public static String getString(String msgId) {
        Message msg = getMessage(msgId);
        // Returns the definition unformatted, so placeholders such as {0} stay in the text.
        return msg.toString();
    }

    /**
     * 指定したメッセージIDとパラメータにあわせて、
     * メッセージを生成する。
     */
    public static String formatMessage(String msgId, Object ... params) {
        Message msg = getMessage(msgId);
        // MessageFormat treats single quotes in the definition as quoting. A definition "Version
        // {0} is too old" with 5.5 yields "Version 5.5 is too old".
        msg.message = msg.format(params);
        return msg.message;
    }

    /**
     * 保持しているフォーマットとパラメータにあわせて、
     * メッセージを生成する。
     */
    public String format(Object ... params) {
        message = MessageFormat.format(format, params);
        return message;
    }

    /** メッセージIDの取得 */
    public String getMessageId() {
        return msgId;
    }

    /** メッセージフォーマット */
    public String getFormat() {
        return format;
    }

    /**
     * メッセージを置換した際のメッセージを取得する
     */
    public String getMessage() {
        return message;
    }

    /**
     * フォーマット(未置換文字列)を取得する
     */
    public String toString() {
        return format;
    }
}
