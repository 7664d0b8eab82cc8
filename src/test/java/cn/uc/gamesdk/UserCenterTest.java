/*
 * The user centre from the game's start: after a login, enterUserCenter opens the page, and the
 * test calls the web bridge as the page's script does (assets/ucgamesdk/ui/sdkui/user_center).
 */
package cn.uc.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ace.game.ui.GI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Accounts;
import stubs.Device;
import stubs.Page;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest extends PagesRun {

    @Test
    public void userCentreChangesPasswordLogsOutAndClosingGivesZero() throws Exception {
        Accounts.Account alice = stands.accounts.add("alice", "pw1");
        GI gi = LoginTest.startGame();
        List<Integer> login = new ArrayList<Integer>();
        Page page = LoginTest.openLogin(gi, (code, msg) -> login.add(code), pages);
        LoginTest.login(page, "alice", "pw1", 0, true);
        page.call("LoginService", "exitSdk", "{}");
        page.closeIfFinished();
        // The test waits for code 0 from the login listener before entering the user centre,
        // because enterUserCenter without a login answers NO_LOGIN, as the end of this test shows.
        assertTrue(Device.runUntil(() -> login.contains(0), 5000));

        List<Integer> centre = new ArrayList<Integer>();
        UCGameSDK.defaultSDK().enterUserCenter(gi, (code, msg) -> centre.add(code));
        Page uc = Page.openedFrom(gi);
        pages.add(uc);
        assertTrue(uc.url(), uc.url().endsWith("/user_center/index.html"));
        JSONObject user = uc.call("CommonService", "getCurrUser", "{}").getJSONObject("data");
        assertEquals(alice.ucid, user.getLong("ucid"));
        assertEquals("alice", user.getString("nickname"));

        JSONObject wrong = uc.callAsync("LoginService", "changePassword", "{\"oldPassword\":\"bad\",\"password\":\"pw2\"}");
        assertFalse(wrong.getBoolean("success"));
        // The refused change leaves the stored password as pw1, so the success that follows is the
        // only change.
        assertEquals("pw1", alice.password);
        JSONObject changed = uc.callAsync("LoginService", "changePassword", "{\"oldPassword\":\"pw1\",\"password\":\"pw2\"}");
        assertTrue(changed.toString(), changed.getBoolean("success"));
        assertEquals("pw2", alice.password);

        uc.call("LoginService", "logout", "{}");
        // After logout, getSid returns the empty string.
        assertEquals("", UCGameSDK.defaultSDK().getSid());
        uc.call("LoginService", "exitSdk", "{}");
        assertTrue(uc.closeIfFinished());
        assertTrue(Device.runUntil(() -> centre.contains(0), 5000));
        // A size of exactly 1 shows that logout and exitSdk together gave the centre listener a
        // single result, the 0.
        assertEquals(1, centre.size());

        // Logged out, the user centre no longer opens.
        UCGameSDK.defaultSDK().enterUserCenter(gi, (code, msg) -> centre.add(code));
        // The new listener adds to the same list, so NO_LOGIN is found after the earlier 0.
        assertTrue(Device.runUntil(() -> centre.contains(UCGameSDKStatusCode.NO_LOGIN), 5000));
    }
}
