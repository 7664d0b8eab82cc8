package cn.uc.gamesdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import ace.game.ui.GI;

import cn.uc.gamesdk.LoginTest;
import cn.uc.gamesdk.PagesRun;
import cn.uc.gamesdk.UCGameSDK;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import stubs.Device;
import stubs.FriendVipServices;
import stubs.Page;

/** What the SDK offers its pages besides login: game and SDK info, toast, page params, stat, apps, callSdkServer. */
@RunWith(RobolectricTestRunner.class)
public class PageServicesTest extends PagesRun {

    @Test
    public void pagesReachTheCommonServicesAndTheSdkServer() throws Exception {
        // The VIP record is keyed by the new account's ucid, so vip.user.isVip at the end answers
        // status 1 for this player.
        long ucid = stands.accounts.add("alice", "pw1").ucid;
        FriendVipServices.setVip(ucid, true, 2, "2026-01-01", "2027-01-01");
        GI gi = LoginTest.startGame();
        Page page = LoginTest.openLogin(gi, (code, msg) -> { }, pages);
        // Every check below runs with this login in place.
        assertTrue(LoginTest.login(page, "alice", "pw1", 0, true).getBoolean("success"));

        JSONObject game = page.call("CommonService", "getGameInfo", "{}").getJSONObject("data");
        assertEquals(2001, game.getInt("gameId"));
        assertEquals(1, game.getInt("serverId"));
        assertTrue(page.call("CommonService", "getSdkInfo", "{}").getJSONObject("data").has("model"));

        page.call("CommonService", "toast", "{\"msg\":\"hello\"}");
        // The toast appears after the main looper runs, so this pumps it for up to 5 s. The assert
        // on the next line turns a timeout into a failure.
        Device.runUntil(() -> "hello".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        page.call("CommonService", "setPageParams", "{\"key\":\"tab\",\"value\":3}");
        // The value 3 set under "tab" reads back as 3.
        assertEquals(3, page.call("CommonService", "getPageParams", "{\"key\":\"tab\"}").getInt("data"));
        page.call("CommonService", "clearPageParams", "{}");
        // After clearing, the reply for the same key has no data member at all.
        assertFalse(page.call("CommonService", "getPageParams", "{\"key\":\"tab\"}").has("data"));

        assertTrue(page.call("CommonService", "stat", "{\"business\":\"page\",\"step\":\"S\"}").getBoolean("success"));
        // The same stat without a step fails, so step is required.
        assertFalse(page.call("CommonService", "stat", "{\"business\":\"page\"}").getBoolean("success"));

        // an app that is not installed is downloaded from its page
        page.call("CommonService", "startOrDownloadApp",
                "{\"packageName\":\"no.such.app\",\"downloadUrl\":\"http://apps.gamesvc.example/a.apk\"}");
        // The package is not installed, so the action starts an activity whose data is the
        // download URL.
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("http://apps.gamesvc.example/a.apk"), next.getData());

        // the page's own server call carries the session (under the blank key) to the SDK server
        JSONObject vip = page.callAsync("SdkServerService", "callSdkServer", "{\"service\":\"vip.user.isVip\"}");
        // The message shows the whole reply if the call failed.
        assertTrue(vip.toString(), vip.getBoolean("success"));
        assertEquals(1, vip.getJSONObject("data").getInt("status"));
        assertEquals(UCGameSDK.defaultSDK().getSid(), stands.sdk.calls.get(stands.sdk.calls.size() - 1).data.getString(""));
    }
}
