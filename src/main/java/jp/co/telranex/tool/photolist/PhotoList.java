/*
 * Writes an HTML index page into a directory, one table row per entry with a thumbnail or link,
 * the size, the modification time and, optionally, a description. init reads thumb.* system
 * properties, prompting on stdin for the title when it is absent, and configures a single shared
 * Thumb. start then indexes srcdir, and when bRec is true listDir recurses into every
 * subdirectory. indexDir points the Thumb at that directory's thumbnail folder before creating
 * images, so the Thumb's directory and result name always reflect the latest call. mapDesc is
 * filled once from a tab-separated file and supplies the Desc column by case-insensitive name
 * lookup.
 */
package jp.co.telranex.tool.photolist;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Title:        PhotoList<p>
 * Description:  サムネイルを作成してフォトアルバムのような画像リストを作成する。<p>
 * 画像ファイルをthumbnailに変換し、ディレクトリをhtml形式でインデックスする。<p>
 * サブディレクトリをすべて処理して、サブディレクトリなどの相対パスのリンクを作成する。<p>
 */
public class PhotoList {
  String htmlname = "index.html"; // html出力ファイル名.
  String title = null; // ページのタイトル.
  String srcdir = ".";
  String thumbdir = "Thumb"; // サムネイル画像保存ディレクトリ.
  String ext = "png"; // 拡張子.
  int nWidth; // the width of result image
  int nHeight; // the height of result image
  int nOrder = 0; // 並び順(0:名前, 1:更新時刻).

  Thumb thumb; // サムネイル画像作成処理.
  boolean bName = true; // trueのとき名前の列を表示.
  boolean bRec = true; // サブディレクトリを再帰検索.
  String desc = null; // 説明ファイル(名前<TAB>説明).
  HashMap<String, String> mapDesc = new HashMap<String, String>();

  /**
   * コンストラクタ.
   */
  public PhotoList() {
  }

  /**
   * 初期化.
   * @exception Exception 例外
   */
  public void init() throws Exception {
    title = System.getProperty("thumb.title");
    if (title == null) {
      title = readLine("Title");
    }
    String sValue = System.getProperty("thumb.width");
    if (sValue != null) {
      // Integer.valueOf throws NumberFormatException on a non-numeric value, and that propagates
      // out of init to main.
      nWidth = Integer.valueOf(sValue).intValue();
    } else {
      nWidth = 50;
    }
    // Thumb.createThumb scales by width only and takes the output height from the source aspect
    // ratio.
    nHeight = 50;
    sValue = System.getProperty("thumb.order");
    // Any other value keeps the current order.
    if (sValue != null) {
      if (sValue.equals("name")) {
         nOrder = 0;
      } else if (sValue.equals("time")) {
        nOrder = 1;
      }
    }

    sValue = System.getProperty("thumb.html");
    if (sValue != null) {
      htmlname = sValue;
    }

    thumb = new Thumb();
    sValue = System.getProperty("thumb.ext");
    if (sValue != null) {
      ext = sValue;
    }
    // ext is both the thumbnail file suffix and the format name given to ImageIO.write.
    thumb.setExt(ext);

    sValue = System.getProperty("thumb.dir");
    if (sValue != null) {
      thumbdir = sValue;
    }

    thumb.setWidth(nWidth);
    thumb.setHeight(nHeight);

    sValue = System.getProperty("thumb.desc");
    if (sValue != null) {
      desc = sValue;
      // readDesc opens the path in desc, so it must run after that assignment.
      readDesc();
    }

    sValue = System.getProperty("thumb.name");
    if (sValue != null && sValue.equals("false")) {
      bName = false;
    }

    printParam();
  }

  /**
   * 説明ファイルを読み込む。
   * @exception Exception 例外
   */
  private void readDesc() throws Exception {
    BufferedReader br = new BufferedReader(new FileReader(desc));
    while (true) {
      String line = br.readLine();
      if (line == null) {
        break;
      }
      // Example: "a.jpg\tBeach\tx" yields three fields; only the first two are used, stored under
      // key "A.JPG" with value "Beach".
      String[] arr = line.split("\t");

      if (arr.length > 1) { // タブを含まない行は無視
        // A repeated name keeps the description from its last line.
        mapDesc.put(arr[0].toUpperCase(), arr[1]);
      }
    }
    br.close();
  }

  /**
   * パラメータを表示。
   */
  private void printParam() {
    System.out.println("title=" + title);
    System.out.println("width=" + nWidth);
    System.out.println("height=" + nHeight);
    System.out.println("ext=" + ext);
    System.out.println("thumbdir=" + thumbdir);
    System.out.println("desc=" + desc);
    System.out.println("recursive=" + bRec);
  }

  /**
   * 標準入力から文字列を読み取る。
   * @param msg 表示用プロンプト
   * @return 読み込んだ文字列
   * @exception Exception 例外
   */
  public String readLine(String msg) throws Exception {
    System.out.print(msg + ": ");
    // A new reader wraps System.in on each call; init makes at most one prompt.
    BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
    return br.readLine();
  }

  /**
   * サムネイル画像を作成して、html出力.
   */
  public void start() {
    try {
      if (bRec) {
        listDir(srcdir); // 順番に処理.
      } else {
        indexDir(srcdir);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * ディレクトリを順番に処理.
   * @param srcdir ディレクトリ
   * @exception Exception 例外
   */
  protected void listDir(String srcdir) throws Exception {
    indexDir(srcdir);

    File src = new File(srcdir);
    File[] list = src.listFiles();

    for (int i=0; i<list.length; i++) {
      // The thumbnail folder is skipped, so it gets no index page of its own.
      if (list[i].getName().equals(thumbdir)) { // skip
        continue;
      }
      if (list[i].isDirectory()) {
        // Recursion is depth-first, and each subdirectory gets its own index page and thumbnail
        // folder.
        listDir(list[i].getPath());
      }
    }
  }

  /**
   * ディレクトリの処理.
   * @param srcdir ディレクトリ
   * @exception Exception 例外
   */
  protected void indexDir(String srcdir) throws Exception {
    System.out.println("-- create index " + srcdir);
    // Example: srcdir "./trip" with the default thumbdir gives "./trip/Thumb".
    String td = srcdir + File.separator + thumbdir;
    thumb.setDir(td); // サムネイル保存用ディレクトリを設定.
    // mkdirs returns false for an existing folder, and that result is ignored.
    new File(td).mkdirs(); // サムネイル保存用ディレクトリを作成.
    PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(
            srcdir + File.separator + htmlname), "EUC-JP")); // metaの宣言どおりEUC-JPで出力
    out.println("<HTML>");
    out.println("<HEAD>");
    out.println(
            "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=EUC-JP\"/>");
    out.println("<TITLE>" + title + "</TITLE>");
    out.println("</HEAD>");
    out.println("<BODY>");
    out.println("<TABLE BORDER=0 CELLPADDING=5 CELLSPACING=0>");
    out.print("<TR>");
    out.print("<TD></TD>");
    if (bName) {
      out.print("<TD>Name</TD>");
    }
    out.print("<TD>Size</TD><TD>Last</TD>");

    if (desc != null) {
      out.print("<TD>Desc</TD>");
    }
    out.println("</TR>");
    File src = new File(srcdir);
    File[] list = src.listFiles();
    // ソート.
    TreeMap<String, File> mapFile = new TreeMap<String, File>();
    for (int i=0; i<list.length; i++) {
      String k;
      if (nOrder == 1) { // time. 同時刻のファイルが重ならないよう名前を付加.
        // Example: lastModified 1000 and name "b.jpg" give the key "1000b.jpg".
        k = String.valueOf(list[i].lastModified()) + list[i].getName();
      } else {
        k = list[i].getName();
      }
      mapFile.put(k, list[i]);
    }
    Iterator<String> itr = mapFile.keySet().iterator();
    while (itr.hasNext()) {
      String key = itr.next();
      File f = mapFile.get(key);
      System.out.print(f.getPath() + " ... ");
      // The index file written by this method shows up in its own listing, so it is excluded by
      // name here.
      if (f.getName().equals(thumbdir) || f.getName().equals(htmlname)) { // skip
        System.out.println("ignore.");
        continue;
      }
      out.print("<TR><TD>");
      if (f.isDirectory()) {
        // With the Name column shown, a directory's first cell stays empty because the Name cell
        // already links it.
        if (!bName) {
          out.print("<A HREF='" + f.getName() + "'>");
          out.print(f.getName() + "</A>");
        }
      } else {
        System.out.print("thumbnail ");
        boolean bImg = false;
        try {
          // Any exception while reading or writing the thumbnail is discarded, and the entry is
          // then shown as a plain link.
          bImg = thumb.createThumb(f); // サムネイル作成.
        } catch (Exception e) {
        }
        if (bImg) {
          out.print("<A HREF='" + f.getName() + "'>");
          // The path is relative to the page, matching the folder set in setDir for this
          // directory.
          out.print("<IMG BORDER=0 SRC='" + thumbdir + "/" + thumb.getResultName() +
                  "'>");
          out.print("</A>");
        } else {
          // 画像以外はそのまま表示.
          out.print("<A HREF='" + f.getName() + "'>");
          out.print(f.getName() + "</A>");
        }
      }
      out.println("</TD>");
      if (bName) {
        out.println("<TD><A HREF='" + f.getName() + "'>" + f.getName() + "</A></TD>");
      }
      String len = null;
      // ファイルサイズ
      if (f.isDirectory()) {
        System.out.print("diretory ");
        out.println("<TD>&lt;dir&gt;</TD>"); // ディレクトリ
      } else {
        // len stays null for directories, so the console line reads "done. null".
        len = getLengthString(f.length());
        out.println("<TD ALIGN='right'>" + len + "</TD>");
      }
      long lLast = f.lastModified();
      Date dt = new Date(lLast);
      SimpleDateFormat dtf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      out.println("<TD>" + dtf.format(dt) + "</TD>"); // 時間
      String s = null;
      if (desc != null) {
        // The lookup uses only the upper-cased file name, so one description applies to same-named
        // files in every subdirectory.
        s = mapDesc.get(f.getName().toUpperCase());
        if (s == null) {
          s = "---";
        }
        out.println("<TD>" + s + "</TD>");
      }
      out.println("</TR>");
      System.out.println("done. " + len);
    }

    out.println("</TABLE>");
    out.println("</BODY>");
    out.println("</HTML>");
    out.flush();
    out.close();
  }

  /**
   * 文字列にサイズをつける。
   * @param l サイズ
   * @return サイズ文字列
   */
  private String getLengthString(long l) {
    final String unit = "KMGT";
    int u = 0;
    double prev = l;
    double r = l;
    // Example: 1,536,000 bytes gives 1500 after one division and 1.46484375 after two, so u is 2
    // and the result is "1.46M". A value of 999 stays at u 0 and gives "999".
    while (!(r < 1000)) { // 1000未満になるまで1024で割る
      prev = r;
      r = r / 1024;
      u++;
    }
    DecimalFormat df = new DecimalFormat("#,###");
    String ret = null;
    if (u == 0) {
      ret = df.format(r);
    } else {
      // Example: 1000 bytes gives 0.9765625 with u 1, formatted as "0.98K".
      if (r < 10) { // <10のときは小数点以下2桁まで表示。
        df = new DecimalFormat("0.0#");
      }
      ret = df.format(r) + unit.charAt(u - 1);
    }
    return ret;
  }

  public static void main(String[] args) {
    try {
      PhotoList obj = new PhotoList();
      // init must run before start, because indexDir uses the Thumb that init creates.
      obj.init();
      obj.start();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
