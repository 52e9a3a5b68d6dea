/*
 * Checks whether the HTTP URLs listed in configuration can be reached, and records the proxy used,
 * the time taken and the status of each. check first loads check.properties from the applet code
 * base, whose keys override the local check bundle. It then walks url.1 to url.N, where N is
 * url.count. Each URL gets a proxy lookup and five POST requests. Each request runs on a new
 * thread that hands a Result to waitResult through the queue field, so the caller can stop waiting
 * after timeout seconds.
 */
package jp.co.telranex.tool.check;

import java.applet.Applet;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class NetworkChecker extends Checker {
	ResourceBundle prop = ResourceBundle.getBundle("check");
	Properties remoteProp = new Properties();
	Applet applet;
	/**
	 * request replaces this before each attempt; a Requester keeps the instance that was current
	 * when it was built.
	 */
	BlockingQueue<Result> queue = new LinkedBlockingQueue<Result>();
	int count;
	/**
	 * Seconds waitResult waits for the result of one request.
	 */
	int timeout = 10;
	int retryCount;
	List<Integer> listRetryCode = new ArrayList<Integer>();
	
	/**
	 * コンストラクタ
	 */
	protected NetworkChecker(Applet applet) {
		this.applet = applet;
	}
	
	public int getCheckCount() {
		// Progress total for the dialog: checkUrl adds five steps per URL.
		return 5 * Integer.valueOf(getProperty("url.count"));
	}

	/**
	 * 実行
	 */
	public boolean check() {
		fireProgressNotify(ProgressListener.Type.HOLD, "ネットワークの確認");
		
		// ネットワークの確認
		getRemoteProperties();
		// Reset per run, so progress reads 1/N through N/N with N = 5 × url.count, e.g. 10 for two
		// URLs.
		count = 0;
		clearError();
		
		String err = null;
		boolean ret = true;
		
		// Integer.valueOf throws NumberFormatException if url.count is not a number, and
		// getProperty throws MissingResourceException if neither source has the key.
		int urlCount = Integer.valueOf(getProperty("url.count"));
		
		for (int i = 0; i < urlCount; i++) {
			String url = getProperty("url." + (i + 1));
			// Every URL is checked even after one fails; ret only records that some check failed.
			if (!checkUrl(url)) {
				ret = false;
			}
			// The text getError gives after each URL is appended on a new line, and the whole is
			// passed to setError at the end.
			if (err == null) {
				err = getError();
				
			} else {
				err += "\n" + getError();
			}
		}
		setError(err);
		return ret;
	}

	/**
	 * プロパティの取得
	 * @param key キー
	 */
	String getProperty(String key) {
		// A remote value wins; the bundle is asked only when the remote file lacks the key.
		String ret = remoteProp.getProperty(key);
		if (ret == null) {
			ret = prop.getString(key);
		}
		return ret;
	}
	
	/**
	 * リモートプロパティの取得
	 */
	void getRemoteProperties() {
		// Cleared first so values from an earlier run never outlive a fresh load; on any failure
		// the stack trace is printed and lookups fall back to the bundle.
		remoteProp.clear();
		try {
			URL url = new URL(applet.getCodeBase() + "check.properties");
			URLConnection conn = url.openConnection();
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.connect();
			try (InputStream in = conn.getInputStream()) {
				remoteProp.load(in);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * URL接続の確認
	 * @param surl URL
	 * @return 接続結果
	 */
	boolean checkUrl(String surl) {
		boolean ret = true;
		URL url = null;
		try {
			url = new URL(surl);

		} catch (MalformedURLException ex) {
			// A URL that does not parse fails at once, before the proxy log and without its five
			// progress steps.
			String msg = Message.getString("90302");
			setError(msg);
			addDescription(ex);
			return false;
		}
		// プロキシの確認
		checkProxy(url);

		// Five requests per URL; all five run even after one fails, and any failure makes the URL
		// fail.
		for (int i = 0; i < 5; i++) {
			count++;
			fireProgressNotify(ProgressListener.Type.FORWARD, "ネットワークの確認 (" + count + "/" + getCheckCount() + ")");
			if (!request(url)) {
				ret = false;
			}
		}
		return ret;
	}
	
	/**
	 * プロキシの確認
	 * @param url URL
	 */
	void checkProxy(URL url) {
		try {
			// Logs each proxy the default selector picks for this URL, or DIRECT when it returns
			// none; a lookup error such as a URI conversion failure is only described and does not
			// fail the check.
			ProxySelector selector = ProxySelector.getDefault();
			List<Proxy> list = selector.select(url.toURI());
			for (Proxy proxy : list) {
				addInfo("url=" + url + " proxy=" + proxy);
			}
			if (list.size() == 0) {
				addInfo("url=" + url + " proxy=DIRECT");
			}
			
		} catch (Exception ex) {
			addDescription("select proxy error");
			addDescription(ex);
		}
	}
	
	/**
	 * リクエストの送信
	 * @param url URL
	 * @return boolean true:正常 false:異常
	 */
	boolean request(URL url) {
		boolean ret = true;
		// The request runs on its own thread so that waitResult can give up after timeout seconds.
		// Each request has its own queue, so a worker that ends after its timeout answers no later
		// request.
		queue = new LinkedBlockingQueue<Result>();
		Requester requester = new Requester(url);
		Thread thr = new Thread(requester);
		thr.start();
		
		try {
			waitResult(url);
		
		} catch (UnknownHostException ex) {
			// An unresolvable host gets message 90301; a timeout, a rejected status or another
			// failure gets 90302 below, both with the host name.
			ret = false;
			String msg = Message.formatMessage("90301", url.getHost());
			setError(msg);
			addDescription(ex);
			
		} catch (Exception ex) {
			ret = false;
			String msg = Message.formatMessage("90302", url.getHost());
			setError(msg);
			addDescription(ex);
		}
		return ret;
	}
	
	/**
	 * リクエストの結果の取得
	 * @param url URL
	 * @return 結果
	 * @exception Exception 例外
	 */
	Result waitResult(URL url) throws Exception {
		// Blocks at most timeout seconds; null means the worker put nothing in time, which becomes
		// this package's TimeoutException.
		Result res = queue.poll(timeout, TimeUnit.SECONDS);
		if (res == null) {
			throw new TimeoutException("timeout [" + url + "]");
		}
		// A worker failure is rethrown here so request handles it on the calling thread.
		if (res.ex != null) {
			throw res.ex;
		}
		return res;
	}
	
	class Result {
		int responseCode;
		Exception ex;
	}

	/**
	 * リクエストの送信
	 */
	class Requester implements Runnable {
		URL url;
		/**
		 * Evaluated at construction, so the worker keeps the queue that request just created even
		 * after a later request replaces the field.
		 */
		BlockingQueue<Result> queue = NetworkChecker.this.queue;
		
		Requester(URL url) {
			this.url = url;
		}
		
		public void run() {
			Result res = new Result();
			Date start = new Date();
			boolean usingProxy = false;
			boolean connected = false;
			HttpURLConnection conn = null;
			try {
				String msg;
				// Sent as a POST with a form content type, but no body is written; connection
				// errors here reach the catch below.
				conn = (HttpURLConnection)url.openConnection();
				conn.setDoInput(true);				// 入力フラグ
				conn.setDoOutput(true);				// 出力フラグ
				
				conn.setUseCaches(false);			// cache off
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
													// リクエストヘッダ
				conn.setRequestMethod("POST");		// メソッド

				conn.connect();
				connected = true;
				usingProxy = conn.usingProxy();

				int responseCode = conn.getResponseCode();
				res.responseCode = responseCode;
				// 200, 400 and 403 all count as reachable because the server answered; any other
				// status becomes a RequestException with its code and reason.
				if (responseCode != HttpURLConnection.HTTP_OK &&
					responseCode != HttpURLConnection.HTTP_BAD_REQUEST &&
					responseCode != HttpURLConnection.HTTP_FORBIDDEN) {
					msg = "response error" + " url=" + url; 
					throw new RequestException(msg, responseCode, conn.getResponseMessage());
				}
				
				StringBuilder result = new StringBuilder();
				// The body is read to the end and discarded. Only the time taken and the status
				// are logged.
				// 400と403の本文はエラーストリームから読む (getInputStreamは例外になる)
				InputStream in = (responseCode == HttpURLConnection.HTTP_OK) ? conn.getInputStream() : conn.getErrorStream();
				// getErrorStream can return null, so an empty stream is read instead and the loop
				// ends at once.
				BufferedReader rd = new BufferedReader(new InputStreamReader(in != null ? in : InputStream.nullInputStream()));
				String line;
				while((line = rd.readLine()) != null) {
					result.append(line);
				}
				rd.close();
				Date end = new Date();
				
				long ms = end.getTime() - start.getTime();
				addInfo("url=" + url
							+ " proxy=" + usingProxy
							+ " ms=" + ms
							+ " response=" + responseCode + ":" + conn.getResponseMessage());
				queue.put(res);
				
			} catch (Exception ex) {
				// The proxy flag from a completed connect is reused; otherwise the connection is
				// asked directly, and it is false when the connection was never opened.
				boolean proxy = false;
				if (connected) {
					proxy = usingProxy;
				} else {
					proxy = conn != null && conn.usingProxy(); 
				}
				Date end = new Date();
				
				long ms = end.getTime() - start.getTime();
				String info = "url=" + url
							+ " proxy=" + proxy
							+ " ms=" + ms;
				// Reading the response can fail again, or conn may be null, so that error is
				// appended to the log line instead.
				try {
					info += " response=" + conn.getResponseCode() + ":" + conn.getResponseMessage();
					
				} catch (Exception ioex) {
					info += "getResponse error" + ":" + ioex;
				}
				addInfo(info);
				// The queue is unbounded, so put does not wait; the failure is still handed over
				// so waitResult sees the exception rather than a timeout.
				try {
					res.ex = ex;
					queue.put(res);
				} catch (InterruptedException e) {
				}
				
			} finally {
				if (conn != null) {
					try {
						conn.disconnect();
					} catch (Exception ex) {
					}
				}
			}
		}
	}
}
