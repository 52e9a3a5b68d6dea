/*
 * Runs a load test against configured web targets through StressTester, which calls startThread,
 * test and stopThread on its worker threads. init reads the settings and the login and target
 * requests from the StressWeb element of stressweb.xml. It also creates the tester and installs a
 * ThreadableCookieManager as the default cookie handler. With singleSession, main logs in once and
 * every worker shares that login's results and cookies. Otherwise each worker logs in separately
 * in startThread with its own HttpRequester, which mapReq keeps by thread id.
 */
package jp.co.telranex.tool.http;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.telranex.tool.test.StressExecutor;
import jp.co.telranex.tool.test.StressTester;
import jp.co.telranex.util.config.DOMConfiguration;
import jp.co.telranex.util.config.IConfiguration;
import jp.co.telranex.util.log.CmnLogFactory;
import jp.co.telranex.util.log.CmnLogger;

public class StressWeb implements StressExecutor<RequestInfo> {
	static final CmnLogger logger = CmnLogFactory.getLogger();
	
	StressTester<RequestInfo> stress;
	HttpRequester requester = new HttpRequester();
	long interval = 1000;
	int count = 10;
	int threadNum = 1;

	List<RequestInfo> listLogin = new ArrayList<RequestInfo>();
	List<RequestInfo> listTarget = new ArrayList<RequestInfo>();
	
	/**
	 * A ConcurrentHashMap because in single-session mode every worker's requester is given this
	 * same map through setResult and writes parsed values into it.
	 */
	Map<String, String> mapResult = new ConcurrentHashMap<String, String>();
	CookieManager manager;
	boolean singleSession = false;
	CookiePolicy policy=CookiePolicy.ACCEPT_ALL;
	
	public void init() throws Exception {
		IConfiguration doc = DOMConfiguration.findResource("stressweb.xml");
		IConfiguration config = doc.getChild("StressWeb");
		init(config);
	}
	
	public void init(IConfiguration config) throws Exception {

		String var = config.getAttributes().get("interval", null);
		if (var != null && var.length() > 0)
			interval = Long.valueOf(var);

		var = config.getAttributes().get("count", null);
		if (var != null && var.length() > 0)
			count = Integer.valueOf(var);

		var = config.getAttributes().get("thread", null);
		if (var != null && var.length() > 0)
			threadNum = Integer.valueOf(var);
		
		var = config.getAttributes().get("singleSession", null);
		if (var != null && var.length() > 0)
			singleSession = Boolean.valueOf(var);

		var = config.getAttributes().get("cookie", null);
		if (var != null && var.length() > 0){
			// Any other cookie value leaves the ACCEPT_ALL default in place.
			if (var.equals("ACCEPT_ALL")) policy=CookiePolicy.ACCEPT_ALL;
			else if (var.equals("ACCEPT_NONE")) policy=CookiePolicy.ACCEPT_NONE;
			else if (var.equals("ACCEPT_ORIGINAL_SERVER")) policy=CookiePolicy.ACCEPT_ORIGINAL_SERVER;
			
		}
		
		List<IConfiguration> list = config.listChild("target");
		for (IConfiguration c : list) {
			RequestInfo info = RequestInfo.createInstance(c);
			if (info != null)
				listTarget.add(info);
		}
		list = config.listChild("login");
		for (IConfiguration c : list) {
			RequestInfo info = RequestInfo.createInstance(c);
			if (info != null)
				listLogin.add(info);
		}
		
		stress = new StressTester<RequestInfo>(this);
		stress.setPoolSize(threadNum);
		
		// Installed as the JVM-wide default, so every HttpURLConnection in the process goes
		// through it. Its singleSession flag makes cookies shared or per thread in the same way as
		// results.
		manager = new ThreadableCookieManager(singleSession,policy);
		CookieHandler.setDefault(manager);
	}

	public void login() throws Exception {
		login(requester);
	}
		
	public void login(HttpRequester requester) throws Exception {

		for (RequestInfo info : listLogin) {
			logger.info(this, "login URL=" + info.getUrl());
			requester.request(info);
			// Copies the requester's extracted values into the shared map after each login
			// request, so single-session workers, which reuse this map, can substitute them into
			// their requests.
			mapResult.putAll(requester.getResult());

		}
	}

	Map<Long, HttpRequester> mapReq = new ConcurrentHashMap<Long, HttpRequester>();

	@Override
	public void startThread() throws Exception {
		HttpRequester requester = new HttpRequester();
		// In single-session mode the worker reuses the logged-in results by sharing mapResult,
		// which main fills through login before start.
		if (singleSession){
			requester.setResult(mapResult);
		}else{
			login(requester);
		}
		// Keyed by thread id so that test and stopThread, running on the same worker thread, find
		// this requester.
		long id = Thread.currentThread().getId();
		mapReq.put(Long.valueOf(id), requester);
	}

	@Override
	public void test(RequestInfo info) throws Exception {
		long id = Thread.currentThread().getId();
		HttpRequester requester = mapReq.get(Long.valueOf(id));
		requester.request(info);
	}

	@Override
	public void stopThread() throws Exception {
		long id = Thread.currentThread().getId();
		HttpRequester requester = mapReq.get(Long.valueOf(id));
		requester.close();
	}
	
	public void start() throws Exception {
		stress.test(listTarget, interval, count);

		stress.stop();
	}

	public static void main(String[] args) {
		StressWeb obj = new StressWeb();
		try {
			obj.init();
			if(obj.singleSession){
				obj.login();
			}
			obj.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
