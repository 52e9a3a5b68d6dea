/*
 * Runs Thumb.main on one JPEG and one text file with stdout captured, and checks that only the
 * image gets a png thumbnail in the working directory's Thumb folder and that the text file is
 * reported as ignored.
 */
package jp.co.telranex.tool.photolist;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ThumbTest {
  @Test
  public void testMain() throws Exception {
    File dir = Files.createTempDirectory("w9-thumb").toFile();
    File img = new File(dir, "a.jpg");
    File txt = new File(dir, "b.txt");
    ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", img);
    Files.write(txt.toPath(), "not an image".getBytes());
    // サムネイルはカレントディレクトリの Thumb に作られるので、後で消す
    File thumb = new File("Thumb");
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf, true));
    try {
      Thumb.main(new String[] { img.getPath(), txt.getPath() });
      BufferedImage bi = ImageIO.read(new File(thumb, "a.png"));
      // 400x300 becomes 100x75, so Thumb.main scales to width 100 and keeps the aspect ratio.
      assertEquals(100, bi.getWidth());
      assertEquals(75, bi.getHeight());
      assertFalse(new File(thumb, "b.png").exists());
    } finally {
      System.setOut(out);
      // Files inside Thumb and dir are listed before their directories because File.delete removes
      // only empty directories.
      for (File f : new File[] { new File(thumb, "a.png"), new File(thumb, "b.png"), thumb, img, txt, dir }) {
        f.delete();
      }
    }
    assertTrue(buf.toString().contains(txt.getPath() + " ... ignore."));
  }
}
