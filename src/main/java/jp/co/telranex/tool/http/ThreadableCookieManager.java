/*
 * A CookieManager through which the JVM-wide cookie handler works, either serving calls itself or
 * forwarding each one to a CookieManager owned by the calling thread. getManager creates each
 * thread's manager on first use, keys it by thread id and gives it the same cookie policy.
 */
package jp.co.telranex.tool.http;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one cookie store for all threads, or a separate CookieManager per thread when singleSession
 * is false.
 */
public class ThreadableCookieManager extends CookieManager {
	boolean singleSession;
	/**
	 * Kept so that per-thread managers get the same policy as this one.
	 */
	CookiePolicy policy;
	
	Map<Long, CookieManager>mapManager=new ConcurrentHashMap<Long, CookieManager>();
	
	public ThreadableCookieManager(boolean singleSession,CookiePolicy policy){
		this.singleSession=singleSession;
		this.policy=policy;

		this.setCookiePolicy(policy);
	}
	
	CookieManager getManager(){
		if(singleSession) return this;
		long id=Thread.currentThread().getId();
		CookieManager ret=mapManager.get(Long.valueOf(id));
		// The get and put here are not one atomic step, but only the thread with this id writes
		// this key, so one thread never gets two managers.
		if(ret==null){
			ret=new CookieManager();
			ret.setCookiePolicy(policy);
			mapManager.put(Long.valueOf(id),ret);
		}
		return ret;
	}
	
	@Override
	public CookieStore getCookieStore(){
		// With singleSession this object's own store is used, so all threads share cookies.
		if(singleSession){
			return super.getCookieStore();
		}
		CookieManager manager=getManager();
		return manager.getCookieStore();
	}
	
	@Override
	public Map<String,List<String>>get(URI uri,Map<String,List<String>> requestHeaders)
        throws IOException{
		if(singleSession){
			// In single-session mode the inherited handling serves every thread from one store.
			return super.get(uri, requestHeaders);
		}
		CookieManager manager=getManager();
		return manager.get(uri,requestHeaders);
	}
	
	@Override
	public void put(URI uri,Map<String,List<String>> responseHeaders)
        throws IOException{
		if(singleSession){
			super.put(uri, responseHeaders);
			return;
		}
		CookieManager manager=getManager();
		manager.put(uri,responseHeaders);
	}
}
