package jp.co.telranex.tool.shell;

import com.jcoverage.coverage.Instrumentation;
import com.jcoverage.coverage.InstrumentationFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class ShellInstrumentBuilder {

	String shell;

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
	 * "#!"), ends with a backslash, opens a function ("function NAME {"), or is one of the lone
	 * keywords in listIgnore. Read errors return whatever was collected so far.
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
