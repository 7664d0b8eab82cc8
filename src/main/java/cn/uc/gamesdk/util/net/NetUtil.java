package cn.uc.gamesdk.util.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import org.apache.http.HttpHost;

/**
 * Network state and the device's HTTP proxy.
 */
public class NetUtil {

    /** getNetworkState: no connected network, Wi-Fi, or a mobile network. */
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;

    /** The device's proxy, or null when none is set. */
    public static HttpHost getHttpProxy(Context ctx) {
        // Proxy.getDefaultPort gives -1 when no port is set; HttpHost then uses the default port
        // of its scheme.
        return isProxyEnabled(ctx) ? new HttpHost(getProxyHost(ctx), getProxyPort(ctx)) : null;
    }

    public static boolean isProxyEnabled(Context ctx) {
        // Only the host decides, so a host set without a port still counts as a proxy.
        return getProxyHost(ctx) != null;
    }

    public static String getProxyHost(Context ctx) {
        return Proxy.getDefaultHost();
    }

    public static int getProxyPort(Context ctx) {
        return Proxy.getDefaultPort();
    }

    public static boolean isNetworkConnected(Context ctx) {
        return new HttpConnection(ctx).isNetworkAvailable();
    }

    public static boolean isNetworkAvailable(Context ctx) {
        return isNetworkConnected(ctx);
    }

    /** "wifi", the mobile access point name (e.g. "cmnet"), or null without a context, network or name. */
    public static String getAccessPoint(Context ctx) {
        NetworkInfo info = activeNetwork(ctx);
        if (info == null) {
            return null;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // A mobile network usually carries its access point name in the extra info; without one
        // the type name is used, lowercased the same way.
        String apn = info.getExtraInfo() != null ? info.getExtraInfo() : info.getTypeName();
        return apn == null ? null : apn.toLowerCase();
    }

    public static int getNetworkState(Context ctx) {
        if (!isNetworkConnected(ctx)) {
            return NETWORK_NONE;
        }
        // Every connected type other than Wi-Fi, Ethernet included, counts as mobile.
        return activeNetwork(ctx).getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }

    private static NetworkInfo activeNetwork(Context ctx) {
        // A null context gives null, which getAccessPoint passes on as null.
        if (ctx == null) {
            return null;
        }
        return ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }
}
