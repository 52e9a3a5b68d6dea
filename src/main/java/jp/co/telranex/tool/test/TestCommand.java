/*
 * Runs an interactive console test driver that loads case definitions from configuration and
 * dispatches typed commands to TestRunner instances, a StressTester and diagnostic helpers. init
 * builds listCase, the per-case runners in mapRunner and the StressTester, so it must be called
 * before start, startService or any test command. start reads stdin lines, expands "!" history
 * references, records each line in a bounded history and runs its commands in order. The shared
 * runner and every per-case runner receive the same start/stop calls, from command(), from the
 * StressExecutor callbacks and from the shutdown hook.
 */
package jp.co.telranex.tool.test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import jp.co.telranex.util.config.ConfigUtil;
import jp.co.telranex.util.config.DOMConfiguration;
import jp.co.telranex.util.config.IConfigurable;
import jp.co.telranex.util.config.IConfiguration;
import jp.co.telranex.util.diag.MemoryDiagnostics;
import jp.co.telranex.util.diag.SystemDiagnostics;
import jp.co.telranex.util.diag.ThreadMonitor;
import jp.co.telranex.util.log.CmnLogFactory;
import jp.co.telranex.util.log.CmnLogger;

/**
 * 試験実行用コマンド。
 */
public class TestCommand implements StressExecutor<IConfiguration> {
	static final CmnLogger logger = CmnLogFactory.getLogger();
	
	/**
	 * runner独自のTestRunnerを利用する場合利用。
	 */
	TestRunner runner;
	/**
	 * コマンド共通設定。
	 */
	IConfiguration config;
	/**
	 * テスト定義。
	 */
	List<IConfiguration> listCase;
	/**
	 * 特定のテストケース用TestRunner。
	 */
	Map<IConfiguration, TestRunner> mapRunner = new HashMap<IConfiguration, TestRunner>();
	
	/**
	 * ストレステスター。
	 */
	StressTester<IConfiguration> stress;
	
	/**
	 * 試験スレッド合計数。
	 */
	int poolSize = 10;
	/**
	 * 保存する履歴の最大数。
	 */
	int saveHist = 200;
	/**
	 * 保存範囲の先頭番号。
	 */
	int saveStart = 1;
	/**
	 * 現在の履歴番号。
	 */
	int history = 1;
	/**
	 * 入力履歴。
	 */
	List<String> listHist = new ArrayList<String>();
	/**
	 * 直前で実行したコマンド
	 */
	String lastCmd = null;
	/**
	 * 起動時に実行する試験ケース番号(明示指定の場合のみ）
	 */
	String testCase;
	/**
	 * 起動時試験のインターバル(msec）
	 */
	long interval = 100;
	/**
	 * 起動時試験の実行回数
	 */
	int count;
	/**
	 * 起動時試験が指定されていないか
	 */
	boolean showCommandLine = true;
	
	/**
	 * プロパティ。
	 */
	Properties prop = new Properties();
	/**
	 * システム情報。
	 */
	SystemDiagnostics sysDiag = new SystemDiagnostics();
	/**
	 * メモリ情報。
	 */
	MemoryDiagnostics memDiag = new MemoryDiagnostics();
	/**
	 * スレッド情報。
	 */
	ThreadMonitor threadMon = new ThreadMonitor();
	
	/**
	 * シャットダウンフック。
	 */
	ShutdownHook shut = new ShutdownHook();
	
	/**
	 * シャットダウンフック。
	 */
	class ShutdownHook extends Thread {
		@Override
		public void run() {
			try {
				// The hook runs on any JVM exit, including the System.exit calls in main after it
				// has already called stopService, so runners can see stopService twice.
				stopService();
			} catch (Exception ex) {
				logger.error(this, "stop error", ex);
			}
		}
	}
	
	/**
	 * コンストラクタ。
	 */
	TestCommand() {
		// Every instance registers its hook here, even one that is never initialized, which is why
		// stopService checks stress for null.
		Runtime.getRuntime().addShutdownHook(shut);
	}
	
	/**
	 * コンストラクタ。
	 * @param runner テストランナー。
	 */
	public TestCommand(TestRunner runner) {
		// Delegating to this() keeps hook registration in every construction path.
		this();
		this.runner = runner;
	}
	
	/**
	 * 試験スレッド合計数を設定する。
	 * @param size 試験スレッド合計数
	 */
	public void setPoolSize(int size) {
		this.poolSize = size;
	}
	
	/**
	 * 試験定義ファイル読み込み。
	 * @throws Exception Exception
	 */
	public void init() throws Exception {
		// Loads the case definitions from the "testcase.xml" resource, then applies them through
		// init(IConfiguration).
		config = DOMConfiguration.findResource("testcase.xml");
		
		init(config);
	}
	
	/**
	 * 試験定義設定。
	 * @param config Configuration。
	 * @throws Exception Exception
	 */
	public void init(IConfiguration config) throws Exception {
		this.config = config;
		
		// testCase holds a case list in the syntax parseNo accepts, such as "0,2-4".
		testCase = ConfigUtil.getProperty(config, "testCase");
		if (testCase != null) {
			// Giving testCase switches to background mode, where interval and count become
			// mandatory. Without it, both are optional (interval 100 and count 0 by default).
			showCommandLine = false;
		}
		
		// Without testCase, a missing interval or count keeps the defaults of 100 ms and 0; with
		// testCase, either one missing makes init fail.
		Long lvar = ConfigUtil.getLongProperty(config, "interval");
		if (lvar != null) {
			this.interval = lvar;
		} else if (!showCommandLine) {
			throw new Exception("interval not defined.");
		}
		
		Integer ivar = ConfigUtil.getIntProperty(config, "count");
		if (ivar != null) {
			this.count = ivar;
		} else if (!showCommandLine) {
			throw new Exception("count not defined.");
		}
		
		// listCase must be filled before background() or any test command, because parseNo indexes
		// into it.
		initCase(config);

		// This object is passed as the StressExecutor, so the tester reaches the runners through
		// startThread, test and stopThread below.
		stress = new StressTester<IConfiguration>(this);
		
		// A system property can override the history limit; a non-numeric value is ignored and the
		// limit stays at 200.
		String var = System.getProperty("jp.co.smbc.aidw.tool.test.TestCommand.saveHist");
		if (var != null && var.length() > 0) {
			try {
				saveHist = Integer.valueOf(var);
			} catch (Exception e) {
				// ignore
			}
		}
		var = System.getProperty("jp.co.smbc.aidw.tool.test.TestCommand.poolSize");
		if (var != null && var.length() > 0) {
			try {
				poolSize = Integer.valueOf(var);
			} catch (Exception e) {
				// ignore
			}
		}
		// The pool size reaches the tester only here, so a system property overrides setPoolSize,
		// and setPoolSize called after init has no effect on the tester.
		stress.setPoolSize(poolSize);
	}
	
	/**
	 * テストケース設定。
	 * @param config IConfiguration
	 * @throws Exception Exception
	 */
	void initCase(IConfiguration config) throws Exception {
		// The shared runner is configured with the whole command configuration, while per-case
		// runners get only their own case element.
		if (runner != null) {
			if (runner instanceof IConfigurable) {
				((IConfigurable)runner).init(config);
			}
		}
		
		// A case with a non-empty class attribute gets its own runner, built with the no-arg
		// constructor; other cases fall back to the shared runner in testCase.
		listCase = config.listChild("case");
		for (IConfiguration caseCfg : listCase) {
			String cls = caseCfg.getAttributes().get("class", null);
			if (cls != null && cls.length() > 0) {
				Class<?> clazz = Class.forName(cls);
				TestRunner runner = (TestRunner)(clazz.newInstance());
				if (runner instanceof IConfigurable) {
					((IConfigurable)runner).init(caseCfg);
				}
				mapRunner.put(caseCfg, runner);
			}
		}
	}
	
	/**
	 * サービス開始。
	 * @throws Exception Exception。
	 */
	void startService() throws Exception {
		// Services start in this order: the shared runner first, then the per-case runners.
		if (runner != null) {
			runner.startService();
		}
		
		for (TestRunner runner : mapRunner.values()) {
			runner.startService();
		}
	}
	
	/**
	 * コマンドモード開始。
	 * @throws Exception Exception
	 */
	public void start() throws Exception {
		
		// When testCase was configured, the stress test runs before the prompt appears, and the
		// interactive loop still follows.
		if (!showCommandLine) {
			background();
		}
		
		BufferedReader rd;
		rd = new BufferedReader(new InputStreamReader(System.in));
		// The loop ends only at end of input (readLine returns null) or when command returns true
		// for quit.
		while (true) {
			System.out.print("test:" + history + "> ");
			
			String cmd = rd.readLine();
			if (cmd == null) {
				break;
			}
			if (cmd.length() == 0) {
				continue;
			}
			if (cmd.charAt(cmd.length() - 1) == '\n') {
				System.out.println("\\n");
				cmd = cmd.substring(0, cmd.length() - 1);
			}
			
			// Any exception, such as a bad case number from parseNo, is printed and the prompt
			// returns instead of ending the session.
			try {
				if (command(cmd)) {
					break;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				continue;
			}
			
		}
		rd.close();
	}
	
	/**
	 * 設定された試験ケースでストレス試験を実行。
	 * @throws Exception Exception
	 */
	void background() throws Exception {
		List<IConfiguration> list = parseNo(testCase);
		stress.test(list, interval, count);
	}
	
	/**
	 * コマンド実行。
	 * @param input コマンド
	 * @return trueの場合プログラム終了。
	 * @throws Exception Exception
	 */
	boolean command(String input) throws Exception {
		List<Command> listCmd = Command.parse(input);
		// A null result means a "!" reference matched nothing; the whole line is then dropped,
		// neither saved nor run.
		listCmd = replaceHistory(listCmd);
		
		if (listCmd == null) {
			return false;
		}
		
		// 履歴保存
		String save = concatCommand(listCmd);
		// After history expansion the resulting line is echoed so the user can see what will run.
		if (isReplaced(listCmd)) {
			System.out.println(save);
		}
		// The line is saved before it runs, so quit and failing commands are recorded and still
		// advance the history number.
		saveCommand(save);
		
		// Commands on one line run in order; quit returns at once and skips any commands after it.
		for (Command cmd : listCmd) {
			String command = cmd.getCommand();
			if (command.equals("quit")) {
				return true;
			} else if (command.equals("start")) {
				startService();
			} else if (command.equals("stop")) {
				stopService();
			} else if (command.equals("run")) {
				testService();
			} else if (command.equals("list")) {
				list();
			} else if (command.startsWith("test ")) {
				test(command);
			} else if (command.startsWith("break")) {
				// "break" is matched as a prefix, so any command starting with it interrupts the
				// running stress test.
				stress.breakTest();
			} else if (command.startsWith("show ")) {
				show(command);
			} else if (command.startsWith("set ")) {
				setProperty(command);
			} else if (command.equals("history")) {
				showHistory();
			} else if (command.equals("help")) {
				showHelp();
			} else {
				System.out.println("? " + command);
			}
		}
		return false;
	}
	
	/**
	 * コマンド中の履歴記法を置換。
	 * @param listCmd コマンドリスト。
	 * @return 置換後コマンド。
	 */
	List<Command> replaceHistory(List<Command> listCmd) {
		// Each "!" entry is replaced by the parsed stored line, which can expand into several
		// commands, each marked as replaced.
		List<Command> ret = new ArrayList<Command>();
		
		for (Command cmd : listCmd) {
			String command = cmd.getCommand();
			
			String replace = null;
			if (command.length() > 0 && command.charAt(0) == '!') {
				replace = searchHistory(command);
				if (replace == null) {
					System.out.println("history not found: " + command);
					return null;
				}
				List<Command> listRep = Command.parse(replace);
				for (Command repCmd : listRep) {
					// 置換区分を設定
					repCmd.setReplaced(true);
					ret.add(repCmd);
				}
			} else {
				ret.add(cmd);
			}
		}
		
		return ret;
	}
	
	/**
	 * 履歴記法のコマンドを検索。
	 * @param cmd 履歴
	 * @return 置換後コマンド。
	 */
	String searchHistory(String cmd) {
		
		String command = null;
		// A lone "!" has no query and is rejected.
		if (cmd.length() < 2) {
			return null;
		}
		
		// 履歴番号または前方一致文字列
		String query = cmd.substring(1);
		// "!!" takes the newest entry; otherwise the query is read as a history number, and index
		// = number - saveStart, so after 250 saves with saveHist 200, saveStart is 51 and "!60"
		// reads index 9.
		if (cmd.charAt(1) == '!') {
			// 最新の場合
			if (listHist.size() > 0) {
				command = listHist.get(listHist.size() - 1);
			}
		} else {
			try {
				int hist = Integer.valueOf(query);
				command = listHist.get(hist - saveStart);
			} catch (Exception e) {
				// ignore
			}
		}
		
		// 履歴が存在しない場合
		if (command == null) {
			// 履歴を逆順に検索
			for (int i = listHist.size(); i > 0; i--) {
				String saved = listHist.get(i - 1);
				// 前方一致すれば置換
				if (saved.startsWith(query)) {
					command = saved;
					break;
				}
			}
			
			// 検索しても無ければエラー
			if (command == null) {
				return null;
			}
		}
		return command;
	}
	
	/**
	 * コマンド履歴中に置換が含まれているか。
	 * @param listCmd コマンドリスト
	 * @return true 置換が含まれている
	 */
	boolean isReplaced(List<Command> listCmd) {
		boolean replaced = false;
		for (Command cmd : listCmd) {
			if (cmd.isReplaced()) {
				replaced = true;
				break;
			}
		}
		return replaced;
	}
	
	/**
	 * コマンド複数実行の履歴保存用結合。
	 * @param listCmd コマンドリスト。
	 * @return 結合後コマンド
	 */
	String concatCommand(List<Command> listCmd) {
		StringBuilder save = new StringBuilder();
		for (int i = 0; i < listCmd.size(); i++) {
			if (i > 0) {
				save.append(" ; ");
			}
			Command cmd = listCmd.get(i);
			save.append(cmd.getCommand());
		}
		return save.toString();
	}
	
	/**
	 * コマンドを履歴保存。
	 * @param cmd コマンド。
	 */
	void saveCommand(String cmd) {
		// Keeps saveStart + listHist.size() equal to history, so the prompt number is always the
		// number the next saved line will get.
		history++;
		listHist.add(cmd);
		// Once the list is over the limit, dropping the oldest entry and advancing saveStart keeps
		// the displayed numbers stable.
		if (listHist.size() > saveHist) {
			listHist.remove(0);
			saveStart++;
		}
	}
	
	/**
	 * 定義一覧表示。
	 * @throws Exception Exception。
	 */
	void list() throws Exception {
		DecimalFormat df = new DecimalFormat("##0");
		for (int i = 0; i < listCase.size(); i++) {
			IConfiguration config = listCase.get(i);
			TestRunner runner = mapRunner.get(config);
			// The printed index is the same number parseNo accepts in "test".
			String msg = "\t" + df.format(i) + ") ";
			if (runner == null) {
				msg += "test=" + config.getAttributes().get("test", "")
						+ " type=" + config.getAttributes().get("type", "")
						+ " " + config.getAttributes().get("description", "");
			} else {
				// Cases with their own runner show that runner's toString instead of their
				// attributes.
				msg += "runner=" + runner.toString();
			}
			System.out.println(msg);
		}
	}
	
	/**
	 * システム情報等表示。
	 * @param cmd コマンド
	 */
	void show(String cmd) {
		List<String> list = null; 
		
		// Reads the word after "show "; "show properties" prints directly and leaves list null.
		String prm = cmd.substring(5);
		if (prm.equals("response")) {
			list = stress.getResponse();
		} else if (prm.equals("system")) {
			list = sysDiag.getSystemProperties();
		} else if (prm.equals("properties")) {
			showProperties();
		} else if (prm.equals("memory")) {
			list = memDiag.getMemoryInfo();
		} else if (prm.equals("thread")) {
			// The stack flag is set before every listing because the monitor instance is shared
			// between "thread" and "stack".
			threadMon.setShowStack(false);
			list = threadMon.listThread();
		} else if (prm.equals("stack")) {
			threadMon.setShowStack(true);
			list = threadMon.listThread();
		} else {
			System.out.println("unknown parameter[" + prm + "].");
			return;
		}
		if (list != null) {
			for (String msg : list) {
				System.out.println(msg);
			}
		}
	}
	
	/**
	 * プロパティ表示。
	 */
	void showProperties() {
		Iterator itr = prop.keySet().iterator();
		while (itr.hasNext()) {
			String key = (String)itr.next();
			String value = prop.getProperty(key);
			System.out.println("\t" + key + "=" + value);
		}
	}
	
	/**
	 * プロパティ設定。
	 * @param cmd コマンド
	 */
	void setProperty(String cmd) {
		String prm = cmd.substring(4);
		// Exactly one "=" is required, as in "wait=false"; "a=" splits to one element and "a=b=c"
		// to three, and both are rejected.
		String[] arr = prm.split("=");
		if (arr.length != 2) {
			System.out.println("illegal format[" + prm + "].");
			return;
		}
		String key = arr[0];
		String value = arr[1];
		
		prop.put(key, value);
	}
	
	/**
	 * 試験定義全件試験実行。
	 * @throws Exception Exception
	 */
	void testService() throws Exception {
		// Runs each case once, directly through its runner, without the stress tester.
		for (IConfiguration config : listCase) {
			testCase(config, null);
		}
	}
	
	/**
	 * 試験実行。
	 * @param cmd コマンド
	 * @throws Exception Exception
	 */
	void test(String cmd) throws Exception {
		String param = cmd.substring(5);
		long interval = 100;
		
		// Tokens are split on single spaces, so a double space yields an empty token that fails
		// the interval or count parsing.
		String[] arrPrm = param.split(" ");
		List<IConfiguration> list = parseNo(arrPrm[0]);
		switch (arrPrm.length) {
		case 1:
			for (IConfiguration config : list) {
				testCase(config, null);
			}
			break;
		// With two tokens, the second is passed unchanged to the runner as its parameter, as in
		// "test 1 abc".
		case 2:
			for (IConfiguration config : list) {
				testCase(config, arrPrm[1]);
			}
			break;
		// With three or more tokens, the second and third are the interval and count, as in "test
		// 0,1,2-3 10 1000"; extra tokens are ignored.
		default:
			int count = 1;
			
			try {
				interval = Long.valueOf(arrPrm[1]);
			} catch (Exception ex) {
				System.err.println("invalid interval [" + arrPrm[1] + "]");
				return;
			}
			try {
				count = Integer.valueOf(arrPrm[2]);
			} catch (Exception ex) {
				System.err.println("invalid count [" + arrPrm[2] + "]");
				return;
			}
			
			boolean waitResult = true;
			// Waiting for results is disabled only when the property is exactly "false".
			String var = prop.getProperty("wait");
			if (var != null && var.equals("false")) {
				waitResult = false;
			}
			stress.setWaitResult(waitResult);
			stress.test(list, interval, count);
			break;
		}
	}
	
	/**
	 * ケースごとのテストランナーで処理。
	 * @param config テスト定義。
	 * @param param パラメータ。
	 * @throws Exception Exception
	 */
	void testCase(IConfiguration config, String param)
			throws Exception {
		// The case's own runner is preferred; if there is none and no shared runner either, the
		// case is logged and skipped.
		TestRunner runner = mapRunner.get(config);
		if (runner == null) {
			runner = this.runner;
		}
		
		if (runner == null) {
			logger.error(this, "TestRunner not found.");
			return;
		}
		
		logger.debug(this, "start test");
		runner.testCase(config, param);
	}
	
	/**
	 * 試験スレッド生成。
	 * @throws Exception Exception。
	 */
	@Override
	public void startThread() throws Exception {
		// StressExecutor callback: thread setup reaches the shared runner and then every per-case
		// runner.
		if (runner != null) {
			runner.startThread();
		}
		
		for (TestRunner runner : mapRunner.values()) {
			runner.startThread();
		}
	}
	
	/**
	 * 試験実行。
	 * @param config 試験定義。
	 * @throws Exception Exception
	 */
	@Override
	public void test(IConfiguration config) throws Exception {
		// Each stress iteration runs the case with a null parameter, the same as "run".
		testCase(config, null);
	}
	
	/**
	 * 試験スレッド廃棄。
	 * @throws Exception Exception。
	 */
	@Override
	public void stopThread() throws Exception {
		// Thread teardown reaches the same runners in the same order as startThread.
		if (runner != null) {
			runner.stopThread();
		}
		
		for (TestRunner runner : mapRunner.values()) {
			runner.stopThread();
		}
	}
	
	/**
	 * テスト番号解析。
	 * @param param パラメータ。
	 * @return テスト定義リスト。
	 * @throws Exception Exception
	 */
	List<IConfiguration> parseNo(String param) throws Exception {
		List<IConfiguration> ret = new ArrayList<IConfiguration>();
		
		// Accepts comma-separated indices and ranges: "0,2-4" gives cases 0, 2, 3 and 4; "3-" runs
		// to the last case; "-2" gives 0 to 2. Duplicates are kept, an index out of range throws,
		// and a range with start > end adds nothing.
		String[] arr = param.split(",");
		for (int i = 0; i < arr.length; i++) {
			if (arr[i].indexOf("-") < 0) {
				int idx = Integer.valueOf(arr[i]);
				IConfiguration config = listCase.get(idx);
				ret.add(config);
			} else {
				String[] se = arr[i].split("-");
				
				int start;
				try {
					start = Integer.valueOf(se[0]);
				} catch (Exception ex) {
					start = 0;
				}
				
				int end;
				if (se.length == 1) {
					end = listCase.size() - 1;
				} else {
					end = Integer.valueOf(se[1]);
				}
				
				for (int j = start; j <= end; j++) {
					IConfiguration config = listCase.get(j);
					ret.add(config);
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * コマンドヘルプ表示。
	 */
	void showHelp() {
		System.out.println("quit\t\t: quit runner");
		System.out.println("start\t\t: start service.");
		System.out.println("stop\t\t: stop service.");
		System.out.println("run\t\t: run all tests.");
		System.out.println("list\t\t: list case");
		System.out.println("test #\t\t: execute test. ex.test 0,1,2-5");
		System.out.println("test # [interval] [count]");
		System.out.println("\t\t: execute stress test. ex.test 0,1,2-3 10 1000");
		System.out.println("history\t\t: show history");
		System.out.println("!#\t\t: execute history #.");
		System.out.println("!!\t\t: execute recent history.");
		System.out.println("show response\t: show response");
		System.out.println("show system\t: show system properties");
		System.out.println("show memory\t: show memory");
		System.out.println("show thread\t: show thread list");
		System.out.println("show stack\t: show thread with stack trace");
		System.out.println("set [key]=[value]: set properties");
		System.out.println("\twait\t: wait test result [true|false]");
		System.out.println("help\t\t: show this help");
	}
	
	/**
	 * コマンド実行履歴表示。
	 */
	void showHistory() {
		// Entries are numbered i + saveStart, matching the numbers "!#" accepts.
		for (int i = 0; i < listHist.size(); i++) {
			String hist = listHist.get(i);
			System.out.println(String.format("%4d", i + saveStart) + "  " + hist);
		}
	}
	
	/**
	 * 使用方法表示。
	 */
	void usage() {
		System.out.println("usage: " + this.getClass().getName() + " [TestRunner]");
	}
	
	/**
	 * サービス停止。
	 * @throws Exception Exception
	 */
	void stopService() throws Exception {
		// The stress test stops before the runners' services do; the null check covers the
		// shutdown hook firing before init.
		if (stress != null) {
			stress.stop();
		}
		
		if (runner != null) {
			runner.stopService();
		}
		
		for (TestRunner runner : mapRunner.values()) {
			runner.stopService();
		}
	}
	
	/**
	 * メインメソッド。
	 * @param args 引数（TestRunnerクラス名）
	 */
	public static void main(String[] args) {
		TestCommand obj = new TestCommand();
		
		// The optional argument names a shared TestRunner class with a no-arg constructor; if it
		// fails to load, usage is shown and main returns.
		if (args.length > 0) {
			try {
				Class<?> clazz = Class.forName(args[0]);
				obj.runner = (TestRunner)(clazz.newInstance());
			} catch (Exception ex) {
				logger.error(TestCommand.class, "load error", ex);
				obj.usage();
				return;
			}
		}
		
		// Order: load definitions, start services, run the prompt, stop services.
		try {
			obj.init();
			obj.startService();
			obj.start();
			obj.stopService();
		} catch (Exception ex) {
			logger.error(TestCommand.class, "test error", ex);
			// Exit code 9 reports an error and 0 a normal end; both exits also trigger the
			// shutdown hook.
			System.exit(9);
		}
		System.exit(0);
	}
}
