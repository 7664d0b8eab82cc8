package cn.uc.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import ace.game.ui.GI;
import ace.game.ui.R;

import cn.uc.gamesdk.pack.SdkPreferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Device;
import stubs.SdkServer;
import stubs.Stands;

/** SDK init from the game's start (GI.onCreate calls initSDK), over the transport to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InitTest {

    private Stands stands;

    @After
    public void stopStands() {
        // Null when a test never started them.
        if (stands != null) {
            stands.stop();
        }
    }

    private GI startGame() throws Exception {
        stands = new Stands().start();
        Device.online(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(GI.class).setup().get();
    }

    private static String status(GI gi) {
        TextView st = gi.findViewById(R.id.textView2);
        Device.runUntil(() -> st.getText().length() > 0, 30000);
        return st.getText().toString();
    }

    /**
     * A login before init gets NO_INIT; then the game's start (debug mode, on the alternate debug
     * host) inits over system.config and si.apply and gets 0.
     */
    @Test
    public void initReportsZeroFromGameStart() throws Exception {
        Device.online(RuntimeEnvironment.getApplication());
        // 1 marks no answer yet; the wait ends on any other code.
        int[] login = { 1 };
        UCGameSDK.defaultSDK().login(RuntimeEnvironment.getApplication(), (code, msg) -> login[0] = code);
        Device.runUntil(() -> login[0] != 1, 5000);
        assertEquals(UCGameSDKStatusCode.NO_INIT, login[0]);

        // Set before the game starts so init's requests go to this host, as the recorded calls
        // below show.
        UCGameSDK.defaultSDK().setAlternateDebugHost("dbg.gamesvc.example");
        GI gi = startGame();
        assertEquals("SDK初始化成功", status(gi)); // GI shows this for code 0 only
        List<String> services = new ArrayList<String>();
        // Read under the list's lock, as the server adds to it while it runs.
        synchronized (stands.sdk.calls) {
            for (SdkServer.Call c : stands.sdk.calls) {
                services.add(c.service + "@" + c.host);
            }
        }
        assertTrue(services.toString(), services.contains("system.config@dbg.gamesvc.example")
                && services.contains("si.apply@dbg.gamesvc.example"));
    }

    /** With the stand-in stopped the init listener gets -100 and the game lives on. */
    @Test
    public void initFailsWithMinus100WhenServerIsDown() throws Exception {
        stands = new Stands().start();
        stands.stop(); // the proxy still points at its (now closed) port: nothing leaves the machine
        Device.online(RuntimeEnvironment.getApplication());
        GI gi = Robolectric.buildActivity(GI.class).setup().get();
        assertTrue(status(gi), status(gi).startsWith("SDK初始化失败 " + UCGameSDKStatusCode.INIT_FAIL));
        assertFalse(gi.isFinishing());
    }

    /** On a first init (no si kept yet) system.config answers but si.apply fails: init reports -100. */
    @Test
    public void initFailsWithMinus100WhenSiApplyFails() throws Exception {
        stands = new Stands().start();
        // Only si.apply fails; system.config answers as usual.
        stands.sdk.register("si.apply", call -> {
            throw new SdkServer.Failure(500, "si service down");
        });
        Device.online(RuntimeEnvironment.getApplication());
        GI gi = Robolectric.buildActivity(GI.class).setup().get();
        assertTrue(status(gi), status(gi).startsWith("SDK初始化失败 " + UCGameSDKStatusCode.INIT_FAIL));
        // A failed si.apply keeps no si, so the next init again counts as a first one.
        assertNull(SdkPreferences.getSi(gi));
    }
}
