package jp.co.telranex.tool.photolist;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Title: Thumb<p>
 * Description: 画像のサムネイルを作成する。<p>
 * ImageIOを使う。<p>.
 */
public class Thumb {
  /**
   * 拡張子.
   */
  String ext;
  /**
   * サムネイル画像保存ディレクトリ.
   */
  String dir;
  /**
   * オリジナルファイル.
   */
  File src;
  /**
   * width.
   */
  int width;
  /**
   * height.
   */
  int height;
  /**
   * 結果ファイル.
   */
  File result;
  /**
   * 名前.
   */
  String name;

  /**
   * コンストラクタ.
   */
  public Thumb() {
  }

  /**
   * 拡張子を設定.
   * @param ext 拡張子
   */
  public void setExt(String ext) {
    this.ext = ext;
  }

  /**
   * サムネイル画像保存ディレクトリを設定.
   * @param dir サムネイル画像保存ディレクトリ
   */
  public void setDir(String dir) {
    this.dir = dir;
  }

  /**
   * 元ファイルを設定.
   * @param src 元ファイル
   */
  public void setSource(File src) {
    this.src = src;
  }

  /**
   * 幅を設定.
   * @param width the width of the result
   */
  public void setWidth(int width) {
    this.width = width;
  }

  /**
   * 高さを設定.
   * @param height the height of the result
   */
  public void setHeight(int height) {
    this.height = height;
  }

  /**
   * result fileを取得.
   * @return result
   */
  public File getResult() {
    return result;
  }

  /**
   * result nameを取得.
   * @return result
   */
  public String getResultName() {
    return name;
  }

  /**
   * create thumbnail.
   * @param file target file
   * @return 画像として読み込めたか否か
   * @exception Exception 例外
   */
  public boolean createThumb(File file) throws Exception {
    src = file;
    return createThumb();
  }

  /**
   * create thumbnail.
   * @return 画像として読み込めたか否か
   * @exception Exception 例外
   */
  public boolean createThumb() throws Exception {
    BufferedImage bi = ImageIO.read(src);
    // ImageIO.read returns null when no reader recognizes the file; that is the "not an image"
    // result.
    if (bi == null) {
      return false;
    }

    // Only the width sets the scale, so the aspect ratio is kept, e.g. width 50 and a 400x300
    // source gives 0.125 and a 50x37 thumbnail.
    double dDiv = width / (double)bi.getWidth();
    BufferedImage buf = new BufferedImage(width,
            (int)(bi.getHeight() * dDiv),
            BufferedImage.TYPE_INT_RGB);
    Graphics2D gr = buf.createGraphics();
    AffineTransform at = new AffineTransform();
    at.setToScale(dDiv, dDiv);
    gr.drawImage(bi, at, null);

    name = src.getName();
    int nIdx;
    // "> 0" keeps a leading-dot name such as ".hidden" whole; "a.b.jpg" becomes "a.b" plus the new
    // extension.
    if ((nIdx = name.lastIndexOf(".")) > 0) {
      name = name.substring(0, nIdx);
    }
    name += "." + ext; // 拡張子

    // Sources that differ only in extension, e.g. a.jpg and a.gif, map to the same thumbnail file,
    // and the later one overwrites it.
    result = new File(dir + "/" + name); // サムネイル作成
    // ext is also passed as the ImageIO format name, so it must be one that ImageIO can write.
    ImageIO.write(buf, ext, result);
    return true;
  }

  /**
   * メイン.
   * @param args 起動時の引数
   */
  public static void main(String[] args) {
    try {
      Thumb obj = new Thumb();
      obj.setDir("Thumb");
      new File("Thumb").mkdirs(); // サムネイル保存用ディレクトリを作成.
      obj.setExt("png");
      obj.setWidth(100);
      for (int i = 0; i < args.length; i++) {
        System.out.print(args[i] + " ... ");
        boolean bImg = obj.createThumb(new File(args[i]));
        System.out.println(bImg ? obj.getResult() : "ignore.");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
