/*
 * Turns shell trace logs into coverage reports. Each log line such as "+++ hoge.sh(146) ..."
 * records one executed script line. The constructor parses the whole log into resMap, which maps a
 * script path to the line numbers hit, with duplicates kept. generate builds one Instrumentation
 * per script from the script file, touches each recorded line and hands it to ShellReportDriver,
 * which writes the report. setSourceDir must be called before generate for the driver to receive
 * the directory.
 */
package jp.co.telranex.tool.shell;

import com.jcoverage.coverage.Instrumentation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShellCoverageParser {

	Map<String, Instrumentation> instMap = new HashMap<String, Instrumentation>();
	Map<String, List<Integer>> resMap = new HashMap<String, List<Integer>>();
	/**
	 * One or more '+', a space, then the name up to the last "(digits)" followed by a space: "++
	 * lib/a.sh(12) echo" gives "lib/a.sh" and "12".
	 */
	Pattern linePattern = Pattern.compile("\\++ (.*)\\(([0-9]+)\\) .*");
	File sourceDir = null;

	public ShellCoverageParser(String result) throws Exception {
		parseResult(new File(result));
	}

	void parseResult(File result) throws Exception {
		BufferedReader rd = new BufferedReader(new FileReader(result));
		String line;
		while ((line = rd.readLine()) != null) {
			parseLine(line);
		}
		rd.close();
	}

	void parseLine(String line) throws Exception {
		// +++ hoge.sh(146) . . .
		Matcher matcher;
		try {
			matcher = linePattern.matcher(line);
		} catch (Exception ex) {
			return;
		}

		if (!matcher.matches()) {
			return;
		}

		String shell = matcher.group(1);
		String lineNo = matcher.group(2);

		List<Integer> coverages = resMap.get(shell);
		if (coverages == null) {
			coverages = new ArrayList<Integer>();
			resMap.put(shell, coverages);
		}

		coverages.add(Integer.valueOf(lineNo));
	}

	public void setSourceDir(File sourceDir) {
		this.sourceDir = sourceDir;
	}

	public void generate(File reportDir) throws Exception {
		ShellReportDriver driver = new ShellReportDriver(sourceDir);
		for (String shell : resMap.keySet()) {
			Instrumentation inst = instMap.get(shell);
			// A script whose file does not exist yields null and is left out of the report.
			if (inst == null) {
				ShellInstrumentBuilder builder = new ShellInstrumentBuilder(
						shell);
				inst = builder.getInstrumentation();
				if (inst == null) {
					continue;
				}
				instMap.put(shell, inst);
			}

			List<Integer> lines = resMap.get(shell);
			for (Integer line : lines) {
				// Line numbers of zero are skipped rather than touched.
				if (0 >= line) {
					continue;
				}
				inst.touch(line);
			}

			driver.addInstrumentation(shell, inst);
		}
		driver.generate(reportDir);
	}

	public static void main(String[] args) {
		try {
			File sourceDir = null;
			File reportDir = null;
			// The source directory may stay null; the report directory defaults to ./report.
			String prop = System
					.getProperty("jp.co.telranex.tool.shell.sourceDir");
			if (prop != null) {
				sourceDir = new File(prop);
			}
			prop = System.getProperty("jp.co.telranex.tool.shell.reportDir");
			if (prop == null) {
				reportDir = new File("./report");
			} else {
				reportDir = new File(prop);
			}

			// Each log gets its own parser, and all of them write into the same report directory.
			for (String arg : args) {
				ShellCoverageParser parser = new ShellCoverageParser(arg);
				parser.setSourceDir(sourceDir);
				parser.generate(reportDir);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
}
