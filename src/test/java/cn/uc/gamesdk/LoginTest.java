/*
 * Login from the game's start against the stand-ins: UCGameSDK.login opens the login page, and the
 * test calls the web bridge as the page's script does (assets/ucgamesdk/ui/sdkui/login/index.html).
 */
package cn.uc.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ace.game.ui.GI;
import ace.game.ui.R;

import android.content.Intent;
import android.widget.TextView;

import cn.uc.gamesdk.data.AccountRecord;
import cn.uc.gamesdk.init.UcidLoginManager;
import cn.uc.gamesdk.service.LoginService;
import cn.uc.gamesdk.storage.SqliteDbCache;
import cn.uc.gamesdk.storage.dao.GameUserHistoryDao;
import cn.uc.gamesdk.view.SdkWebActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import stubs.Accounts;
import stubs.Device;
import stubs.Page;
import stubs.SdkServer;

/**
 * Login tests through the web bridge, calling it as the login page's script would. stands and
 * pages come from PagesRun. Each test records the codes the SDK passes to the game's listener in
 * codes.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends PagesRun {

    /**
     * Every code the listener gets, in order. The tests check both which codes arrived and how
     * many.
     */
    private final List<Integer> codes = new ArrayList<Integer>();
    private final UCCallbackListener<String> listener = (code, msg) -> codes.add(code);
    /**
     * The game's launcher after its SDK init succeeded. Once pages are installed, init may start
     * the SDK's page-update activity; it runs as Android would run it.
     */
    public static GI startGame() {
        // Each pass of the wait loop starts any activity GI asked for, such as the page update, as
        // SdkWebActivity. It runs that activity until it finishes and destroys it, then checks for
        // the success status text.
        GI gi = Robolectric.buildActivity(GI.class).setup().get();
        TextView status = gi.findViewById(R.id.textView2);
        assertTrue("init", Device.runUntil(() -> {
            Intent next = Shadows.shadowOf(gi).getNextStartedActivity();
            if (next != null) {
                ActivityController<SdkWebActivity> update = Robolectric.buildActivity(SdkWebActivity.class, next).setup();
                Device.runUntil(update.get()::isFinishing, 30000);
                update.pause().stop().destroy();
            }
            return status.getText().toString().contains("成功");
        }, 30000));
        return gi;
    }

    /** UCGameSDK.login opens the page; the page's onload asks for its config. */
    public static Page openLogin(GI gi, UCCallbackListener<String> l, List<Page> pages) throws Exception {
        // Page.openedFrom picks up the activity that login started. The page is kept in pages with
        // the others this test opens.
        UCGameSDK.defaultSDK().login(gi, l);
        Page page = Page.openedFrom(gi);
        pages.add(page);
        // Asks for the config first, as the page's onload does, before any other bridge call.
        page.call("LoginService", "getLoginConfig", "{}");
        return page;
    }

    public static JSONObject login(Page page, String account, String password, int type, boolean remember) throws Exception {
        // accountType is 0 for a UC account and 1 for a game account in these tests.
        // rememberPassword decides whether the history keeps the password.
        return page.callAsync("LoginService", "login", new JSONObject().put("account", account)
                .put("password", password).put("accountType", type).put("rememberPassword", remember).toString());
    }

    static JSONArray history(Page page, int type) throws Exception {
        // Returns only the data array of the reply: the stored records of that account type.
        return page.callAsync("LoginService", "getLoginHistory", "{\"accountType\":" + type + "}").getJSONArray("data");
    }

    @Test
    public void sdkAccountLoginGivesIssuedSidAndSessionRefreshReplacesIt() throws Exception {
        stands.accounts.add("alice", "pw1");
        GI gi = startGame();
        Page page = openLogin(gi, listener, pages);

        // The bridge's success reply is not the SDK's report to the game; that report is code 0 on
        // the listener, which the next line waits for.
        JSONObject ok = login(page, "alice", "pw1", 0, true);
        assertTrue(ok.toString(), ok.getBoolean("success"));
        assertTrue(Device.runUntil(() -> codes.contains(0), 5000));
        String sid = UCGameSDK.defaultSDK().getSid();
        assertEquals("alice", stands.accounts.session(sid).name);

        // ucid.user.refreshLogin: the timer fires 60 s before the timeout; a 61 s session refreshes in 1 s
        UcidLoginManager.startSessionTimer(gi, sid, 61);
        // startSessionTimer is given a 61 s timeout, so the refresh fires about 1 s later.
        // Afterwards the new sid belongs to the same account, and the old one has no session left
        // at the server.
        assertTrue(Device.runUntil(() -> !sid.equals(UCGameSDK.defaultSDK().getSid()), 10000));
        assertEquals("alice", stands.accounts.session(UCGameSDK.defaultSDK().getSid()).name);
        assertNull("the old sid ended", stands.accounts.session(sid));
    }

    @Test
    public void wrongPasswordShowsServerErrorAndClosingThePageGivesMinus600() throws Exception {
        stands.accounts.add("alice", "pw1");
        GI gi = startGame();
        Page page = openLogin(gi, listener, pages);

        // A wrong password gives the page the server's message. The game's listener hears nothing.
        JSONObject bad = login(page, "alice", "nope", 0, true);
        assertFalse(bad.getBoolean("success"));
        assertEquals("wrong account or password", bad.getString("msg"));
        // The condition is always false, so this just lets 200 ms pass before checking that no
        // code arrived.
        Device.runUntil(() -> false, 200);
        assertTrue(codes.isEmpty());

        // Closing the page through exitSdk reports LOGIN_EXIT exactly once.
        page.call("LoginService", "exitSdk", "{}");
        assertTrue(page.closeIfFinished());
        assertTrue(Device.runUntil(() -> codes.contains(UCGameSDKStatusCode.LOGIN_EXIT), 5000));
        assertEquals(1, codes.size());
    }

    /** An alpha account's login is not reported by the SDK; the page reports it with loginNotifyCp. */
    @Test
    public void alphaAccountLoginIsReportedByThePage() throws Exception {
        // An account marked alpha at the server.
        stands.accounts.add("carol", "pw3").alpha = true;
        Page page = openLogin(startGame(), listener, pages);

        JSONObject ok = login(page, "carol", "pw3", 0, true);
        // The reply flags the account with isAlpha 1, and the SDK stays silent until the page
        // sends loginNotifyCp.
        assertEquals(1, ok.getJSONObject("data").getInt("isAlpha"));
        Device.runUntil(() -> false, 200);
        assertTrue(codes.isEmpty());
        // The page passes code 0 with the login reply's msg. The test expects the listener to get
        // LOGIN_FAIL for this notify.
        page.call("LoginService", "loginNotifyCp", new JSONObject().put("code", 0).put("msg", ok.get("msg")).toString());
        assertTrue(Device.runUntil(() -> codes.contains(UCGameSDKStatusCode.LOGIN_FAIL), 5000));
    }

    @Test
    public void registerThenDoLoginForRegisterLogsIn() throws Exception {
        GI gi = startGame();
        Page page = openLogin(gi, listener, pages);

        // register alone reports nothing to the game; code 0 arrives only after
        // doLoginForRegister.
        JSONObject reg = page.callAsync("LoginService", "register",
                "{\"name\":\"bob\",\"nickName\":\"Bob\",\"password\":\"pw2\"}");
        assertTrue(reg.toString(), reg.getBoolean("success"));
        assertTrue(codes.isEmpty());
        page.call("LoginService", "doLoginForRegister", "{}");
        assertTrue(Device.runUntil(() -> codes.contains(0), 5000));
        assertEquals("bob", stands.accounts.session(UCGameSDK.defaultSDK().getSid()).name);
    }

    @Test
    public void gameAccountLoginIsStoredUnderItsBoundUcid() throws Exception {
        // The game's own login gives a sid that the stand-in issued for the game account.
        Accounts.Account hero = stands.accounts.add("hero", "x");
        String gameSid = stands.accounts.issueSid(hero);
        // The game's own login hook: SUCCESS only for hero with hpw, otherwise
        // LOGIN_GAME_USER_AUTH_FAIL. It sets the same sid in both cases.
        IGameUserLogin gameLogin = (account, password) -> {
            GameUserLoginResult r = new GameUserLoginResult();
            r.setLoginResult("hero".equals(account) && "hpw".equals(password) ? UCGameSDKStatusCode.SUCCESS : UCGameSDKStatusCode.LOGIN_GAME_USER_AUTH_FAIL);
            r.setSid(gameSid);
            return r;
        };
        GI gi = startGame();
        // Passing the hook and a title makes the config allow game login and carry that title.
        UCGameSDK.defaultSDK().login(gi, listener, gameLogin, "Hero id");
        Page page = Page.openedFrom(gi);
        pages.add(page);
        JSONObject config = page.call("LoginService", "getLoginConfig", "{}").getJSONObject("data");
        assertTrue(config.getBoolean("allowGameLogin"));
        assertEquals("Hero id", config.getString("gameAccountTitle"));

        // Type 1 sends the login through the game's hook instead of the UC account check.
        JSONObject ok = login(page, "hero", "hpw", 1, true);
        assertTrue(ok.toString(), ok.getBoolean("success"));
        assertTrue(Device.runUntil(() -> codes.contains(0), 5000));
        Accounts.Account bound = stands.accounts.session(UCGameSDK.defaultSDK().getSid());
        // The server binds the game account under the name "game:hero", and this is the account
        // the new sid belongs to.
        assertEquals("game:hero", bound.name);

        ArrayList<AccountRecord> stored = new GameUserHistoryDao(gi).queryAll();
        assertEquals(1, stored.size());
        assertEquals("hero", stored.get(0).getAccount());
        // The stored record keeps the bound account's ucid as a string.
        assertEquals(String.valueOf(bound.ucid), stored.get(0).getBindedUcid());
        JSONArray listed = history(page, 1);
        assertEquals(1, listed.length());
        assertEquals("hpw", listed.getJSONObject(0).getString("password"));
    }

    @Test
    public void historyIsStoredListedDeletedKeptAcrossRunsAndSyncedWhenEmpty() throws Exception {
        long aliceUcid = stands.accounts.add("alice", "pw1").ucid;
        long bobUcid = stands.accounts.add("bob", "pw2").ucid;
        // Resets the history flag, so the first listing asks the server once. The server has
        // nothing for this device yet, so the list is empty.
        newProcess();
        GI gi = startGame();
        Page page = openLogin(gi, listener, pages);
        assertTrue(listed(page).isEmpty());
        assertEquals("an empty history asks the server", 1, called("ucid.user.ucidHistory"));

        login(page, "alice", "pw1", 0, true);
        login(page, "bob", "pw2", 0, false);
        // alice was remembered and shows pw1. bob was not remembered and shows "".
        assertEquals("{alice=pw1, bob=}", listed(page).toString());

        page.call("LoginService", "deleteLoginHistory", "{\"accountType\":0,\"account\":\"bob\"}");
        assertEquals("{alice=pw1}", listed(page).toString());
        // Deleting and listing again does not ask the server, because the history was already
        // loaded in this process.
        assertEquals("the history was loaded once", 1, called("ucid.user.ucidHistory"));
        page.call("LoginService", "exitSdk", "{}");
        page.closeIfFinished();

        // A new run: the database is reopened from its file and the process state is new.
        SqliteDbCache.closeAll(null);
        // Closing every cached database and resetting the flag makes the next listing read the
        // database file as a new process would. alice stays and bob stays deleted.
        newProcess();
        page = openLogin(gi, listener, pages);
        assertEquals("{alice=pw1}", listed(page).toString());

        // Emptied, the history is synced from the server: the ucids used on this device.
        page.call("LoginService", "deleteLoginHistory", "{\"accountType\":0,\"account\":\"alice\"}");
        // Deleting the last record empties the history, so the next listing asks the server again.
        // The server returns the two ucids used on this device, listed by ucid with empty
        // passwords, and the call count becomes 2.
        assertEquals("{" + aliceUcid + "=, " + bobUcid + "=}", listed(page).toString());
        assertEquals(2, called("ucid.user.ucidHistory"));
    }

    /** A process starts with its history not yet synced from the server. */
    private static void newProcess() throws Exception {
        // historyLoaded is a static field, so it is written with a null target.
        Field loaded = LoginService.class.getDeclaredField("historyLoaded");
        loaded.setAccessible(true);
        loaded.setBoolean(null, false);
    }

    /** The page's history list: account to remembered password, by account. */
    private static TreeMap<String, String> listed(Page page) throws Exception {
        JSONArray list = history(page, 0);
        // The TreeMap sorts by account, which gives toString a fixed order for the comparisons.
        TreeMap<String, String> byAccount = new TreeMap<String, String>();
        for (int i = 0; i < list.length(); i++) {
            byAccount.put(list.getJSONObject(i).getString("account"), list.getJSONObject(i).getString("password"));
        }
        return byAccount;
    }

    private int called(String service) {
        int n = 0;
        // Holds the list's lock while counting, so that calls the server records meanwhile do not
        // change the list during the loop.
        synchronized (stands.sdk.calls) {
            for (SdkServer.Call c : stands.sdk.calls) {
                n += service.equals(c.service) ? 1 : 0;
            }
        }
        return n;
    }
}
