/*
 * Lists hosts that failed SSH password logins, merged with the entries already in /etc/hosts.deny.
 * readDeny fills the map first and marks each entry as already denied. readSecure then scans
 * /var/log/secure and its rotations .0 to .8, adding one to an address's count for each
 * failed-password line, so a denied address that also failed keeps a single entry. start walks the
 * map in sorted key order and prints either every entry or only the busy ones, chosen by main's
 * first argument.
 */
package jp.co.telranex.tool.security;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.TreeMap;

public class ListAttacker {

	class Attacker {
		String	address;
		boolean	already;
		int		count;
	}

	boolean	desc = false;
	boolean	show = false;

	TreeMap<String, Attacker> mapAtc = new TreeMap<String, ListAttacker.Attacker>();

	public void setShow(boolean value) {
		show = value;
	}

	public void setShowDescription(boolean value) {
		desc = value;
	}

	public void start() throws Exception {

		readDeny();

		readSecure();

		Iterator<String> itr = mapAtc.keySet().iterator();
		while (itr.hasNext()) {
			Object key = itr.next();
			Attacker atc = mapAtc.get(key);
			// -d prints the resolved host name instead of the address. Only -d looks the name up, and
			// an entry that does not resolve, such as a network prefix, is printed as written.
			String name = atc.address;
			if (desc) {
				try {
					name = InetAddress.getByName(atc.address).getHostName();
				} catch (UnknownHostException ex) {
				}
			}

			if (show) {
				if (desc)
					System.out.println(name + "\t"
							+ (atc.already ? "T" : "F") + "\t" + atc.count);
				else
					System.out.println(atc.address + "\t"
							+ (atc.already ? "T" : "F") + "\t" + atc.count);
			} else if (atc.count > 5) {
				// Without -s or -d, only addresses with six or more failures are printed, as "ALL:
				// address" lines; addresses already denied are printed too when their count is
				// high enough.
				System.out.println("ALL: " + atc.address);
			}
		}

	}

	private void readDeny() throws Exception {
		BufferedReader br = new BufferedReader(new FileReader(
				"/etc/hosts.deny"));
		String line;
		while ((line = br.readLine()) != null) {
			int idx = line.indexOf("#");
			if (idx >= 0)
				line = line.substring(0, idx);

			if (line.length() < 6)
				continue;

			String addr = line.substring(5).trim();
			Attacker atc = new Attacker();
			atc.address = addr;
			atc.already = true;

			// A repeated address replaces the earlier entry; deny entries start with a count of
			// zero.
			mapAtc.put(addr, atc);
		}

		br.close();
	}

	private void readSecure() throws Exception {
		BufferedReader br;
		String line;
		// i = -1 reads the file without a suffix, then .0 to .8; a file that cannot be opened is
		// skipped.
		for (int i = -1; i < 9; i++) {

			String f = "/var/log/secure";
			if (i >= 0)
				f += "." + i;

			try {
				br = new BufferedReader(new FileReader(f));
			} catch (Exception e) {
				continue;
			}

			while ((line = br.readLine()) != null) {
				if (line.indexOf("sshd") < 0)
					continue;
				if (line.indexOf("Failed password for ") < 0)
					continue;

				// The address and port come after the user name, so a user name holding "from " or
				// " port " is passed over.
				int idx1 = line.lastIndexOf("from ");
				if (idx1 < 0)
					continue;
				int idx2 = line.indexOf(" port ", idx1);
				if (idx2 < 0)
					continue;

				String addr = line.substring(idx1 + 5, idx2);

				Attacker atc = mapAtc.get(addr);
				if (atc == null) {
					atc = new Attacker();
					atc.address = addr;
					atc.already = false;
				}

				atc.count++;

				mapAtc.put(addr, atc);
			}

			br.close();
		}

	}

	public static void main(String[] args) {
		try {
			ListAttacker obj = new ListAttacker();
			// Only the first argument is checked; -d also turns on -s.
			if (args.length > 0) {
				if (args[0].equals("-s"))
					obj.setShow(true);
				if (args[0].equals("-d")) {
					obj.setShow(true);
					obj.setShowDescription(true);
				}
			}
			obj.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
