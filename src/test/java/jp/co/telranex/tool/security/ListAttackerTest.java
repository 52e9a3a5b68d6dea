/*
 * Runs the command-line tool that counts sshd failed-password lines in /var/log/secure and its
 * numbered rotations and compares the addresses with /etc/hosts.deny. The test writes those real
 * system paths, so it needs write access there; any existing files are moved to a temporary
 * directory first and moved back in finally. Default output is ALL: lines, -s lists each address
 * with a T or F for presence in hosts.deny and its count, and -d shows host names instead of
 * addresses.
 */
package jp.co.telranex.tool.security;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

public class ListAttackerTest {

	static String fails(String addr, int n) {
		String s = "";
		for (int i = 0; i < n; i++) {
			// Appending i gives each line a distinct second, pid and port; i stays one digit for
			// the counts used here, at most 7.
			s += "Dec 17 03:00:0" + i + " vm sshd[10" + i + "]: Failed password for root from " + addr + " port 5000" + i + " ssh2\n";
		}
		return s;
	}

	static String run(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			ListAttacker.main(args);
		} finally {
			System.setOut(out);
		}
		// Carriage returns are dropped so expected strings can use \n whatever line separator
		// println writes.
		return buf.toString().replace("\r", "");
	}

	static void write(String path, String text) throws Exception {
		Files.write(new File(path).toPath(), text.getBytes());
	}

	@Test
	public void defaultShowAndDescription() throws Exception {
		// the files the tool names: move any that exist aside, put them back afterwards
		String[] paths = { "/etc/hosts.deny", "/var/log/secure", "/var/log/secure.0", "/var/log/secure.1", "/var/log/secure.2",
				"/var/log/secure.3", "/var/log/secure.4", "/var/log/secure.5", "/var/log/secure.6", "/var/log/secure.7", "/var/log/secure.8" };
		File save = Files.createTempDirectory("attacker").toFile();
		for (int i = 0; i < paths.length; i++) {
			if (new File(paths[i]).exists()) {
				Files.move(new File(paths[i]).toPath(), new File(save, "" + i).toPath());
			}
		}
		try {
			// a network prefix is listed as written; user names "port" and "from" do not move the address
			write(paths[0], "# denied\nALL: 127.0.0.1\nALL: 192.0.2.10\nALL: 192.0.2.55 # added by hand\nALL: 192.0.2.\nALL:\n");
			write(paths[1], fails("192.0.2.20", 6) + fails("127.0.0.1", 2)
					+ "Dec 17 03:10:00 vm su: Failed password for root from 192.0.2.40 port 1 x\n"
					+ "Dec 17 03:10:01 vm sshd[2]: Failed password for invalid user port from 192.0.2.21 port 22 ssh2\n"
					+ "Dec 17 03:10:02 vm sshd[3]: Failed password for invalid user from from 192.0.2.21 port 22 ssh2\n"
					+ "Dec 17 03:11:00 vm sshd[1]: Accepted password for bob from 192.0.2.30 port 22 ssh2\n");
			write(paths[5], fails("192.0.2.10", 7) + fails("192.0.2.21", 3));
			assertEquals("ALL: 192.0.2.10\nALL: 192.0.2.20\n", run());
			assertEquals("127.0.0.1\tT\t2\n192.0.2.\tT\t0\n192.0.2.10\tT\t7\n192.0.2.20\tF\t6\n192.0.2.21\tF\t5\n192.0.2.55\tT\t0\n", run("-s"));
			// -d resolves every host: only the loopback address, so nothing leaves this machine
			new File(paths[5]).delete();
			write(paths[0], "ALL: 127.0.0.1\n");
			write(paths[1], fails("127.0.0.1", 3));
			// The expected name comes from the same reverse lookup, so it matches whatever name
			// this machine gives the loopback address.
			assertEquals(InetAddress.getByName("127.0.0.1").getHostName() + "\tT\t3\n", run("-d"));
			// without hosts.deny the failure is reported
			new File(paths[0]).delete();
			PrintStream err = System.err;
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			System.setErr(new PrintStream(buf, true));
			try {
				// Without hosts.deny stdout stays empty and the exception is printed to stderr,
				// captured here.
				assertEquals("", run());
			} finally {
				System.setErr(err);
			}
			assertTrue(buf.toString().contains("java.io.FileNotFoundException: /etc/hosts.deny"));
		} finally {
			for (int i = 0; i < paths.length; i++) {
				// Every listed path is deleted even where no original existed, so nothing the test
				// wrote stays behind.
				new File(paths[i]).delete();
				File f = new File(save, "" + i);
				if (f.exists()) {
					Files.move(f.toPath(), new File(paths[i]).toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
			save.delete();
		}
	}
}
