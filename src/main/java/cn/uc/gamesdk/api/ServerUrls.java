/*
 * Resolves server addresses from static state shared by every caller. getSiUrl and getHostUrl
 * return fixed production addresses, or, when GlobalState.debugMode is on, either the base URLs
 * built by setDomain or fixed test addresses. putUrl fills a scope-to-address map that getUrl
 * reads, where an entry under "proxy" wins over every scope except "update". getUrlForService cuts
 * a service name at its first dot and looks that prefix up through getUrl, so putUrl and setDomain
 * must run before the lookups for their values to come back.
 */
package cn.uc.gamesdk.api;

import java.util.HashMap;

import cn.uc.gamesdk.common.GlobalState;
import cn.uc.gamesdk.util.StringUtil;

/**
 * 管理URL和域名的实用类
 * 
 * 获取URL的步骤如下：
 * 一、取服务名称的第一段作为服务区间
 * 二、若有代理设置（更新服务除外），则使用代理地址
 * 三、否则使用该服务区间对应的URL或域名
 */
public class ServerUrls {
	public static final String DOMAIN_SEPARATOR = ".";
	public static final String PROXY_SCOPE = "proxy";
	public static final String UPDATE_SCOPE = "update";
	
	private static final String PROD_SI_URL = "http://api.gamesvc.example/cs/data/si/";
	private static final String PROD_HOST_URL = "http://api.gamesvc.example/cs/data/host";
	
	private static final String HTTP_PREFIX = "http://";
	private static final String SI_PATH = "/cs/data/si/";
	private static final String HOST_PATH = "/cs/data/host/";
	
	private static final String TEST_HOST = "qa.gamesvc.example";
	private static final String TEST_SI_URL = HTTP_PREFIX+TEST_HOST+SI_PATH;	//测试地址
	private static final String TEST_HOST_URL = HTTP_PREFIX+TEST_HOST+HOST_PATH;	//测试地址
	
	/**
	 * Keyed by scope, the text before the first dot of a service name, plus the special key
	 * "proxy"; 3 is only the initial capacity.
	 */
	public static HashMap<String,String> scopeUrls = new HashMap<String,String>(3);
	
	/**
	 * Both stay null until setDomain gets a non-empty domain, and are read only in debug mode, so
	 * outside it setDomain has no effect on the returned URLs.
	 */
	private static String siBaseUrl = null;
	private static String hostBaseUrl = null;
	
	/**
	 * 取得SI服务地址
	 */
	public static String getSiUrl() {
		if(GlobalState.debugMode){
			if(StringUtil.isEmpty(siBaseUrl)) {
				return TEST_SI_URL;
			} else {
				return siBaseUrl;
			}
		} else {
			return PROD_SI_URL;
		}
	}
	/**
	 * 取得HOST服务地址
	 */
	public static String getHostUrl() {
		if(GlobalState.debugMode){
			if(StringUtil.isEmpty(hostBaseUrl)) {
				return TEST_HOST_URL;
			} else {
				return hostBaseUrl;
			}
		} else {
			return PROD_HOST_URL;
		}
	}
	/**
	 * 直接设置域名信息。
	 */
	public static void setDomain(String domain){
		if(!StringUtil.isEmpty(domain)){
			siBaseUrl = HTTP_PREFIX + domain + SI_PATH;
			hostBaseUrl = HTTP_PREFIX+domain+HOST_PATH;
		}
	}
	/**
	 * 根据服务名称的第一段获得对应的 服务器URL或域名
	 * @param scope 服务名称的第一段
	 * @return URL或域名
	 */
	public static String getUrl(String scope){
		String url = null;
		if(!UPDATE_SCOPE.equals(scope)){ //对于更新service，不做代理设置
			url = scopeUrls.get(PROXY_SCOPE); //获取代理设置
			// With entries for "proxy" and "pay", getUrl("pay") returns the proxy entry, while
			// getUrl("update") skips it and returns the "update" entry or null.
			if(url != null){
				return url;
			}
		}
		url = scopeUrls.get(scope); //先找一下给定service类型的地址
		return url;
	}
	
	/**
	 * 加入URL
	 * 需要给对应服务的服务地址赋值，或者给域名赋值
	 * @param key 服务名称的第一段
	 * @param url URL或域名
	 */
	public synchronized static void putUrl(String key,String url){
		scopeUrls.put(key, url);
	}
	
	/**
	 * 通过一个具体的服务名称，获得服务URL。本方法取服务名称的第一段查找服务地址。返回null时，没有可用的地址
	 * @param service 服务名称
	 * @return 服务URL
	 */
	public static String getUrlForService(String service){
		String url = null;
		if(service != null && service.length() > 0){
			// The name must contain a dot: without one indexOf gives -1 and substring throws;
			// "pay.charge" gives scope "pay".
			String scope = service.substring(0, service.indexOf(DOMAIN_SEPARATOR)); 
			url = getUrl(scope);
		}
		return url;
	}
}
