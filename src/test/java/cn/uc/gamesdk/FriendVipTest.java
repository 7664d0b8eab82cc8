/*
 * One Robolectric test that follows the friend list, VIP state and VIP detail calls through three
 * rounds of a session: before login, after login with friends and VIP data set on the server side,
 * and after the server ends the session. Each Got collector is read by round, so code(1), code(2)
 * and code(3) match the three rounds of calls. stands is stopped in finally even when an assertion
 * fails.
 */
package cn.uc.gamesdk;

import static cn.uc.gamesdk.PayVipSession.initedGame;
import static cn.uc.gamesdk.PayVipSession.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.uc.gamesdk.PayVipSession.Got;
import cn.uc.gamesdk.info.UCFriendList;
import cn.uc.gamesdk.info.VipInfo;
import cn.uc.gamesdk.resource.RexUiController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.FriendVipServices;
import stubs.Stands;

@RunWith(RobolectricTestRunner.class)
public class FriendVipTest {

    /** Before login NO_LOGIN; after login the friend page and VIP state/details; an ended session fails and opens login. */
    @Test
    public void friendListAndVipFollowTheSession() throws Exception {
        Stands stands = new Stands().start();
        try {
            UCGameSDK sdk = UCGameSDK.defaultSDK();
            Activity game = initedGame();
            Got<UCFriendList> friends = new Got<UCFriendList>();
            Got<Boolean> isVip = new Got<Boolean>();
            Got<VipInfo> vipInfo = new Got<VipInfo>();
            // Asks for page 1 with 2 entries per page. Before login all three calls answer
            // NO_LOGIN.
            sdk.getUCZoneFriendList(game, 1, 2, 0, friends);
            sdk.isUCVip(game, isVip);
            sdk.getUCVipInfo(game, vipInfo);
            assertEquals(UCGameSDKStatusCode.NO_LOGIN, friends.code(1));
            assertEquals(UCGameSDKStatusCode.NO_LOGIN, isVip.code(1));
            assertEquals(UCGameSDKStatusCode.NO_LOGIN, vipInfo.code(1));

            // Logs player1 in and returns its ucid, which setVip uses below.
            long me = login(stands, game, "player1");
            long f1 = stands.accounts.add("friend1", "x").ucid;
            long f2 = stands.accounts.add("friend2", "x").ucid;
            // friend3 counts toward the total of 3 but falls outside the first page of two.
            stands.accounts.add("friend3", "x");
            // The last two arguments become the two privileges in order, so the privilege at index
            // 1 has id 9. Grade 3 appears in the expected "1 3 ... 2" text.
            FriendVipServices.setVip(me, true, 3, "2024-01-01", "2025-01-01", 7, 9);

            sdk.getUCZoneFriendList(game, 1, 2, 0, friends);
            assertEquals(UCGameSDKStatusCode.SUCCESS, friends.code(2));
            UCFriendList list = friends.data(2);
            // The total counts every friend, while the page holds only the first two, in the order
            // they were added.
            assertEquals(3, list.getTotalCount());
            assertEquals(2, list.getFriends().size());
            assertEquals(f1, list.getFriends().get(0).getUcid());
            assertEquals("friend2", list.getFriends().get(1).getNickName());
            assertEquals(f2, list.getFriends().get(1).getUcid());

            sdk.isUCVip(game, isVip);
            assertEquals(UCGameSDKStatusCode.SUCCESS, isVip.code(2));
            assertTrue(isVip.data(2));
            sdk.getUCVipInfo(game, vipInfo);
            assertEquals(UCGameSDKStatusCode.SUCCESS, vipInfo.code(2));
            VipInfo v = vipInfo.data(2);
            assertEquals("1 3 2024-01-01 2025-01-01 2", v.getStatus() + " " + v.getGrade() + " " + v.getValidFrom()
                    + " " + v.getValidTo() + " " + v.getPrivs().size());
            assertEquals(9, v.getPrivs().get(1).getPId());
            assertTrue(v.getPrivs().get(1).isEnjoy());

            // The session ends at the server: each gets its FAIL code (code 11), and the SDK opens its login page.
            stands.accounts.endSession(sdk.getSid());
            // Same three calls, now with the session ended at the server.
            sdk.getUCZoneFriendList(game, 1, 2, 0, friends);
            sdk.isUCVip(game, isVip);
            sdk.getUCVipInfo(game, vipInfo);
            assertEquals(UCGameSDKStatusCode.GETFRINDS_FAIL, friends.code(3));
            assertNull(friends.data(3));
            assertEquals(UCGameSDKStatusCode.VIP_FAIL, isVip.code(3));
            // On failure isVip gets false rather than null, while the two object results get null.
            assertFalse(isVip.data(3));
            assertEquals(UCGameSDKStatusCode.VIPINFO_FAIL, vipInfo.code(3));
            assertNull(vipInfo.data(3));
            // The SDK answers the failures by starting an activity whose HTML entry is the login
            // page.
            Intent opened = shadowOf(game).getNextStartedActivity();
            assertEquals("login", opened.getStringExtra(RexUiController.HTML_ENTRY_KEY));
        } finally {
            stands.stop();
        }
    }
}
