/*
 * Hosts SDK web pages in a WebView and lets page script call Java services through the object
 * registered as ucbridge. onCreate builds the view, hooks page starts and console output, then
 * creates the services listed in the assets. exec checks the current page URL, finds the service
 * by name and parses the JSON arguments. It then either returns the result at once or runs the
 * service on a new thread and hands the result back through ucbridge_callback. pageUrl is written
 * on the UI thread and by loadUrl from any thread, and read by exec on the JavaScript thread,
 * hence volatile.
 */
package cn.uc.bridge;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.uc.bridge.service.BridgeService;
import cn.uc.bridge.service.ServiceResult;
import cn.uc.gamesdk.log.Logger;
import cn.uc.gamesdk.service.ServiceResultConverter;
import cn.uc.gamesdk.view.LoadingDialog;

import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 承载SDK页面的Activity：页面通过JS接口ucbridge调用services.xml中配置的业务
 */
public class WebBridge extends Activity {
    private static final String TAG = "WebBridge";

    private WebView webView;
    /** URL of the page shown, whose calls the bridge checks. */
    private volatile String pageUrl;
    /**
     * Services keyed by the name attribute in services.xml; a later entry with the same name
     * replaces an earlier one.
     */
    private final HashMap<String, BridgeService> services = new HashMap<String, BridgeService>();
    private final Console console = new Console();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        // Page script reaches exec under the global name ucbridge; on newer platform levels only
        // methods marked @JavascriptInterface are exposed this way.
        webView.addJavascriptInterface(this, "ucbridge");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Records the URL as the page starts, before its script can call exec, so calls
                // are checked against the page now loading.
                trackPage(url);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                // Gives subclasses a hook whenever back/forward history changes.
                onUpdateWebviewHistory();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage msg) {
                console.log(msg.message());
                // Returning true marks the message handled, so the WebView does not log it again
                // itself.
                return true;
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        View bar = topBar();
        // topBar returns null in this class, so only a subclass that overrides it adds a bar.
        if (bar != null) {
            layout.addView(bar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        // Height 0 with weight 1 makes the WebView take all the height the bar leaves.
        layout.addView(webView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
        loadServices();
    }

    /* 按services.xml创建业务: <service name="..." class="..."/> */
    private void loadServices() {
        // Any failure while opening, parsing or instantiating is logged once and ends the load,
        // keeping the services created up to that point.
        try {
            InputStream in = getAssets().open(BridgeConfig.ASSET_PATH_SERVICE_XML);
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                // Walks every parse event; only start tags named service create anything, other
                // tags and text are skipped.
                for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                    if (e == XmlPullParser.START_TAG && "service".equals(parser.getName())) {
                        // The class must be a BridgeService with a public no-argument constructor,
                        // otherwise newInstance or the cast throws and later entries are not read.
                        BridgeService service = (BridgeService) Class.forName(
                                parser.getAttributeValue(null, "class")).newInstance();
                        // Gives the service this activity so it can call loadUrl, spinnerStart and
                        // the other public methods.
                        service.ctx = this;
                        services.put(parser.getAttributeValue(null, "name"), service);
                    }
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Logger.error(TAG, "loadServices", "SDK INNER API call error", "services.xml", e);
        }
    }

    /**
     * 页面调用业务。同步业务直接返回结果；异步业务返回""，结果在工作线程中得出后通过
     * ucbridge_callback(callbackId, result)回调页面
     */
    @JavascriptInterface
    public String exec(final String service, final String action, String argsJson, final String callbackId) {
        // Read once so the check and the error text use the same value even if a page start
        // changes pageUrl meanwhile.
        String url = pageUrl;
        if (url == null || !(url.startsWith("file://") || TrustDomain.isUrlFromTrustDomain(url))) {
            return ServiceResultConverter.toErrorResult("untrusted page: " + url).toString();
        }
        final BridgeService target = services.get(service);
        if (target == null) {
            return ServiceResultConverter.toActionNotFoundResult(service, action).toString();
        }
        final JSONObject args;
        try {
            // A null or empty argument string becomes an empty object; malformed JSON comes back
            // as an error result for the action.
            args = argsJson == null || argsJson.length() == 0 ? new JSONObject() : new JSONObject(argsJson);
        } catch (JSONException e) {
            return ServiceResultConverter.toErrorResultStr(action, e);
        }
        // The service decides per action whether the page gets the result as the return value.
        if (target.isSynch(action)) {
            return call(target, service, action, args, callbackId);
        }
        // Each asynchronous call gets its own thread, so results can reach the page in any order;
        // the page matches them by callbackId.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = call(target, service, action, args, callbackId);
                // a javascript: URL is percent-decoded before it runs, so a % in the result is escaped
                loadUrl("javascript:ucbridge_callback('" + callbackId + "', " + result.replace("%", "%25") + ")");
            }
        }).start();
        // The page gets an empty string at once and must wait for ucbridge_callback.
        return "";
    }

    /**
     * Turns a null result into action-not-found and any exception into an error string, so exec
     * never throws back into the page.
     */
    private static String call(BridgeService target, String service, String action, JSONObject args,
            String callbackId) {
        try {
            ServiceResult result = target.execute(action, args, callbackId);
            if (result == null) {
                result = ServiceResultConverter.toActionNotFoundResult(service, action);
            }
            return result.toString();
        } catch (Exception e) {
            Logger.error(TAG, "exec", "SDK INNER API call error", service + "." + action, e);
            return ServiceResultConverter.toErrorResultStr(action, e);
        }
    }

    /** 加载页面或执行javascript:，可在任意线程调用 */
    public void loadUrl(final String url) {
        // Records the URL here too, since this may run off the UI thread before onPageStarted
        // fires for it.
        trackPage(url);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    private void trackPage(String url) {
        // javascript: URLs run inside the current page, so they leave the URL exec checks
        // unchanged.
        if (!url.startsWith("javascript:")) {
            pageUrl = url;
        }
    }

    public void spinnerStart(String title, String msg, int mask) {
        // The title is not shown; only msg and mask reach the dialog.
        LoadingDialog.show(this, msg, null, mask);
    }

    public void spinnerStop() {
        LoadingDialog.hide(this);
    }

    public void endActivity() {
        // finish is posted to the UI thread, so services may call this from a worker thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    public void backHistory() {
        // With no history the page stays put; the history hook runs either way.
        if (webView.canGoBack()) {
            webView.goBack();
        }
        onUpdateWebviewHistory();
    }

    public boolean hasBackHistory() {
        return webView.canGoBack();
    }

    /** The bar shown above the page; none here. */
    protected View topBar() {
        return null;
    }

    /** Called when the page history changes. */
    public void onUpdateWebviewHistory() {
    }

    public Context getContext() {
        return this;
    }

    @Override
    protected void onDestroy() {
        // Releases the LoadingDialog before the activity is torn down.
        LoadingDialog.release();
        super.onDestroy();
    }
}
