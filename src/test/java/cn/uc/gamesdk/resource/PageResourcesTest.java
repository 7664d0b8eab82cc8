/*
 * The SDK's page resources, driven from UCGameSDK with the stand-ins running: init installs the
 * pages from assets, a page opens from storage, the server's changed node is checked, downloaded
 * and applied, and setRexConfig turns all that off.
 */
package cn.uc.gamesdk.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCGameSDKStatusCode;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.data.download.DownloadEntry;
import cn.uc.gamesdk.data.download.RexFile;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.storage.StorageFactory;
import cn.uc.gamesdk.util.CommonUtil;
import cn.uc.gamesdk.view.SdkWebActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import stubs.Device;
import stubs.Page;
import stubs.SdkServer;
import stubs.Stands;
import stubs.UpdateServices;

@RunWith(RobolectricTestRunner.class)
public class PageResourcesTest {

    /**
     * The asset pages as files() returns them: paths under root(), sorted, with no stale mark;
     * ASSET_NODES gives the same pages as nodes() returns them, as "nbr ver".
     */
    private static final List<String> ASSET_FILES = Arrays.asList("login/index.html", "pay/index.html", "user_center/index.html");
    private static final List<String> ASSET_NODES = Arrays.asList("login 1", "pay 1", "user_center 1");

    private Stands stands;
    private Activity game;
    private Context app;
    /** The SDK activities started here; each is destroyed at the end (that releases the SDK's loading dialog). */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<ActivityController<? extends Activity>>();

    @Before
    public void start() throws Exception {
        stands = new Stands().start();
        app = RuntimeEnvironment.getApplication();
        Device.online(app);
        // A plain activity serves as the game: init and login get it as their context, and the SDK
        // pages they start are found from it with Page.openedFrom.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        for (ActivityController<? extends Activity> c : opened) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        // The rex config is turned back on through the same defaultSDK() after each test, because
        // withRexConfigOffInitUsesTheAssetPagesWithoutACheck turns it off.
        UCGameSDK.defaultSDK().setRexConfig(true, true);
        stands.stop();
    }

    @Test
    public void initInstallsThePagesAndTheNextStartAppliesTheServersChangedNode() throws Exception {
        assertEquals(UCGameSDKStatusCode.SUCCESS, awaitInit(startInit()));
        assertEquals(ASSET_NODES, nodes());
        assertEquals(ASSET_FILES, files());
        Page login = openLogin();
        assertEquals("file://" + root() + "/login/index.html", login.url());
        close(login);

        // Two files in the package: each one unzipped must be recorded.
        UpdateServices.of(stands).changeNode("login", "index.html", "<html>login v2</html>");
        UpdateServices.of(stands).changeNode("login", "js/app.js", "var v = 3;");
        // The number of SDK calls so far, so that updateCalls sees only the calls made by the
        // second init.
        int before = stands.sdk.calls.size();
        int[] code = startInit();
        // The stand-in's update frequency is 0: a start with stored pages updates in front (work type 1).
        Intent front = nextStarted();
        // The default of 0 makes a missing extra fail this comparison instead of throwing.
        assertEquals(SdkWebActivity.ACTIVITY_WORK_TYPE_REX_UPDATE, front.getIntExtra(SdkWebActivity.ACTIVITY_WORK_TYPE, 0));
        // The update page is started from the captured intent so that the update can run; its
        // controller goes into opened, so stop() destroys it.
        opened.add(Robolectric.buildActivity(SdkWebActivity.class, front).setup());
        assertEquals(UCGameSDKStatusCode.SUCCESS, awaitInit(code));
        // Exactly one check and then one download, in that order.
        assertEquals(Arrays.asList("update.match.check", "update.package.down"), updateCalls(before));
        // Only the login node's stored version changes, from 1 to 3; pay and user_center keep
        // version 1.
        assertEquals(Arrays.asList("login 3", "pay 1", "user_center 1"), nodes());
        // Both files of the package are recorded with no stale mark, beside the two asset files
        // that were not touched.
        assertEquals(Arrays.asList("login/index.html", "login/js/app.js", "pay/index.html", "user_center/index.html"), files());

        login = openLogin();
        assertEquals("file://" + root() + "/login/index.html", login.url());
        // The URL points at the stored file, so reading it checks the downloaded content rather
        // than the asset.
        assertEquals("<html>login v2</html>", read(new File(URI.create(login.url()))));
    }

    /** The integrity check resets the pages; the old file records must go before the node rows they hang on. */
    @Test
    public void aChangedStoredPageIsCopiedAgainAndOnlyTheNewCopiesAreRecorded() throws Exception {
        assertEquals(UCGameSDKStatusCode.SUCCESS, awaitInit(startInit()));
        File page = new File(root(), "login/index.html");
        Files.write(page.toPath(), "changed".getBytes(StandardCharsets.UTF_8));
        // The page is rewritten and its time moved back 60 seconds, so its modification time no
        // longer matches its file record.
        page.setLastModified(page.lastModified() - 60000);

        assertEquals(UCGameSDKStatusCode.SUCCESS, awaitInit(startInit()));
        assertEquals(ASSET_NODES, nodes());
        // No stale mark and no extra record: only the new copies are recorded.
        assertEquals(ASSET_FILES, files());
        try (InputStream asset = app.getAssets().open("ucgamesdk/ui/sdkui/login/index.html")) {
            // The stored page again matches the asset it was copied from.
            assertEquals(new String(asset.readAllBytes(), StandardCharsets.UTF_8), read(page));
        }
    }

    /** A check whose answer cannot be used (another project, without the client's pages) must still end. */
    @Test
    public void aCheckAnsweredWithAProjectThatLacksTheClientPagesDoesNotHoldBackTheNextPage() throws Exception {
        assertEquals(UCGameSDKStatusCode.SUCCESS, awaitInit(startInit()));
        // From here on, the check answers with a different project that has no nodes.
        stands.sdk.register("update.match.check", call -> json("{\"projectNbr\":\"other\",\"nodes\":[]}"));
        Page login = openLogin();
        int before = stands.sdk.calls.size();
        // Any reply of the SDK server (update frequency 0) starts a background check.
        login.callAsync("LoginService", "register", "{\"name\":\"player1\",\"nickName\":\"P\",\"password\":\"secret1\"}");
        // The check has been sent, but its answer cannot be used.
        assertTrue(Device.runUntil(() -> updateCalls(before).contains("update.match.check"), 30000));
        close(login);

        // The next login page still opens from the stored pages.
        assertEquals("file://" + root() + "/login/index.html", openLogin().url());
    }

    @Test
    public void withRexConfigOffInitUsesTheAssetPagesWithoutACheck() throws Exception {
        UCGameSDK.defaultSDK().setRexConfig(false, false);
        assertEquals(UCGameSDKStatusCode.SUCCESS, awaitInit(startInit()));
        assertEquals("file:///android_asset/ucgamesdk/ui/sdkui/login/index.html", openLogin().url());
        // Starting from index 0 covers every call of this test: no update call at all.
        assertEquals(Collections.emptyList(), updateCalls(0));
        // The storage root is never created when the rex config is off.
        assertFalse(new File(root()).exists());
    }

    private int[] startInit() throws Exception {
        GameParamInfo gp = new GameParamInfo();
        gp.setCpId(1001);
        gp.setGameId(2001);
        gp.setServerId(1);
        // Integer.MIN_VALUE marks "no answer yet"; the listener overwrites it with init's code.
        int[] code = { Integer.MIN_VALUE };
        UCGameSDK.defaultSDK().initSDK(game, UCLogLevel.ERROR, false, gp, (c, msg) -> code[0] = c);
        return code;
    }

    private static int awaitInit(int[] code) {
        // The wait fails the test after 30 seconds with no answer; otherwise the code is returned.
        assertTrue("init answered", Device.runUntil(() -> code[0] != Integer.MIN_VALUE, 30000));
        return code[0];
    }

    private Page openLogin() throws Exception {
        // The login result is ignored; only the page that opens is used.
        UCGameSDK.defaultSDK().login(game, (c, msg) -> { });
        Page page = Page.openedFrom(game);
        // The controller is kept so that stop() destroys the page if a test leaves it open.
        opened.add(page.controller);
        return page;
    }

    private static void close(Page page) {
        page.activity.finish();
        // finish() comes first, so closeIfFinished must find the page finished and return true.
        assertTrue(page.closeIfFinished());
    }

    private Intent nextStarted() {
        Intent[] next = new Intent[1];
        // Robolectric's getNextStartedActivity removes the intent it returns, so the assignment
        // inside the condition keeps that intent for the caller.
        assertTrue(Device.runUntil(() -> (next[0] = Shadows.shadowOf(game).getNextStartedActivity()) != null, 30000));
        return next[0];
    }

    private String root() {
        // The directory where the SDK stores pages under the app's files directory; the asset
        // pages live under the same ucgamesdk/ui/sdkui path.
        return app.getFilesDir().getAbsolutePath() + "/ucgamesdk/ui/sdkui";
    }

    /** The stored project's nodes as "nbr ver", sorted. */
    private List<String> nodes() {
        List<String> out = new ArrayList<String>();
        for (DownloadEntry n : StorageFactory.getRexNodeDao(app).getValidNodes(
                StorageFactory.getRexProjectDao(app).findValidProject(CommonUtil.isSdCardMounted()))) {
            // The valid nodes of the project that findValidProject picks for the current SD card
            // state, each as "nbr ver", for example "login 1".
            out.add(n.getRexNodeNbr() + " " + n.getVersion());
        }
        Collections.sort(out);
        return out;
    }

    /** Every file record as its path under the project, marked when its time is not the file's. */
    private List<String> files() {
        List<String> out = new ArrayList<String>();
        for (RexFile f : StorageFactory.getRexFileDao(app).findAll()) {
            boolean same = f.getLastModified() == new File(f.getPath()).lastModified();
            // The root and its slash are cut off, so root()+"/login/index.html" becomes
            // "login/index.html"; " (stale)" is added when the recorded time differs from the
            // file's.
            out.add(f.getPath().substring(root().length() + 1) + (same ? "" : " (stale)"));
        }
        Collections.sort(out);
        return out;
    }

    private List<String> updateCalls(int from) {
        List<String> out = new ArrayList<String>();
        // The list's lock is held while the calls from index from onward are copied, keeping only
        // the services whose names start with "update.".
        synchronized (stands.sdk.calls) {
            for (SdkServer.Call c : stands.sdk.calls.subList(from, stands.sdk.calls.size())) {
                if (c.service.startsWith("update.")) {
                    out.add(c.service);
                }
            }
        }
        return out;
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static JSONObject json(String s) throws SdkServer.Failure {
        try {
            return new JSONObject(s);
        } catch (Exception e) {
            // A reply that cannot be parsed becomes SdkServer.Failure with status 500, the checked
            // type that a handler passed to register may throw.
            throw new SdkServer.Failure(500, String.valueOf(e));
        }
    }
}
