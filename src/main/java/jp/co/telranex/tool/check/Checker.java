/*
 * Base for checks that report progress to ProgressListener objects and collect text in three
 * buffers, info, error and description, each appended line ending in a newline. Subclasses supply
 * the number of progress steps and the check itself. All buffer and listener accessors are
 * synchronized on the instance, so lines added by a check thread are read whole by other threads.
 */
package jp.co.telranex.tool.check;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * チェッカの基底クラス。
 * 情報、エラー、詳細は行単位で追加するテキスト（各行は改行で終わる）。
 */
public abstract class Checker {

    /** 進捗リスナ */
    List<ProgressListener> listeners = new ArrayList<ProgressListener>();

    /** 情報 */
    StringBuilder info = new StringBuilder();

    /** エラー */
    StringBuilder error = new StringBuilder();

    /** 詳細 */
    StringBuilder description = new StringBuilder();

    /**
     * 進捗の段階数
     */
    public abstract int getCheckCount();

    /**
     * チェック実行
     */
    public abstract boolean check();

    public synchronized void addProgressListener(ProgressListener listener) {
        listeners.add(listener);
    }

    /**
     * 全リスナへの進捗通知
     */
    public void fireProgressNotify(ProgressListener.Type type, String message) {
        List<ProgressListener> list;
        synchronized (this) {
            // Listeners are copied under the lock and called outside it, so a listener may call
            // back into synchronized methods; a listener added during a notification is first
            // called on the next one.
            list = new ArrayList<ProgressListener>(listeners);
        }
        for (ProgressListener listener : list) {
            listener.progressNotify(type, message);
        }
    }

    public synchronized void clearError() {
        error.setLength(0);
    }

    public synchronized void setError(String msg) {
        // Replaces all earlier error lines with this one message.
        clearError();
        addError(msg);
    }

    public synchronized void addError(String msg) {
        error.append(msg).append('\n');
    }

    public synchronized String getError() {
        return error.toString();
    }

    public synchronized void addInfo(String msg) {
        info.append(msg).append('\n');
    }

    public synchronized String getInfo() {
        return info.toString();
    }

    public synchronized void addDescription(String msg) {
        description.append(msg).append('\n');
    }

    /**
     * 例外のメッセージとスタックトレースを詳細に追加
     */
    public synchronized void addDescription(Exception ex) {
        StringWriter sw = new StringWriter();
        ex.printStackTrace(new PrintWriter(sw));
        // The stack trace text already ends with a line separator, so no newline is appended.
        description.append(sw);
    }

    public synchronized String getDescription() {
        return description.toString();
    }
}
