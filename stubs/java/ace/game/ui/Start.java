/*
 * The program's start, for the README's second command: it starts the stand-ins on 127.0.0.1,
 * runs the game's launcher activity under Robolectric (the host) and goes through the start as a
 * player would: the start screen, SDK init, the login page (register and log in), the game.
 * Where a page acts, it calls the web bridge as the page's script does. It prints each screen.
 */
package ace.game.ui;

import android.widget.TextView;

import cn.uc.gamesdk.UCGameSDK;

import org.json.JSONObject;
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
public class Start {

    @Test
    public void start() throws Exception {
        Stands stands = new Stands().start();
        try {
            Device.online(RuntimeEnvironment.getApplication());
            ActivityController<GI> game = Robolectric.buildActivity(GI.class).setup();
            GI gi = game.get();
            TextView status = gi.findViewById(R.id.textView2);
            screen("start screen", text(gi, R.id.textView1) + " | server [" + text(gi, R.id.server) + "] | ["
                    + text(gi, R.id.bt_login) + "] [" + text(gi, R.id.bt_quit) + "]");

            Device.runUntil(() -> status.getText().length() > 0, 30000);
            screen("SDK init", status.getText());

            gi.findViewById(R.id.bt_login).performClick();
            Page login = Page.openedFrom(gi);
            screen("login page", login.url());
            JSONObject config = login.call("LoginService", "getLoginConfig", "{}");
            screen("login page", "config " + config.opt("data"));
            screen("login page", "history " + login.callAsync("LoginService", "getLoginHistory", "{\"accountType\":0}").opt("data"));

            JSONObject reg = login.callAsync("LoginService", "register",
                    "{\"name\":\"player1\",\"nickName\":\"Player\",\"password\":\"secret1\"}");
            screen("login page", "register player1: " + reg.opt("msg"));
            screen("login page", "doLoginForRegister: " + login.call("LoginService", "doLoginForRegister", "{}").opt("msg"));
            login.call("LoginService", "exitSdk", "{}");
            login.closeIfFinished();

            Device.runUntil(() -> gi.res.size() == GI.RESOURCES.length || status.getText().toString().contains("失败"), 30000);
            screen("game", status.getText() + " | sid " + (UCGameSDK.defaultSDK().getSid().length() > 0 ? "issued" : "none")
                    + " | received (rec_res) " + gi.res.keySet());
            screen("game server", stands.game.reached + " got " + stands.game.got);
            game.pause().stop().destroy();
        } finally {
            stands.stop();
        }
    }

    private static String text(GI gi, int id) {
        return String.valueOf(((TextView) gi.findViewById(id)).getText());
    }

    private static void screen(String name, Object shows) {
        System.out.println("[" + name + "] " + shows);
    }
}
