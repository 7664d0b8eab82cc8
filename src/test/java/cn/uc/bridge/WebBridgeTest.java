/*
 * The web bridge's rules, on the login page that UCGameSDK.login opens from the game's start:
 * unknown services and actions, pages that are neither local nor in the trusted domains, and the
 * loading overlay that the bridge shows over its page.
 */
package cn.uc.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ace.game.ui.GI;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.os.Looper;
import android.view.ViewGroup;

import cn.uc.gamesdk.LoginTest;
import cn.uc.gamesdk.PagesRun;
import cn.uc.gamesdk.view.LoadingDialog;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import stubs.Device;
import stubs.Page;

@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest extends PagesRun {

    @Test
    public void unknownServiceOrActionIsNotFoundAndUntrustedPagesAreRefused() throws Exception {
        // The listener ignores login results; only the bridge's replies are checked.
        Page page = LoginTest.openLogin(LoginTest.startGame(), (code, msg) -> { }, pages);

        // An unknown service is refused in the reply of the call itself.
        JSONObject noService = page.call("NoSuchService", "getLoginConfig", "{}");
        assertFalse(noService.getBoolean("success"));
        assertEquals("Service=NoSuchService,Action=getLoginConfig not found", noService.getString("msg"));
        // an action the service does not know runs the asynchronous way and is called back
        JSONObject noAction = page.callAsync("LoginService", "noSuchAction", "{}");
        assertFalse(noAction.getBoolean("success"));
        assertEquals("Service=LoginService,Action=noSuchAction not found", noAction.getString("msg"));

        // a page of a trusted domain (system.config's trustDomain) may call the services
        page.activity.loadUrl("http://sdk.gamesvc.example/cs/page.html");
        assertTrue(page.call("LoginService", "getLoginConfig", "{}").getBoolean("success"));
        // others may not, look-alike hosts included, and nothing runs for them
        for (String url : new String[] { "http://evil.example/page.html", "http://notsdk.gamesvc.example/page.html",
                "http://sdk.gamesvc.example.evil.example/page.html" }) {
            page.activity.loadUrl(url);
            JSONObject refused = page.call("LoginService", "exitSdk", "{}");
            assertFalse(url, refused.getBoolean("success"));
            assertTrue(refused.getString("msg"), refused.getString("msg").startsWith("untrusted page"));
        }
        // Gives 100 ms in which a refused exitSdk, had it run, would have started closing the
        // page.
        Device.runUntil(() -> false, 100);
        assertFalse(page.activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void loadingOverlayFitsTheScreenStaysWhenShownDuringItsFadeOutAndGoesToTheNextPage() throws Exception {
        GI gi = LoginTest.startGame();
        Page page = LoginTest.openLogin(gi, (code, msg) -> { }, pages);
        Dialog loading = ShadowDialog.getLatestDialog();
        // The overlay's root view in the dialog's content; its first child holds the spinning icon
        // at index 1.
        ViewGroup mask = (ViewGroup) ((ViewGroup) loading.findViewById(android.R.id.content)).getChildAt(0);
        // the spinning icon is 8% of the 640 px wide screen
        assertEquals(51, ((ViewGroup) mask.getChildAt(0)).getChildAt(1).getBackground().getIntrinsicWidth());

        // frames held, the fade-out (100 ms) that a hide starts after 300 ms is still running when shown again
        page.activity.spinnerStart("", "", LoadingDialog.MASK_NO_CANCEL);
        // Paused frames keep the fade-out from finishing before the second spinnerStart.
        ShadowChoreographer.setPaused(true);
        page.activity.spinnerStop();
        // Waits past the 300 ms delay until the 100 ms fade-out is set on the mask.
        assertTrue(Device.runUntil(() -> mask.getAnimation() != null && mask.getAnimation().getDuration() == 100, 5000));
        page.activity.spinnerStart("", "", LoadingDialog.MASK_NO_CANCEL);
        ShadowChoreographer.setPaused(false);
        // One second covers delay and fade-out; the dialog must still show, since the second start
        // cancels the pending hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(loading.isShowing());

        // the page closes; the next one, opened before the first is destroyed, shows the overlay on its own window
        page.call("LoginService", "exitSdk", "{}");
        assertTrue(Device.runUntil(page.activity::isFinishing, 5000));
        Page next = LoginTest.openLogin(gi, (code, msg) -> { }, pages);
        // The latest dialog's context wraps the new page's activity, not the one that is
        // finishing.
        assertSame(next.activity, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }
}
