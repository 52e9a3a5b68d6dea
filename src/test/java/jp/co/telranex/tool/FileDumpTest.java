package jp.co.telranex.tool;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

public class FileDumpTest {

	@Test
	public void dumpsEachFileNamed() throws Exception {
		File f = File.createTempFile("dump", ".bin");
		f.deleteOnExit();
		Files.write(f.toPath(), "Hello, world!\n\u0001ABCD".getBytes("ISO-8859-1"));
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			FileDump.main(new String[] { f.getPath(), f.getPath() });
		} finally {
			System.setOut(out);
		}
		String[] lines = buf.toString().split("\\R");
		assertEquals("00000000  48 65 6C 6C 6F 2C 20 77 6F 72 6C 64 21 0A 01 41  Hello, world!..A", lines[0]);
		assertEquals("00000010  42 43 44" + " ".repeat(39) + "  BCD", lines[1]);
		assertEquals(lines[0], lines[3]);
	}
}
