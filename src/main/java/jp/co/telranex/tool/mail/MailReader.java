/*
 * Parses one MIME mail from a file or stream with JavaMail, prints its subject and content type,
 * and for a multipart message walks the top-level body parts. Non-text parts are written as files
 * in the current directory, and text is printed only when bPrint is true. main builds one reader
 * per argument, sets bPrint from the mail.print system property, then calls print. nPart lives on
 * the reader, so unnamed parts within one message get increasing numbers.
 */
package jp.co.telranex.tool.mail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;

import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

/**
 * Title:        MailReader<p>
 * Description:  JavaMailを使ってMIMEのメールファイルを読み込むサンプル。<p>
 * 本体部分とテキストの場合は、プロパティで-Dmail.print=trueを指定すれば内容をダンプします。<p>
 * 添付ファイルはファイル名が不明な場合は、attached.*で保存される。 <p>
 * *には添付ファイルの番号が保存される。 <p>.
 */
public class MailReader {

  /**
   * セッション.
   */
  Session session;

  /**
   * MimeMessage.
   */
  MimeMessage msg;

  /**
   * プリントか否か.
   */
  boolean bPrint = false;

  /**
   * 番号.
   */
  int nPart = 0;

  /**
   * コンストラクタ.
   * @param sFile 入力ファイル
   * @exception Exception 例外
   */
  public MailReader(String sFile) throws Exception {
    // Opening the path can throw FileNotFoundException before any session is set up.
    this(new FileInputStream(sFile));
  }

  /**
   * コンストラクタ.
   * @param is 入力ストリーム
   * @exception Exception 例外
   */
  public MailReader(InputStream is) throws Exception {
    // System.getProperties returns the JVM's live property set, so the put below changes global
    // system properties rather than a copy.
    Properties props = System.getProperties();

    props.put("mail.smtp.host", "smtp.mailhost.example");
    // getDefaultInstance returns a JVM-wide shared session; the properties given only take effect
    // when that session is first created.
    session = Session.getDefaultInstance(props, null);
    session.setDebug(false);

    // The MimeMessage constructor parses the headers and body from the stream, so the stream can
    // be closed once this returns.
    msg = new MimeMessage(session, is);
  }

  /**
   * ヘッダ、テキストのダンプ。
   */
  public void print() throws Exception {
    System.out.println("Subject:" + msg.getSubject());
    String sType = msg.getContentType();
    System.out.println("ContentType:" + sType);

    Object obj = msg.getContent();

    // printの設定に従って表示
    if (sType.startsWith("text")) { // テキストの場合
      if (bPrint) {
        System.out.println(obj);
      }
    } else if (sType.startsWith("multipart")) { // マルチパートの場合
      // For a multipart content type getContent returns a Multipart, which this cast relies on.
      Multipart mp = (Multipart)obj;
      // Only top-level parts are visited; a nested multipart part is not text, so printBody saves
      // it as a file.
      for (int i=0; i<mp.getCount(); i++) {
        MimeBodyPart bp = (MimeBodyPart)mp.getBodyPart(i);
        printBody(bp); // 各Bodyを表示
      }
    } else {
      System.out.println(obj);
    }
  }

  /**
   * Bodyを表示。
   * @param bp MimeBodyPart
   */
  public void printBody(MimeBodyPart bp) throws Exception {
    String sType = bp.getContentType();
    System.out.println("Type:" + sType);

    if (!sType.startsWith("text")) { // テキストでない場合=添付ファイルの処理
      String sFile = bp.getFileName();
      if (sFile == null) {
        // Example: the first unnamed part becomes attached.0 and the next attached.1; named parts
        // do not advance the counter.
        sFile = "attached." + nPart++;
      }
      // decodeText turns an RFC 2047 encoded-word file name into readable text, and plain names
      // pass through.
      sFile = MimeUtility.decodeText(sFile);
      // ディレクトリ部分を除き、カレントディレクトリにのみ保存する
      sFile = new File(sFile).getName();
      System.out.println("Filename:" + sFile);
      FileOutputStream os = new FileOutputStream(sFile); // 保存
      InputStream is = bp.getInputStream();
      byte[] buf = new byte[10*1024];
      int nRet;
      // read returns -1 only at end of stream; data is copied in chunks of up to 10 KB.
      while ((nRet = is.read(buf, 0, buf.length)) >= 0) {
        os.write(buf, 0, nRet);
      }
      is.close();
      os.flush();
      os.close();
    } else { // テキストの場合
      if (bPrint) { // -Dmail.print=trueを付けた時のみ表示
        System.out.println(bp.getContent());
      }
    }
  }

  /**
   * メイン.
   * @param args 起動時の引数
   */
  public static void main(String[] args) {
    boolean bPrint = false;
    try {
      String sVal = System.getProperty("mail.print");
      if (sVal != null && sVal.equals("true")) {
        bPrint = true;
      }
      for (int i=0; i<args.length; i++) { // 引数分のファイルを処理
        FileInputStream is = new FileInputStream(args[i]);
        MailReader rd = new MailReader(is);
        is.close(); // 読込みはコンストラクタで済んでいる
        rd.bPrint = bPrint;
        rd.print();
      }
    } catch (Exception e) {
      // An exception on any file ends the loop, so later arguments are not processed.
      e.printStackTrace();
    }
  }
}
