/*
 * Signals that no request result arrived within the wait limit.
 */
package jp.co.telranex.tool.check;

/**
 * TimeoutException
 */
public class TimeoutException extends Exception {
	private static final long serialVersionUID = 1L;

	public TimeoutException(String msg) {
		super(msg);
	}
}
