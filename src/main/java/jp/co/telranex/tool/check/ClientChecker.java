/*
 * Applet that gathers diagnostics about the client machine and checks its browser, Java runtime
 * and network, showing the report in a read-only text area. init builds the three checkers and a
 * shared progress dialog. start builds the screen and calls update, which runs collection and
 * checks on a background thread and hands the result back to the Swing event thread through
 * Updator. Report text and errors accumulate in the synchronized info and error fields, which the
 * save, mail and error dialogs read afterwards.
 */
package jp.co.telranex.tool.check;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.net.URI;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import jp.co.telranex.util.diag.FileDiagnostics;
import jp.co.telranex.util.diag.MemoryDiagnostics;
import jp.co.telranex.util.diag.SystemDiagnostics;

public class ClientChecker extends Applet {
    private static final long serialVersionUID = 1L;

    /** 親 */
    Frame owner;

    /** スクロール */
    JScrollPane sp;

    /** テキストエリア */
    JTextArea text;

    /** 更新ボタン */
    JButton btnUpdate;

    /** 保存ボタン */
    JButton btnSave;

    /** メール表示ボタン */
    JButton btnSend;

    /** ログ有効チェック */
    JCheckBox chkLog;

    /** ファイルチューザ */
    FileChooser chooser = new FileChooser();

    /** クライアントの情報 */
    String info = "";

    /** エラーメッセージ */
    String error = "";

    /** システム診断 */
    SystemDiagnostics sysDiag = new SystemDiagnostics();

    /** ファイル診断 */
    FileDiagnostics fileDiag = new FileDiagnostics();

    /** メモリ診断 */
    MemoryDiagnostics memoryDiag = new MemoryDiagnostics();

    /** ブラウザのチェック */
    BrowserChecker browserChecker;

    /** Javaのチェック */
    JavaChecker javaChecker;

    /** ネットワークのチェック */
    NetworkChecker netChecker;

    /** 進捗状況 */
    ProgressDialog progress;

    ////////////////////////////////////////////////////////////

    /**
     * クライアントチェッカのエントリポイント
     */
    @Override
    public void init() {
        // ブラウザのチェック
        browserChecker = new BrowserChecker(this);

        // Javaのチェック
        javaChecker = new JavaChecker();

        // ネットワークのチェック
        netChecker = new NetworkChecker(this);

        // チェッカで使用する進捗状況表示ダイアログ
        int count = 1;  // 環境情報取得の分
        // The step total is one for environment collection plus each checker's own count. Browser
        // gives 1 and Java gives 2, each matching the FORWARD notifications those checkers send.
        count += browserChecker.getCheckCount();
        count += javaChecker.getCheckCount();
        count += netChecker.getCheckCount();
        // May be null when the applet has no enclosing Frame, in which case the dialog receives a
        // null owner.
        owner = getOwnerFrame(this);
        progress = new ProgressDialog(owner);
        progress.setCheckCount(count);

        // 進捗状況に通知するリスナ
        browserChecker.addProgressListener(progress);
        javaChecker.addProgressListener(progress);
        netChecker.addProgressListener(progress);
    }

    /**
     * 親フレームを取得
     */
    private Frame getOwnerFrame(Component component) {
        // Walks up the parent chain to the first Frame. If none is found, the loop ends with
        // component null and the cast returns null.
        while (component != null) {
            if (component instanceof Frame) {
                break;
            }
            component = component.getParent();
        }

        return (Frame)component;
    }

    /**
     * Appletの開始
     */
    public void start() {
        // 画面の初期化
        createLayout();

        // 最新の状態に更新
        update();
    }

    /**
     * 画面のレイアウト
     */
    void createLayout() {
        setLayout(new BorderLayout());

        // テキストエリア
        text = new JTextArea();
        text.setEditable(false);
        sp = new JScrollPane(text);
        // Both scroll bars stay visible, and the text area does not wrap lines by default, so long
        // diagnostic lines are reached by horizontal scrolling.
        sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        add(sp, BorderLayout.CENTER);

        // ボタンなど
        JPanel btnPanel = new JPanel();

        btnUpdate = new JButton("最新の状態に更新");
        btnUpdate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                update();
            }
        });
        btnPanel.add(btnUpdate);

        btnSave = new JButton("保存");
        btnSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                save();
            }
        });

        btnPanel.add(Box.createHorizontalStrut(30));
        btnPanel.add(btnSave);

        btnSend = new JButton("メール送信");
        btnSend.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                sendMail();
            }
        });
        btnPanel.add(btnSend);

        chkLog = new JCheckBox("ログ出力");
        chkLog.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                // ログ出力が無効の場合はチェックを外す
                if (chkLog.isSelected() && !checkJavaLog()) {
                    chkLog.setSelected(false);
                }
            }
        });
        btnPanel.add(chkLog);

        add(btnPanel, BorderLayout.SOUTH);
    }

    /**
     * 情報の最新化
     */
    void update() {
        // 進捗状況の表示
        progress.progressNotify(ProgressListener.Type.HOLD, "環境情報取得");
        // The dialog is reset and shown before the worker starts, so the checkers' notifications
        // land on a cleared dialog.
        progress.clear();
        progress.setVisible(true);

        // The buttons are disabled before the worker starts, so neither a second update nor a
        // save of partial text can start. Updator enables them again.
        btnUpdate.setEnabled(false);
        btnSave.setEnabled(false);

        // Checker here is the inner Runnable below, not the checker base class. The slow
        // collection and checks run off the event thread so the screen stays responsive.
        Thread thr = new Thread(new Checker());
        thr.start();
    }

    class Checker implements Runnable {
        public void run() {
            // 環境情報の取得
            loadInfo();

            // 進捗状況
            progress.progressNotify(ProgressListener.Type.FORWARD, "環境情報取得");

            // 環境チェック
            boolean chk = checkEnv();

            // Swing components must be touched only on the event thread, so the result goes to
            // Updator through invokeLater instead of updating the screen here.
            SwingUtilities.invokeLater(new Updator(chk));
        }
    }

    class Updator implements Runnable {
        boolean result;

        Updator(boolean result) {
            this.result = result;
        }

        public void run() {
            text.setText(getInfo());
            text.setCaretPosition(0);
            btnUpdate.setEnabled(true);
            btnSave.setEnabled(true);
            progress.setVisible(false);

            // Only a failed check shows the collected error text in an error dialog. A pass just
            // closes the progress dialog.
            if (!result) {
                String title = Message.getString("title.error");
                JOptionPane.showMessageDialog(ClientChecker.this,
                        getError(),
                        title,
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * 情報をファイルに保存
     */
    void save() {
        // saveFile reports its own failures, so null covers both a cancelled dialog and a write
        // error, and no success message is shown.
        File file = saveFile();
        if (file == null) {
            return;
        }
        String title = Message.getString("title.info");
        String msg = Message.getString("90001");
        JOptionPane.showMessageDialog(this, msg, title, JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * <p> 通常のJFileChooserに加えて、上書く時の確認ダイアログを表示。
     */
    class FileChooser extends JFileChooser {
        private static final long serialVersionUID = 1L;
        /** 作業ディレクトリ */
        File curDir = null;

        /** コンストラクタ */
        FileChooser() {
            FileNameExtensionFilter filter = 
                new FileNameExtensionFilter("Text file", "txt");
            setFileFilter(filter);
            if (curDir != null) {
                setCurrentDirectory(curDir);
            }
        }

        /**
         * 拡張子".txt"を補完し、既存ファイルの場合は上書きを確認する。
         */
        public void approveSelection() {
            File sel = getSelectedFile();
            File dir = sel.getParentFile();
            curDir = dir;
            String name = sel.getName();
            // A name typed as report becomes report.txt, and report.txt stays unchanged. The test
            // is case-sensitive, so REPORT.TXT becomes REPORT.TXT.txt.
            if (!name.endsWith(".txt")) {
                name = name + ".txt";
            }
            File file = new File(dir, name);

            setSelectedFile(file);
            // The overwrite prompt checks the name with .txt added, since that is the file that
            // will be written.
            if (file.exists()) {
                String title = Message.getString("title.confirm");
                String msg = Message.getString("90002");
                int ret = JOptionPane.showConfirmDialog(ClientChecker.this,
                    msg,
                    title,
                    JOptionPane.YES_NO_OPTION);
                // 確認はいいえの場合直接リターン
                if (ret != JOptionPane.YES_OPTION) {
                    // Returning without calling super.approveSelection keeps the chooser open so
                    // another name can be picked.
                    return;
                }
            }
            super.approveSelection();
        }
    }

    /**
     * Fourteen-digit timestamp running from year down to seconds, used in the default file name.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

    File saveFile() {
        // The suggested name is check_ followed by that timestamp and .txt, and it can still be
        // changed in the dialog.
        String filename = "check_" + sdf.format(new Date()) + ".txt";
        chooser.setSelectedFile(new File(filename));
        int ret = chooser.showSaveDialog(this);
        if (ret != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        File file = chooser.getSelectedFile();
        try {
            // Writes the text area contents, not the info field, in the platform default encoding.
            // Try-with-resources closes the writer on both success and failure.
            try (FileWriter out = new FileWriter(file)) {
                out.write(text.getText());
                out.flush();
            }
        }
        catch (Exception ex) {
            // Any write failure is shown as message 90003 filled with the exception message, and
            // null tells save not to report success.
            String title = Message.getString("title.error");
            String msg = Message.formatMessage("90003", ex.getMessage());
            JOptionPane.showMessageDialog(this,
                msg,
                title,
                JOptionPane.ERROR_MESSAGE);
            return null;
        }
        // ファイルの保存成功
        return file;
    }

    /**
     * メール送信
     */
    void sendMail() {
        String uri = "mailto:?to=support@mail.example&";
        try {
            Desktop desktop = Desktop.getDesktop();
            // The body is the info field URL-encoded as Shift_JIS. An encoding error, a missing
            // Desktop or an unsupported mail action all end in the catch, which shows message
            // 90004.
            uri += "body=" + URLEncoder.encode(info, "Shift_JIS");
            desktop.mail(new URI(uri));
        }
        catch (Exception ex) {
            String title = Message.getString("title.error");
            String msg = Message.getString("90004");
            JOptionPane.showMessageDialog(this,
                msg,
                title,
                JOptionPane.ERROR_MESSAGE);
        }
    }

    ///////////////////////////////////////////////////////////////

    public synchronized void setInfo(String info) {
        // The info and error accessors are synchronized because the worker thread appends while
        // the event thread later reads. The lock also makes the read-then-append in the add
        // methods atomic.
        this.info = info;
    }

    public synchronized void addInfo(String info) {
        // Appends verbatim with no separator, so callers supply their own newlines.
        this.info = this.info + info;
    }

    public synchronized String getInfo() {
        return info;
    }

    public synchronized void setError(String error) {
        this.error = error;
    }

    public synchronized void addError(String error) {
        this.error = this.error + error;
    }

    public synchronized String getError() {
        return this.error;
    }

    ///////////////////////////////////////////////////////////////

    /**
     * 情報の読み込み
     */
    void loadInfo() {
        // クラスローダの表示
        setInfo("ClassLoader=" + getClass().getClassLoader() + "\n");

        // メッセージの取得
        List<String> list = new ArrayList<String>();

        // システムプロパティの表示
        list.addAll(sysDiag.getSystemProperties());

        // メモリ情報の表示
        list.addAll(memoryDiag.getMemoryInfo());

        // グラフィックデバイスの表示
        list.addAll(sysDiag.getGraphicsEnvironment());

        // ファイルシステムの表示
        list.add("=== filesystems ===");
        // Only the file system holding the Java installation is described, located through the
        // java.home system property.
        File javadir = new File(System.getProperty("java.home"));
        list.add(fileDiag.getFilesystem(javadir));

        // メッセージの一括保持
        for (String msg : list) {
            // Each collected line gets its own newline as it is added after the class loader line.
            addInfo(msg + "\n");
        }
    }

    /**
     * 接続環境のチェック
     *   Webブラウザ
     *   Javaランタイム環境
     *   ネットワーク
     */
    boolean checkEnv() {
        // All three checks run even after one fails, so the report and error text cover every
        // area, and the result is false if any check failed. Errors are reset first so a repeated
        // update keeps no earlier failures, while info continues the report started by loadInfo.
        boolean ret = true;

        // エラーの初期化
        setError("");

        addInfo("=== check environment ===\n");

        boolean res;

        // ブラウザのチェック
        res = browserChecker.check();
        // Each checker's info, error and description are copied into this applet's report after
        // its check finishes.
        addInfo(browserChecker.getInfo());
        if (!res) {
            ret = false;
        }
        addError(browserChecker.getError());
        addInfo(browserChecker.getDescription());

        // Javaのチェック
        if (!javaChecker.check()) {
            ret = false;
        }
        // The Java checker adds only errors, no info lines and no description.
        addError(javaChecker.getError());
        addInfo(javaChecker.getDescription());

        // ネットワークのチェック
        addInfo("=== check network ===\n");
        res = netChecker.check();
        addInfo(netChecker.getInfo());
        if (!res) {
            ret = false;
        }
        addError(netChecker.getError());
        addInfo(netChecker.getDescription());

        return ret;
    }

    /**
     * Javaのログ出力があるかチェックする。
     */
    boolean checkJavaLog() {
        boolean ret = true;

        // Logging counts as enabled only when deployment.trace is exactly the string true. Null or
        // any other value shows message 90005 and returns false.
        String trace = System.getProperty("deployment.trace");
        if (trace == null || !trace.equals("true")) {
            ret = false;
            String title = Message.getString("title.error");
            String msg = Message.getString("90005");
            JOptionPane.showMessageDialog(this,
                msg,
                title,
                JOptionPane.ERROR_MESSAGE);
        }

        return ret;
    }
}
