/*
 * Accumulates response times for one worker, or the sum across workers. start stamps a begin time,
 * and end adds the elapsed milliseconds to count, total, min and max. Every method synchronizes on
 * the instance, so a worker and a reporting thread can use it together. minTime and maxTime begin
 * at Long.MAX_VALUE and Long.MIN_VALUE to mark "no sample yet", and clear restores those values.
 */
package jp.co.telranex.tool.test;

import java.util.Date;

import jp.co.telranex.util.log.CmnLogFactory;
import jp.co.telranex.util.log.CmnLogger;

public class StressResult {

	static final CmnLogger logger = CmnLogFactory.getLogger();

	Date start;
	Date end;
	long time;

	int count;
	long totalTime;

	public synchronized void start() {
		time = -1;
		start = new Date();
		end = null;
	}

	public synchronized void end() {
		// An end with no start since creation or clear only logs a warning and counts nothing.
		if (start == null) {
			logger.warn(this, "test result ommitted.");
			return;
		}

		count++;
		end = new Date();
		time = end.getTime() - start.getTime();
		totalTime += time;

		if (minTime > time) {
			minTime = time;
		}
		if (maxTime < time) {
			maxTime = time;
		}
	}

	public synchronized boolean isRunning() {
		// Running means started and not yet ended; start resets end to null.
		if (start != null && end == null) {
			return true;
		}
		return false;
	}

	public synchronized void clear() {
		count = 0;
		start = null;
		end = null;
		time = -1;
		totalTime = 0;
		minTime = Long.MAX_VALUE;
		maxTime = Long.MIN_VALUE;
	}

	long minTime = Long.MAX_VALUE;
	long maxTime = Long.MIN_VALUE;

	public synchronized void setCount(int value) {
		count = value;
	}

	public synchronized int getCount() {
		return count;
	}

	public synchronized void setTotalTime(long value) {
		totalTime = value;
	}

	public synchronized long getTotalTime() {
		return totalTime;
	}

	public synchronized void setMinTime(long value) {
		minTime = value;
	}

	public synchronized long getMinTime() {
		return minTime;
	}

	public synchronized void setMaxTime(long value) {
		maxTime = value;
	}

	public synchronized long getMaxTime() {
		return maxTime;
	}
}
