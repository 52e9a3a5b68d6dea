package jp.co.telranex.tool.shell;

import com.jcoverage.coverage.Instrumentation;
import com.jcoverage.coverage.InstrumentationFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TreeSet;

public class ShellInstrumentBuilder {

	String shell;

	/**
	 * jcoverage は作業フォルダの jcoverage.ser を読んで前回の回数に足し、終了時に書き戻すため、
	 * 一時フォルダに向けて終了時に消す。使わない保存用タイマーのスレッドも止める。
	 */
	static {
		try {
			File dir = Files.createTempDirectory("jcoverage").toFile();
			dir.deleteOnExit();
			new File(dir, Instrumentation.FILE_NAME).deleteOnExit();
			System.setProperty("com.jcoverage.rawcoverage.dir", dir.getPath());
			Field timer = InstrumentationFactory.class.getDeclaredField("timer");
			timer.setAccessible(true);
			((Timer)timer.get(InstrumentationFactory.getInstance())).cancel();
		} catch (Exception ex) {
			throw new ExceptionInInitializerError(ex);
		}
	}

	public ShellInstrumentBuilder(String shell) {
		this.shell = shell;
	}

	/**
	 * Returns null when the script file does not exist, so callers skip that script.
	 */
	public Instrumentation getInstrumentation() throws Exception {
		File file = new File(shell);
		if (!file.exists()) {
			return null;
		}

		InstrumentationFactory factory = InstrumentationFactory.getInstance();
		Instrumentation inst = factory.newInstrumentation(shell);

		Set<Integer> lineNumbers = parseLineNumbers(shell);
		// The executable line set is injected by reflection through setSourceLineNumbers(Set).
		Method method = inst.getClass().getMethod("setSourceLineNumbers",
				Set.class);
		method.setAccessible(true);
		method.invoke(inst, lineNumbers);

		return inst;
	}

	/**カウントから除外するコマンド*/
	List<String> listIgnore = Arrays.asList("}", "fi", "else", "elif", "esac",
			"do", "done");

	/**
	 * Line numbers are 1-based. A line is executable unless it is blank, a comment (including
	 * "#!"), ends with a backslash, or is a lone closing keyword. Read errors return whatever was
	 * collected so far.
	 */
	Set<Integer> parseLineNumbers(String shell) {
		Set<Integer> ret = new TreeSet<Integer>();
		try {
			int i = 0;
			BufferedReader rd = new BufferedReader(new FileReader(shell));
			String line;
			while ((line = rd.readLine()) != null) {
				i++;
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")
						|| line.endsWith("\\")
						|| line.startsWith("function ") && line.endsWith("{")
						|| listIgnore.contains(line)) {
					continue;
				}

				ret.add(i);
			}
			rd.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return ret;
	}

	public String getShell() {
		return shell;
	}
}
