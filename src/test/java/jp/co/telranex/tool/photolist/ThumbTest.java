package jp.co.telranex.tool.photolist;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ThumbTest {
  @Test
  public void testThumb() throws Exception {
    File dir = Files.createTempDirectory("w9-thumb").toFile();
    File img = new File(dir, "a.jpg");
    File txt = new File(dir, "b.txt");
    ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", img);
    Files.write(txt.toPath(), "not an image".getBytes());
    // mainと同じ設定で、保存先だけ一時フォルダ
    Thumb obj = new Thumb();
    obj.setDir(dir + "/Thumb");
    new File(dir, "Thumb").mkdirs();
    obj.setExt("png");
    obj.setWidth(100);
    assertTrue(obj.createThumb(img));
    assertEquals(new File(dir, "Thumb/a.png"), obj.getResult());
    BufferedImage bi = ImageIO.read(obj.getResult());
    assertEquals(100, bi.getWidth());
    assertEquals(75, bi.getHeight());
    assertFalse(obj.createThumb(txt));
    assertFalse(new File(dir, "Thumb/b.png").exists());
  }
}
