package cn.uc.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.uc.gamesdk.info.GameParamInfo;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.Device;
import stubs.Page;
import stubs.Stands;

/** The game's side of PayTest and FriendVipTest: an activity, SDK init, and login through the login page. */
final class PayVipSession {

    /** The results a listener got, in order (listeners run on the main looper). */
    static final class Got<T> implements UCCallbackListener<T> {
        final List<Integer> codes = new ArrayList<Integer>();
        final List<T> data = new ArrayList<T>();

        @Override
        public void callback(int code, T d) {
            codes.add(code);
            data.add(d);
        }

        /** Waits for the n-th result (from 1); its code. */
        int code(int n) {
            // n counts from 1, so code(1) waits for the first callback. No result within 30 s
            // fails the test.
            assertTrue("no result " + n, Device.runUntil(() -> codes.size() >= n, 30000));
            return codes.get(n - 1);
        }

        T data(int n) {
            // Calls code(n) first, so data(n) also waits and fails the same way when no result
            // arrives.
            code(n);
            return data.get(n - 1);
        }
    }

    /** A game activity on a connected device, with the SDK initialised (GI's game params). */
    static Activity initedGame() throws Exception {
        Device.online(RuntimeEnvironment.getApplication());
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        GameParamInfo gp = new GameParamInfo();
        gp.setCpId(1001);
        gp.setGameId(2001);
        gp.setServerId(1);
        Got<String> init = new Got<String>();
        UCGameSDK.defaultSDK().initSDK(game, UCLogLevel.DEBUG, true, gp, init);
        // Init must succeed before any login or pay; only then is the activity returned.
        assertEquals(UCGameSDKStatusCode.SUCCESS, init.code(1));
        return game;
    }

    /** Logs an account of the stand-in in through the login page, as its script does; the account's ucid. */
    static long login(Stands stands, Activity game, String name) throws Exception {
        // Every account gets the password secret1, which the login call below sends.
        long ucid = stands.accounts.add(name, "secret1").ucid;
        Got<String> login = new Got<String>();
        UCGameSDK.defaultSDK().login(game, login);
        Page page = Page.openedFrom(game);
        assertTrue(page.callAsync("LoginService", "login", "{\"account\":\"" + name
                + "\",\"password\":\"secret1\",\"accountType\":0,\"rememberPassword\":false}").optBoolean("success"));
        assertEquals(UCGameSDKStatusCode.SUCCESS, login.code(1));
        // The login page is exited and closed, so the caller's next Page.openedFrom finds a new
        // page, not this one.
        page.call("LoginService", "exitSdk", "{}");
        page.closeIfFinished();
        return ucid;
    }
}
