/*
 * Robolectric tests that drive the game launcher GI from start to quit against the servers Stands
 * runs. start brings up those servers, marks the device online, builds GI, and waits for init to
 * put any text into the status view. The tests then work the login page, the login check, the game
 * server link and the tick timer through GI's views and fields. shows waits for a given status
 * text and then asserts it, and stop shuts the servers down after each test.
 */
package ace.game.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import cn.uc.gamesdk.UCGameSDK;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.Device;
import stubs.Page;
import stubs.Stands;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    private Stands stands;
    /**
     * The controller is kept so that a test can drive pause, stop and destroy on GI itself.
     */
    private ActivityController<GI> game;
    private GI gi;
    private TextView status;

    @Before
    public void start() throws Exception {
        stands = new Stands().start();
        Device.online(RuntimeEnvironment.getApplication());
        game = Robolectric.buildActivity(GI.class).setup();
        gi = game.get();
        status = gi.findViewById(R.id.textView2);
        // Init may take up to 30 s. The tests read the exact status text only after some text has
        // appeared.
        assertTrue(Device.runUntil(() -> status.getText().length() > 0, 30000));
    }

    @After
    public void stop() {
        stands.stop();
    }

    private void shows(String text) {
        // runUntil's result is ignored here. The assertEquals after it reports the actual text if
        // the wait timed out.
        Device.runUntil(() -> status.getText().toString().equals(text), 15000);
        assertEquals(text, status.getText().toString());
    }

    /** Start screen, SDK init, login page, login check, game server 12, tick, picture, MBF, quit. */
    @Test
    public void startLogsInReachesTheGameServerAndPlays() throws Exception {
        assertEquals("SDK初始化成功", status.getText().toString());
        assertTrue(((TextView) gi.findViewById(R.id.textView1)).getText().length() > 0);
        ((TextView) gi.findViewById(R.id.server)).setText("12");
        // The server field was set to "12" just before, and the game server's first LOGIN line
        // later has to end in 12.
        gi.findViewById(R.id.bt_login).performClick();
        Page login = Page.openedFrom(gi);
        // register is called the asynchronous way and its reply is read once the callback arrives.
        // doLoginForRegister then logs in the account just registered, and exitSdk closes the
        // page.
        assertTrue(login.callAsync("LoginService", "register",
                "{\"name\":\"player1\",\"nickName\":\"P\",\"password\":\"secret1\"}").getBoolean("success"));
        login.call("LoginService", "doLoginForRegister", "{}");
        login.call("LoginService", "exitSdk", "{}");
        login.closeIfFinished();

        // Waits until picture bg01 is loaded into gi.res, then compares it byte for byte with the
        // asset file.
        Device.runUntil(() -> gi.res.containsKey("bg01"), 30000);
        assertArrayEquals(Files.readAllBytes(new File("stubs/assets/pic1/bg01.png").toPath()), gi.res.get("bg01"));
        shows("连接成功，通讯中"); // CO's status reaches the screen only on the tick
        assertEquals(Arrays.asList("192.168.0.3:6666"), stands.game.reached);
        // The first line the game server gets is LOGIN, then the SDK's current sid, then the
        // chosen server number.
        assertEquals("LOGIN " + UCGameSDK.defaultSDK().getSid() + " 12", stands.game.got.get(0));
        Device.runUntil(() -> gi.received.toString().contains("OK player1"), 5000);
        assertTrue(gi.received.toString(), gi.received.toString().startsWith("OK player1"));

        // Setting MBF hands GI a line to send. The test expects it to arrive at the game server
        // and MBF to be cleared to null.
        gi.MBF = "MOVE 3 4\n";
        Device.runUntil(() -> stands.game.got.contains("MOVE 3 4"), 5000);
        assertTrue(stands.game.got.toString(), stands.game.got.contains("MOVE 3 4"));
        assertEquals(null, gi.MBF);

        gi.findViewById(R.id.bt_quit).performClick();
        // The quit button finishes the activity.
        assertTrue(gi.isFinishing());
    }

    /** A made-up sid, a missing picture, server 1, and a stopped game server, each on screen. */
    @Test
    public void errorsLandInRecErrOrConF() throws Exception {
        // The server rejects an unknown sid: the status shows the failure with the reply NO, CS
        // becomes 3, and no game server connection is made.
        gi.check("made-up-sid");
        shows("登录验证失败 NO");
        assertEquals(3, gi.CS);
        assertTrue(stands.game.reached.isEmpty());

        // Creating RC for a resource name that does not exist shows a load failure ending in
        // -RC404.
        new RC(gi, "zzzz");
        shows("资源 zzzz 载入失败 -RC404");

        // A fresh account with a real sid. No server number is typed here, so the default server 1
        // is used and LOGIN ends in 1.
        String sid = stands.accounts.issueSid(stands.accounts.add("player2", "secret2"));
        gi.check(sid); // server 1 (choices.server_id) goes to 203.0.113.10:5555
        Device.runUntil(() -> !stands.game.got.isEmpty(), 10000);
        assertEquals(Arrays.asList("203.0.113.10:5555"), stands.game.reached);
        assertEquals("LOGIN " + sid + " 1", stands.game.got.get(0));

        // With the game server stopped, the next check cannot connect: the status shows the
        // connect failure and CS is 3 again.
        stands.game.stop();
        gi.check(sid);
        shows("连接失败，检查网络设置");
        assertEquals(3, gi.CS);
    }

    /** A login, a lost game server and a second login leave one tick, and none once GI is destroyed. */
    @Test
    public void aSecondLoginStopsTheFirstTick() throws Exception {
        String sid = stands.accounts.issueSid(stands.accounts.add("player3", "secret3"));
        gi.check(sid);
        shows("连接成功，通讯中");
        // The first Timer is kept so the test can later prove that the second login cancelled it.
        Timer first = gi.timer;
        stands.game.stop();
        // After the server goes away, CS returns to 3 and the client socket is closed within 5 s.
        shows("连接中断"); // CO sees the server close the idle link
        assertEquals(3, gi.CS);
        assertTrue(Device.runUntil(() -> gi.co.socket.isClosed(), 5000));
        gi.check(sid);
        shows("连接失败，检查网络设置");
        // Timer.schedule throws IllegalStateException only on a cancelled timer, so this shows the
        // first timer is no longer running.
        assertThrows(IllegalStateException.class, () -> first.schedule(new PT(gi), 0)); // cancelled
        Timer second = gi.timer;
        // Destroying GI has to cancel the second timer as well.
        game.pause().stop().destroy();
        assertThrows(IllegalStateException.class, () -> second.schedule(new PT(gi), 0));
    }
}
