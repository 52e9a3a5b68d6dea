/*
 * Builds an HTML change history from a tab-separated history file and inserts it into a template
 * at a marker. Each description line is grouped under the version entry above it. convert reads
 * the template, parses the history into mapHist keyed by date, and renders each History through
 * getHtml in reverse date order. It then writes the template, with the marker replaced, to
 * outFile. pkg must be set before convert, since getHtml puts it into every entry.
 */
package jp.co.telranex.tool.docs;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import jp.co.telranex.util.common.CmnString;

public class DocsConverter {
	String histFile = "CHANGES";
	String tempFile = "index.temp";
	String outFile = "index.html";
	String pattern = "<$$$ History $$$>";
	StringBuffer template = new StringBuffer();
	String pkg;

	/**
	 * The comparator reverses natural string order, so dates written as sortable strings come out
	 * newest first. Two entries with the same date string share one key, and the later one in the
	 * file replaces the earlier.
	 */
	TreeMap<String, History> mapHist = new TreeMap<String, History>(
			new Comparator<String>() {
				@Override
				public int compare(String s1, String s2) {
					if (s1.compareTo(s2) < 0)
						return 1;
					else if (s1.compareTo(s2) > 0)
						return -1;
					else
						return 0;
				}

				@Override
				public boolean equals(Object obj) {
					return false;
				}
			});

	class History {
		int lineNo;
		String date;
		String ver;
		Vector<String> vecDesc = new Vector<String>();

		History(int lineNo, String date, String ver) {
			this.lineNo = lineNo;
			this.date = date;
			this.ver = ver;
		}

		void addDesc(String line) {
			vecDesc.add(line);
		}

		String getHtml() {
			String ret = "<LI><STRONG>" + date + "</STRONG>: "
					+ "<A NAME=\"ver" + ver + "\">" + pkg + " ver " + ver
					+ "</A>\n";
			if (vecDesc.size() > 0) {
				ret += "<UL>\n";
				for (int i = 0; i < vecDesc.size(); i++) {
					ret += "\t<LI>" + vecDesc.get(i) + "\n";
				}
				ret += "</UL>\n";
			}
			ret += "<BR>\n";
			return ret;
		}
	}

	public DocsConverter() {
	}

	public DocsConverter(String histFile, String tempFile, String outFile) {
		this.histFile = histFile;
		this.tempFile = tempFile;
		this.outFile = outFile;
	}

	protected void readTemplate(String file) throws Exception {
		BufferedReader br = new BufferedReader(new FileReader(file));
		while (true) {
			String line = br.readLine();
			if (line == null)
				break;
			// readLine strips line terminators, so each line is rejoined with "\n".
			template.append(line + "\n");
		}
		br.close();
	}

	public void convert() throws Exception {
		readTemplate(tempFile);

		BufferedReader br = new BufferedReader(new FileReader(histFile));

		int nLine = 0;
		History hist = null;
		while (true) {
			String line = br.readLine();
			if (line == null)
				break;

			nLine++;

			if (line.length() == 0)
				continue;
			String[] buf = CmnString.getStringToken(line, "\t", false);
			// A line is a description if it starts with a tab or splits into a single token.
			// Otherwise it opens a new entry, with the date in the first field and the version in
			// the second.
			if (line.charAt(0) == '\t' || buf.length == 1) {
				if (hist == null) {
					System.err.println("Ignore line [" + nLine + "]");
					continue;
				}
				if (line.charAt(0) != '\t') {
					System.err.println("illegal format. line=" + nLine + " "
							+ line);
				}
				hist.addDesc(line.substring(1));
			} else {
				hist = new History(nLine, buf[0], buf[1]);
				mapHist.put(hist.date, hist);
			}
		}
		StringBuffer rep = new StringBuffer();

		rep.append("<UL>");
		Iterator<String>itr=mapHist.keySet().iterator();
		while(itr.hasNext()){
			String d=itr.next();
			History h = mapHist.get(d);
			rep.append(h.getHtml());
		}
		rep.append("</UL>");

		PrintWriter out = new PrintWriter(new FileWriter(outFile));

		// Only the first occurrence of the marker is replaced; if the marker is missing, the
		// template is written unchanged.
		int nPos=template.indexOf(pattern);
		if(nPos<0){
			System.err.println("["+pattern+"] not found in template file");
		}else{
			template.replace(nPos, nPos+pattern.length(), rep.toString());
		}

		out.print(template.toString());
		out.flush();
		out.close();

		br.close();
	}

	public static void main(String args[]) {
		try {
			if (args.length < 1) {
				throw new Exception("require package name");
			}
			DocsConverter obj;
			// With only the package name, the default CHANGES, index.temp and index.html names are
			// used; otherwise all three file names must follow it.
			if (args.length == 1) {
				obj = new DocsConverter();
			} else if (args.length < 4) {
				throw new Exception("require history, template and output file names");
			} else {
				obj = new DocsConverter(args[1], args[2], args[3]);
			}
			obj.pkg = args[0];
			obj.convert();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
