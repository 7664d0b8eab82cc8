/*
 * Stands for an SDK page's script, which Robolectric's WebView does not run: it opens the page
 * activity that the SDK started, and calls the web bridge with the arguments that the page's
 * script passes (src/main/assets/ucgamesdk/ui/sdkui/<node>/index.html).
 */
package stubs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.uc.gamesdk.view.SdkWebActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

public class Page {

    public final ActivityController<SdkWebActivity> controller;
    public final SdkWebActivity activity;
    private final WebView view;
    private final ShadowWebView web;

    private Page(Intent intent) {
        controller = Robolectric.buildActivity(SdkWebActivity.class, intent).setup();
        activity = controller.get();
        view = find(activity.getWindow().getDecorView());
        web = Shadows.shadowOf(view);
    }

    /** The SDK page that the activity started, once it has loaded its page. */
    public static Page openedFrom(Activity from) {
        Intent[] next = new Intent[1];
        if (!Device.runUntil(() -> (next[0] = Shadows.shadowOf(from).getNextStartedActivity()) != null, 10000)) {
            throw new AssertionError("no page was opened");
        }
        Page page = new Page(next[0]);
        if (!Device.runUntil(() -> page.url() != null, 20000)) {
            throw new AssertionError("the page loaded nothing");
        }
        return page;
    }

    private String pageUrl;

    /** The page loaded last (not a script call). */
    public String url() {
        String u = web.getLastLoadedUrl();
        if (u != null && !u.startsWith("javascript:") && !u.equals("about:blank")) {
            pageUrl = u;
        }
        return pageUrl;
    }

    /** A synchronous action: its result as the page gets it. */
    public JSONObject call(String service, String action, String args) throws Exception {
        url();
        return new JSONObject(activity.exec(service, action, args, ""));
    }

    /** An asynchronous action (callback id = action, as the login and user-centre pages do): the result the page is called back with. */
    public JSONObject callAsync(String service, String action, String args) throws Exception {
        url();
        String prefix = "javascript:ucbridge_callback('" + action + "', ";
        String sync = activity.exec(service, action, args, action);
        if (sync.length() > 0) {
            return new JSONObject(sync);
        }
        if (!Device.runUntil(() -> {
            String u = web.getLastLoadedUrl();
            return u != null && u.startsWith(prefix);
        }, 30000)) {
            throw new AssertionError("no answer to " + action);
        }
        String u = web.getLastLoadedUrl();
        view.loadUrl("about:blank");
        return new JSONObject(u.substring(prefix.length(), u.length() - 1).replace("%25", "%"));
    }

    /** Lets the activity end as Android would once it has finished itself; tells whether it had. */
    public boolean closeIfFinished() {
        Device.runUntil(activity::isFinishing, 5000);
        if (!activity.isFinishing()) {
            return false;
        }
        controller.pause().stop().destroy();
        Device.runUntil(() -> false, 100);
        return true;
    }

    private static WebView find(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = find(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
