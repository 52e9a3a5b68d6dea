/*
 * Writes an HTML coverage report for shell scripts from the Instrumentation registered for each
 * shell name. generate creates reportDir and writes index.html with one row per shell in name
 * order, since instMap is a TreeMap, and for each shell calls writeSource to write shellN.html,
 * where N counts from 1 in that same order. writeSource reads the script from sourceDir, or from
 * the shell name used as a path when sourceDir is null, and writes every line with its hit count.
 */
package jp.co.telranex.tool.shell;

import com.jcoverage.coverage.Instrumentation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * シェルのカバレッジをHTMLで出力する。
 * index.html にシェルごとの実行可能行数、実行行数、行カバレッジ率を、シェルごとのページに各行の実行回数を出す。
 */
public class ShellReportDriver {

	File sourceDir;
	Map<String, Instrumentation> instMap = new TreeMap<String, Instrumentation>();

	/**
	 * @param sourceDir シェルのフォルダ（nullの場合はパスをそのまま使う）
	 */
	public ShellReportDriver(File sourceDir) {
		this.sourceDir = sourceDir;
	}

	public void addInstrumentation(String shell, Instrumentation inst) {
		// Registering the same shell name again replaces the earlier Instrumentation.
		instMap.put(shell, inst);
	}

	public void generate(File reportDir) throws Exception {
		reportDir.mkdirs();
		PrintWriter index = new PrintWriter(new File(reportDir, "index.html"), "UTF-8");
		index.println("<html><head><meta charset=\"UTF-8\"><title>Shell Coverage</title></head><body>");
		index.println("<h1>Shell Coverage</h1>");
		index.println("<table border=\"1\"><tr><th>Shell</th><th>Lines</th><th>Hit</th><th>Line Coverage</th></tr>");
		int no = 0;
		for (Map.Entry<String, Instrumentation> ent : instMap.entrySet()) {
			String shell = ent.getKey();
			Instrumentation inst = ent.getValue();
			Set<?> lines = inst.getSourceLineNumbers();
			int hit = 0;
			for (Object line : lines) {
				// A line counts as hit when its coverage count is above zero.
				if (inst.getCoverage((Integer)line) > 0) {
					hit++;
				}
			}
			// 率は実行可能行のうち実行された行の割合（jcoverage の率は実行可能行以外の実行行も数え、100%を超えることがある）
			String page = "shell" + (++no) + ".html";
			// A shell with no executable lines shows 100.0%; otherwise, for example, 6 hit lines
			// out of 8 give 6 * 100.0 / 8 = 75.0%.
			index.println("<tr><td><a href=\"" + page + "\">" + escape(shell) + "</a></td><td>"
					+ lines.size() + "</td><td>" + hit + "</td><td>"
					+ String.format("%.1f%%", lines.isEmpty() ? 100.0 : hit * 100.0 / lines.size()) + "</td></tr>");
			writeSource(new File(reportDir, page), shell, inst);
		}
		index.println("</table></body></html>");
		index.close();
	}

	/**
	 * シェルごとのページ。実行されなかった実行可能行に印を付ける。
	 */
	void writeSource(File file, String shell, Instrumentation inst) throws Exception {
		File src = sourceDir == null ? new File(shell) : new File(sourceDir, shell);
		Set<?> lines = inst.getSourceLineNumbers();
		PrintWriter pw = new PrintWriter(file, "UTF-8");
		pw.println("<html><head><meta charset=\"UTF-8\"><title>" + escape(shell) + "</title></head><body>");
		pw.println("<h1>" + escape(shell) + "</h1><table><tr><th>Line</th><th>Hits</th><th>Source</th></tr>");
		BufferedReader rd = new BufferedReader(new FileReader(src));
		String line;
		int no = 0;
		while ((line = rd.readLine()) != null) {
			no++;
			String hits = "";
			String style = "";
			// Only executable lines get a hit count; other lines leave the Hits cell empty and are
			// never marked red.
			if (lines.contains(no)) {
				long count = inst.getCoverage(no);
				hits = String.valueOf(count);
				if (count == 0) {
					style = " class=\"miss\" style=\"background:#fcc\"";
				}
			}
			pw.println("<tr" + style + "><td>" + no + "</td><td>" + hits + "</td><td><pre>"
					+ escape(line) + "</pre></td></tr>");
		}
		rd.close();
		pw.println("</table></body></html>");
		pw.close();
	}

	static String escape(String text) {
		// The ampersand is replaced first so that the entities added for < and > are not escaped a
		// second time.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
