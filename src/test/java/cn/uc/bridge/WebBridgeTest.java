/*
 * The web bridge's rules, on the login page that UCGameSDK.login opens from the game's start:
 * unknown services and actions, and pages that are neither local nor in the trusted domains.
 */
package cn.uc.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.uc.gamesdk.LoginTest;
import cn.uc.gamesdk.PagesRun;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Device;
import stubs.Page;

@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest extends PagesRun {

    @Test
    public void unknownServiceOrActionIsNotFoundAndUntrustedPagesAreRefused() throws Exception {
        Page page = LoginTest.openLogin(LoginTest.startGame(), (code, msg) -> { }, pages);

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
        Device.runUntil(() -> false, 100);
        assertFalse(page.activity.isFinishing());
    }
}
