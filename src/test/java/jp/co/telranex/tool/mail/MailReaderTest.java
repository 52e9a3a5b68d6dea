/*
 * Writes a three-part multipart message to a temporary file, runs MailReader with printing on
 * while System.out is captured, then checks both the files saved for the two attachments and the
 * printed header, body and filename lines.
 */
package jp.co.telranex.tool.mail;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

public class MailReaderTest {
  @Test
  public void testMultipart() throws Exception {
    File mail = File.createTempFile("w9-mail", ".eml");
    // The named attachment's filename carries a directory, yet w9-named.bin is expected in the
    // working directory, so only the last path element is used; the part with no filename is
    // expected as attached.0.
    Files.write(mail.toPath(), ("Subject: Photos\nMIME-Version: 1.0\n"
        + "Content-Type: multipart/mixed; boundary=\"B\"\n\n"
        + "--B\nContent-Type: text/plain\n\nHello body\n"
        + "--B\nContent-Type: application/octet-stream\n"
        + "Content-Disposition: attachment; filename=\"dir/w9-named.bin\"\n\nnamed\n"
        + "--B\nContent-Type: application/octet-stream\n\nunnamed\n--B--\n").getBytes());
    // 添付ファイルはカレントディレクトリに保存されるので、後で消す
    File named = new File("w9-named.bin");
    File unnamed = new File("attached.0");
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    // Autoflush is on so every println reaches the buffer before it is read after the finally
    // block.
    System.setOut(new PrintStream(buf, true));
    try {
      MailReader rd = new MailReader(mail.getPath());
      rd.bPrint = true;
      rd.print();
      assertEquals("named", new String(Files.readAllBytes(named.toPath())));
      assertEquals("unnamed", new String(Files.readAllBytes(unnamed.toPath())));
    } finally {
      // Restoring stdout and deleting the saved files in finally means a failed assertion leaves
      // neither a redirected stdout nor stray files in the working directory.
      System.setOut(out);
      named.delete();
      unnamed.delete();
    }
    String s = buf.toString();
    assertTrue(s.contains("Subject:Photos"));
    assertTrue(s.contains("ContentType:multipart/mixed"));
    assertTrue(s.contains("Hello body"));
    assertTrue(s.contains("Filename:w9-named.bin"));
    assertTrue(s.contains("Filename:attached.0"));
  }
}
