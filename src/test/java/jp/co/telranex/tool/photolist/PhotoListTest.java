/*
 * Builds temporary directories of images, other files and a subdirectory, runs PhotoList the way
 * its main does, and inspects the EUC-JP index.html and Thumb images it writes. The title and sort
 * order come from the system properties thumb.title and thumb.order; with no title property the
 * title is read from standard input instead. clear removes both properties and restores stdin
 * after each test so one test's settings never reach the next.
 */
package jp.co.telranex.tool.photolist;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;

public class PhotoListTest {
  /**
   * Kept so clear can put back the real stdin after a test swaps it.
   */
  InputStream in = System.in;

  @After
  public void clear() {
    System.clearProperty("thumb.title");
    System.clearProperty("thumb.order");
    System.setIn(in);
  }

  // mainと同じくinit、startを呼び、index.htmlを返す
  String run(File dir) throws Exception {
    PhotoList obj = new PhotoList();
    obj.init();
    // srcdir is set between init and start so start works on the temporary directory.
    obj.srcdir = dir.getPath();
    obj.start();
    return new String(Files.readAllBytes(new File(dir, "index.html").toPath()), Charset.forName("EUC-JP"));
  }

  @Test
  public void testAlbum() throws Exception {
    File dir = Files.createTempDirectory("w9-album").toFile();
    ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "a.png"));
    ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "jpg", new File(dir, "b.jpg"));
    Files.write(new File(dir, "c.txt").toPath(), "not an image".getBytes());
    new File(dir, "sub").mkdir();
    System.setProperty("thumb.title", "写真");
    String html = run(dir);
    assertTrue(html.contains("<TITLE>写真</TITLE>"));
    assertTrue(html.contains("<A HREF='a.png'><IMG BORDER=0 SRC='Thumb/a.png'></A>"));
    // b.jpg's thumbnail is expected as b.png, so thumbnails take the base name with a png
    // extension whatever the source format.
    assertTrue(html.contains("<A HREF='b.jpg'><IMG BORDER=0 SRC='Thumb/b.png'></A>"));
    assertTrue(html.contains("<TR><TD><A HREF='c.txt'>c.txt</A></TD>"));
    assertTrue(html.contains("<A HREF='sub'>sub</A>"));
    // 400x300 scaled to width 50 gives 300*50/400 = 37.5, and 37 is expected, so the height is
    // truncated rather than rounded.
    BufferedImage img = ImageIO.read(new File(dir, "Thumb/a.png"));
    assertEquals(50, img.getWidth());
    assertEquals(37, img.getHeight());
    // c.txt is not an image and gets no thumbnail, while sub gets its own index.html, so
    // subdirectories are listed and processed too.
    assertFalse(new File(dir, "Thumb/c.png").exists());
    assertTrue(new File(dir, "sub/index.html").exists());
  }

  @Test
  public void testSizeTimeOrderAndAskedTitle() throws Exception {
    File dir = Files.createTempDirectory("w9-size").toFile();
    String[] names = {"c.bin", "b.bin", "a.bin"};
    long[] sizes = {999, 1000, 1500000};
    for (int i = 0; i < 3; i++) {
      RandomAccessFile f = new RandomAccessFile(new File(dir, names[i]), "rw");
      f.setLength(sizes[i]);
      f.close();
      // Modification times go up a minute at a time in the order c, b, a, the reverse of name
      // order, so time order is distinguishable from name order.
      new File(dir, names[i]).setLastModified(1600000000000L + i * 60000);
    }
    System.setProperty("thumb.order", "time");
    System.setIn(new ByteArrayInputStream("Asked\n".getBytes()));
    String html = run(dir);
    // 999 bytes prints as is while 1000 already switches to K; 1000/1024 = 0.977 shows as 0.98K
    // and 1500000/1048576 = 1.43 as 1.43M.
    assertTrue(html.contains("<TITLE>Asked</TITLE>"));
    // 古い順に並び、サイズは999, 0.98K, 1.43M
    assertTrue(html.matches("(?s).*>c\\.bin<.*>999<.*>b\\.bin<.*>0.98K<.*>a\\.bin<.*>1.43M<.*"));
  }
}
