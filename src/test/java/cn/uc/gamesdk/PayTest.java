package cn.uc.gamesdk;

import static cn.uc.gamesdk.PayVipSession.initedGame;
import static cn.uc.gamesdk.PayVipSession.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import cn.uc.gamesdk.PayVipSession.Got;
import cn.uc.gamesdk.common.GlobalState;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Page;
import stubs.PayServices;
import stubs.Stands;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private Stands stands;

    @Before
    public void start() throws Exception {
        stands = new Stands().start();
        GlobalState.loggedIn = false; // as in a fresh process: the SDK's statics outlive a test method
    }

    @After
    public void stop() {
        stands.stop();
    }

    /**
     * Fixed role fields that the tests expect back in the order request and in getPaymentInfo,
     * where customInfo appears as callbackInfo.
     */
    private static PaymentInfo payment(float amount) {
        PaymentInfo info = new PaymentInfo();
        info.setAmount(amount);
        info.setRoleId("r7");
        info.setRoleName("Hero");
        info.setGrade("12");
        info.setCustomInfo("cb-1");
        return info;
    }

    /** Pay before login; pay with an amount creates and reports the order and loads its payUrl. */
    @Test
    public void payWithAmountReportsTheOrderAndLoadsItsPage() throws Exception {
        Activity game = initedGame();
        Got<OrderInfo> pay = new Got<OrderInfo>();
        UCGameSDK.defaultSDK().pay(game, payment(10), pay);
        // Before login, pay answers NO_LOGIN with null data and starts no page.
        assertEquals(UCGameSDKStatusCode.NO_LOGIN, pay.code(1));
        assertNull(pay.data(1));
        assertNull(shadowOf(game).getNextStartedActivity());

        // The same listener is reused, so the result after login is its second one.
        login(stands, game, "player1");
        UCGameSDK.defaultSDK().pay(game, payment(10), pay);
        Page page = Page.openedFrom(game);
        assertEquals(UCGameSDKStatusCode.SUCCESS, pay.code(2));
        PayServices.Order order = PayServices.lastOrder();
        assertEquals(order.id, pay.data(2).getOrderId());
        assertEquals(10.0, order.amount, 0);
        assertEquals("Hero", order.request.optString("roleName"));
        // The page URL is PAY_HOST followed by /pay/wap?order= and the order id; for order id 42
        // it ends in /pay/wap?order=42.
        assertEquals(PayServices.PAY_HOST + "/pay/wap?order=" + order.id, page.url());
        // the pay host is a trusted domain: its page may call the bridge
        assertTrue(page.call("PayService", "getPaymentInfo", "{}").optBoolean("success"));
    }

    /** The local pay page: payment info, phone-bill pay (refused while unpaid, then paid), payNotifyCp, closing (-500). */
    @Test
    public void payPageRunsPhoneBillPayAndReportsToTheGame() throws Exception {
        Activity game = initedGame();
        login(stands, game, "player1");
        // Granted before pay, so the SDK may read the subscriber id and line number set below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_PHONE_NUMBERS);
        TelephonyManager tm = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSubscriberId("460001234567890");
        shadowOf(tm).setLine1Number("13800000000");

        Got<OrderInfo> pay = new Got<OrderInfo>();
        // An amount of 0 opens the local pay page, not a payUrl.
        UCGameSDK.defaultSDK().pay(game, payment(0), pay);
        Page page = Page.openedFrom(game);
        assertTrue(page.url(), page.url().endsWith("pay/index.html"));
        JSONObject info = page.call("PayService", "getPaymentInfo", "{}").getJSONObject("data");
        // Four fields are checked in one string: Hero, 12 and r7 from payment(), and cb-1 returned
        // as callbackInfo.
        assertEquals("Hero 12 cb-1 r7", info.getString("roleName") + " " + info.getString("grade") + " "
                + info.getString("callbackInfo") + " " + info.getString("roleId"));

        // The phone-bill button calls the blank action. No auth record can be read back (its query selects
        // the blank column), so each payment goes straight to billing: refused while unpaid.
        JSONObject first = page.callAsync("PayService", "", "{\"payAmount\":10}");
        assertFalse(first.getBoolean("success"));
        assertEquals(PayServices.CODE_UNPAID, first.getInt("code"));
        // Once billing has the order paid, the next payment is answered paid.
        String orderId = PayServices.lastOrder().id;
        // The retry must answer with this same order id, so the order the first attempt created is
        // reused.
        PayServices.markPaid(orderId);
        JSONObject paid = page.callAsync("PayService", "", "{\"payAmount\":10}");
        assertTrue(paid.toString(), paid.getBoolean("success"));
        assertEquals(orderId, paid.getJSONObject("data").getString("orderId"));

        // The page reports it with payNotifyCp, and closing it reports -500.
        page.call("PayService", "payNotifyCp", new JSONObject().put("orderId", orderId).put("orderAmount", 10)
                .put("payWay", 1021).put("payWayName", "cmcc").put("code", paid.getInt("code")).toString());
        // payNotifyCp gives the game its first result, with the order id and payWay 1021 taken
        // from the JSON sent.
        assertEquals(UCGameSDKStatusCode.SUCCESS, pay.code(1));
        assertEquals(orderId, pay.data(1).getOrderId());
        assertEquals(1021, pay.data(1).getPayWay());
        page.call("PayService", "exitSdk", "{}");
        // exitSdk finishes the activity, and closing it delivers PAY_USER_EXIT (-500) as the
        // second result.
        assertTrue(page.closeIfFinished());
        assertEquals(UCGameSDKStatusCode.PAY_USER_EXIT, pay.code(2));
    }

}
