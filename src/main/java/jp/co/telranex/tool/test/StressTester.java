/*
 * Drives a load test. A Timer fires KickTask every interval ms, and KickTask puts the next test
 * item on a shared queue. A fixed pool of ExecThread workers polls that queue and calls the
 * StressExecutor, timing each call into its own StressResult. Items are sent in list order, round
 * after round, until loopCount rounds are done; a count of zero or less runs until stopped. test
 * blocks until finished is set, unless waitResult is off. A shutdown hook calls stop, which joins
 * the workers and logs the response figures.
 */
package jp.co.telranex.tool.test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jp.co.telranex.util.log.CmnLogFactory;
import jp.co.telranex.util.log.CmnLogger;

public class StressTester<T> {

	static final CmnLogger logger = CmnLogFactory.getLogger();

	StressExecutor<T> executor;
	boolean initPool;
	BlockingQueue<T> queue;
	/**
	 * Changed through setPoolSize, which stops the current pool first.
	 */
	int poolSize = 10;

	List<ExecThread> listThread;

	int caseCount;
	int loopCount;

	/**
	 * casePos starts at -1 in test, so the first getCasePos returns 0.
	 */
	int casePos;
	int loopPos;

	Timer timer;
	KickTask task;

	List<T> listCase;

	/**
	 * Guards finished for the wait in test and the wakeups from KickTask and breakTest.
	 */
	Object lock = new Object();

	Date sendTime;
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm.ss");
	int count = 0;

	StressResult total = new StressResult();

	ShutdownThread shut;
	boolean waitResult = true;
	boolean finished = false;

	public StressTester(StressExecutor<T> executor) {
		this.executor = executor;
		shut = new ShutdownThread();
		// Each instance registers its own hook, so stop also runs at JVM exit.
		Runtime.getRuntime().addShutdownHook(shut);
	}

	public void test(List<T> list, long interval, int count) throws Exception {
		// Timer.scheduleAtFixedRate rejects a period that is not positive, so bad intervals are
		// refused here.
		if (interval <= 0) {
			logger.error(this, "interval must >0");
			return;
		}

		// The pool is created on the first test, and again after stop or setPoolSize.
		if (!isPoolInitialized()) {
			initThreadPool();
		}

		boolean canTest = false;
		// Waits up to 100 × 50 ms, about five seconds, for a previous run to drain: no timer, an
		// empty queue, and no worker in the middle of a call.
		for (int retry = 0; retry < 100; retry++) {
			boolean running = false;
			if (timer != null || !queue.isEmpty()) {
				running = true;
			} else {
				for (ExecThread thr : listThread) {
					if (thr.getResult().isRunning()) {
						running = true;
						break;
					}
				}
			}
			if (!running) {
				canTest = true;
				break;
			}
			Thread.sleep(50);
		}

		if (!canTest) {
			logger.warn(this, "===== running.");
			return;
		}

		// Set under this object's monitor, because getCasePos and listCase read these fields under
		// the same monitor.
		synchronized (this) {
			this.listCase = list;
			this.caseCount = listCase.size();
			this.casePos = -1;
			this.loopCount = count;
			this.loopPos = 0;
			this.finished = false;

			for (ExecThread thr : listThread) {
				thr.getResult().clear();
			}
			total.clear();
		}

		// waitStart returns once each worker's startThread has returned or failed, so no item is
		// queued before the workers are ready.
		for (ExecThread thr : listThread) {
			thr.waitStart();
			logger.trace(this, "thread " + thr.no + " started.");
		}

		logger.debug(this, "start test interval=" + interval + " count="
				+ count);

		timer = new Timer();
		task = new KickTask();
		// A delay of 0 queues the first item at once.
		timer.scheduleAtFixedRate(task, 0, interval);

		if (waitResult) {
			synchronized (lock) {
				while (true) {
					try {
						if (finished) {
							break;
						}
						lock.wait();
					} catch (InterruptedException iex) {
						break;
					}
				}
			}

			// Only the sending stops here; workers may still be working through items already
			// queued.
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Items still in the queue are discarded; items a worker has already taken still finish.
	 */
	public void breakTest() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		queue.clear();

		if (waitResult) {
			synchronized (lock) {
				finished = true;
				lock.notifyAll();
			}
		}
	}

	public void setWaitResult(boolean value) {
		this.waitResult = value;
	}

	void initThreadPool() {
		logger.info(this, "init ThreadPool size=" + poolSize);

		queue = new LinkedBlockingQueue<T>();

		listThread = new ArrayList<ExecThread>();
		for (int i = 0; i < poolSize; i++) {
			ExecThread thread = new ExecThread(i);
			listThread.add(thread);
			thread.start();
		}

		setPoolInitialized(true);
	}

	class ShutdownThread extends Thread {

		@Override
		public void run() {
			try {
				StressTester.this.stop();
			} catch (Exception ex) {
				logger.error(this, "stop error", ex);
			}
		}

	}

	class KickTask extends TimerTask {

		@Override
		public void run() {

			// With two cases and two rounds, the calls return 0, 1, 0, 1 and then -1, which ends
			// the sending.
			int pos = getCasePos();
			if (pos < 0) {
				this.cancel();
				synchronized (lock) {
					finished = true;
					lock.notifyAll();
				}

				// When no caller waits in test, the task drops the timer itself, so the next test
				// does not see a run still in progress.
				if (!waitResult) {
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
				}
				return;
			}
			T testData = listCase().get(pos);
			try {
				// The queue has no capacity set, so put does not wait; if workers fall behind, the
				// backlog grows.
				queue.put(testData);
			} catch (InterruptedException e) {
			}
		}

	}

	synchronized List<T> listCase() {
		return listCase;
	}

	synchronized int getCasePos() {
		casePos++;
		if (casePos >= caseCount) {
			casePos = 0;
			loopPos++;
		}

		if (loopCount > 0 && loopPos >= loopCount) {
			casePos = -1;
		}

		return casePos;
	}

	class ExecThread extends Thread {

		int no;
		boolean start = false;
		boolean stop = false;

		StressResult result;

		ExecThread(int no) {
			this.no = no;
			this.setName("StressTester-" + no);
			this.setResult(new StressResult());
		}

		@Override
		public void run() {

			logger.debug(this, "start thread " + no);
			try {
				executor.startThread();
			} catch (Exception ex) {
				logger.error(this, "start error", ex);
				// test() waits for every worker's start, so a failed one still reports it.
				setStart(true);
				return;
			}
			setStart(true);

			// poll times out after 1000 ms, so a stop request is seen within about a second even
			// when the queue is idle.
			while (!isStop()) {
				T testData;
				try {
					testData = queue.poll(1000, TimeUnit.MILLISECONDS);
				} catch (InterruptedException iex) {
					logger.debug(this, "" + no + " interrupted");
					break;
				}

				if (testData == null) {
					continue;
				}

				StressResult result = getResult();
				try {
					logger.trace(this, "exec " + no);
					result.start();
					executor.test(testData);
					result.end();
				} catch (Exception ex) {
					// A failed call still ends the sample, so it is counted and isRunning becomes
					// false.
					result.end();
					logger.error(this, "test error", ex);
				}
				addCount();
			}

			try {
				executor.stopThread();
			} catch (Exception ex) {
				logger.error(this, "stop error", ex);
			}
			logger.debug(this, "thread " + no + " stopped");

		}

		public synchronized void waitStart() {
			while (true) {
				try {
					if (start) {
						break;
					}
					wait();
				} catch (InterruptedException ex) {
					break;
				}
			}
		}

		public synchronized void setStart(boolean value) {
			this.start = true;
			this.notifyAll();
		}

		public synchronized void setStop(boolean value) {
			this.stop = value;
		}

		public synchronized boolean isStop() {
			return stop;
		}

		public synchronized void setResult(StressResult value) {
			this.result = value;
		}

		public synchronized StressResult getResult() {
			return result;
		}
	}

	synchronized int getCount() {
		return count;
	}

	/**
	 * Counts finished calls per wall-clock second. Three finishes stamped 10:00:01 and then one at
	 * 10:00:02 log the 10:00:01 second with 3 messages and restart the count at 1. The last second
	 * is logged only when a later finish arrives.
	 */
	void addCount() {
		Calendar nowCal = Calendar.getInstance();
		// Milliseconds are cleared so that the equals check below compares whole seconds.
		nowCal.clear(Calendar.MILLISECOND);
		Date now = nowCal.getTime();
		boolean print = false;

		int pCount = getCount();
		Date pDate;
		synchronized (this) {

			pDate = this.sendTime;
			this.count++;

			if (this.sendTime == null) {
				this.sendTime = now;
			} else if (!this.sendTime.equals(now)) {
				print = true;
				this.sendTime = now;
				// This message is the first of the new second.
				this.count = 1;
			}
		}
		if (print) {
			logger.detail(this, sdf.format(pDate) + " " + pCount
					+ " messages. " + queue.size() + " left.");
		}
	}

	synchronized boolean isPoolInitialized() {
		return initPool;
	}

	synchronized void setPoolInitialized(boolean value) {
		this.initPool = value;
	}

	public void setPoolSize(int value) throws Exception {
		// A pool already started is stopped first, so no worker of the old size is left running.
		stop();
		this.poolSize = value;
		setPoolInitialized(false);
	}

	public int getPoolSize() {
		return poolSize;
	}

	/**
	 * threadno must be below the size of the pool that was last built.
	 */
	public StressResult getResult(int threadno) {
		ExecThread thr = listThread.get(threadno);
		return thr.getResult();
	}

	public StressResult getTotalResult() {
		return total;
	}

	public List<String> getResponse() {
		List<String> ret = new ArrayList<String>();

		// Before a pool exists, the list is empty.
		if (!isPoolInitialized()) {
			return ret;
		}

		Calendar now = Calendar.getInstance();
		ret.add(sdf.format(now.getTime()) + " " + getCount() + " messages. "
				+ queue.size() + " left.");

		ret.add("no) count,min,max,total");
		// total is summed afresh from the per-thread figures on every call.
		total.clear();
		for (int i = 0; i < poolSize; i++) {
			StressResult result = getResult(i);

			total.setCount(total.getCount() + result.getCount());
			// A thread with no samples keeps its MAX_VALUE and MIN_VALUE markers and so does not
			// change the total's min or max. The total line prints these markers as they are,
			// while per-thread lines print "-".
			if (total.getMinTime() > result.getMinTime()) {
				total.setMinTime(result.getMinTime());
			}
			if (total.getMaxTime() < result.getMaxTime()) {
				total.setMaxTime(result.getMaxTime());
			}
			total.setTotalTime(total.getTotalTime() + result.getTotalTime());

			ret.add("response "
					+ i
					+ ") "
					+ result.getCount()
					+ ","
					+ (result.getMinTime() == Long.MAX_VALUE ? "-" : result
							.getMinTime())
					+ ","
					+ (result.getMaxTime() == Long.MIN_VALUE ? "-" : result
							.getMaxTime()) + "," + result.getTotalTime());
		}

		ret.add("total result: " + total.getCount() + "," + total.getMinTime()
				+ "," + total.getMaxTime() + "," + total.getTotalTime());
		return ret;
	}

	void showResponse() {
		List<String> list = getResponse();
		for (String msg : list) {
			logger.detail(this, msg);
		}
	}

	/**
	 * Items still queued are left in place; each worker finishes its current call, runs stopThread
	 * and is joined.
	 */
	public void stop() throws Exception {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (isPoolInitialized()) {
			for (ExecThread thr : listThread) {
				thr.setStop(true);
			}

			for (ExecThread thr : listThread) {
				thr.join();
			}

			// Results are logged before the pool is marked uninitialized, because getResponse
			// returns nothing after that.
			showResponse();

			setPoolInitialized(false);
		}
	}
}
