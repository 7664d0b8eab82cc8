/*
 * Decides whether a URL's host belongs to one of the domains in trustDomainList, caching a true or
 * false verdict per host. A host already in the cache keeps its verdict even if the list changes
 * later. Matching is case-insensitive and accepts the domain itself or any subdomain. A URL that
 * fails to parse gives false and is not cached.
 */
package cn.uc.bridge;

import cn.uc.gamesdk.log.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 白名单网站配置
 */
public class TrustDomain {

    public static String CLASS_NAME = "TrustDomain";
    
    /**
     * 可信任域名的列表
     */
    public static final ArrayList<String> trustDomainList = new ArrayList<String>();

    /**
     * 缓存Url，对host进行缓存，加快判断速度
     */
    private static final HashMap<String, Boolean> trustedHostCache = new HashMap<String, Boolean>();

    /**
     * 判断URL是否可信
     * 
     * @param url url
     * @return boolean，true：可信 false：不可信
     */
    public static boolean isUrlFromTrustDomain(String url) {
        boolean result = false;
        String host = null;
        try {
            URL targetUrl = new URL(url);
            host = targetUrl.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        if (host != null) {
            // 缓存中
            if (trustedHostCache.containsKey(host)) {
                result = trustedHostCache.get(host);
                // 判断
            } else {
                // The first matching domain wins; an empty list always leads to false.
                for (String trustDomain : trustDomainList) {
                    if (isHostInDomain(host, trustDomain)) {
                        trustedHostCache.put(host, true);
                        return true;
                    }
                }
                // Logged only on the first rejection of a host, since later calls are answered
                // from the cache.
                Logger.warn(CLASS_NAME, "isUrlFromTrustDomain", "url=" + url + ", 不在信任域名列表中");
                trustedHostCache.put(host, false);
            }
        }
        return result;
    }

    /**
     * 判断host是否为该域名本身或其子域名
     */
    private static boolean isHostInDomain(String host, String domain) {
        if (domain == null || domain.length() == 0) {
            return false;
        }
        // The cache key keeps the original case, so "A.com" and "a.com" are cached separately even
        // though they match alike.
        String h = host.toLowerCase();
        String d = domain.toLowerCase();
        // A leading dot, as in ".example.com", matches "a.example.com" and "example.com" itself.
        if (d.startsWith(".")) {
            return h.endsWith(d) || h.equals(d.substring(1));
        }
        // The added dot makes "example.com" match "a.example.com" but not "badexample.com".
        return h.equals(d) || h.endsWith("." + d);
    }
}
