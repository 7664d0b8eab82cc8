/*
 * Stand-in for the pay side of the SDK server and for the operator's phone-bill servers:
 * - pay.page.wap.create: a web-pay order for the amount and role, and its page at /pay/wap?order=<id>;
 * - pay.cmcc.query / pay.cmcc.pay: the phone-bill query and payment that CmccPayUtil sends;
 * - /cmcc/auth/<line> and /cmcc/login/<line>: the operator's auth download and login, at the URLs
 *   that the query hands out.
 * Billing is not rebuilt: an order stays UNPAID until a run or test calls markPaid(orderId).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PayServices {

    /** A phone-bill payment whose order is not paid yet. */
    public static final int CODE_UNPAID = 2;
    /** A phone-bill payment whose operator keys are not the ones the operator issued. */
    public static final int CODE_AUTH_REFUSED = 3;
    /** A web-pay order for no amount. */
    public static final int CODE_BAD_AMOUNT = 4;

    public static final String PAY_HOST = "http://pay.gamesvc.example";
    public static final String OPERATOR_HOST = "http://operator.gamesvc.example";

    public static class Order {
        public final String id;
        public final boolean phoneBill;
        public final long ucid;
        public final double amount;
        public final JSONObject request;
        public volatile boolean paid;
        /** A paid phone-bill order that has been answered; a new payment makes a new order. */
        volatile boolean settled;

        Order(String id, boolean phoneBill, long ucid, double amount, JSONObject request) {
            this.id = id;
            this.phoneBill = phoneBill;
            this.ucid = ucid;
            this.amount = amount;
            this.request = request;
        }
    }

    /** The operator's record of one account's phone line. */
    static class Line {
        final String id;
        final long ucid;
        final String phone;
        final String downKey = token();
        boolean authed;
        String payKey, userAgent, loginUrl, loginKey;

        Line(String id, long ucid, String phone) {
            this.id = id;
            this.ucid = ucid;
            this.phone = phone;
        }
    }

    private static final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    private static final Map<String, Line> lines = new LinkedHashMap<String, Line>();
    private static int seq;

    /** Marks an order as paid, as the billing side would once the money has arrived. */
    public static synchronized void markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o == null) {
            throw new IllegalArgumentException("no such order: " + orderId);
        }
        o.paid = true;
    }

    public static synchronized Order order(String orderId) {
        return orders.get(orderId);
    }

    /** The order made last, or null. */
    public static synchronized Order lastOrder() {
        Order last = null;
        for (Order o : orders.values()) {
            last = o;
        }
        return last;
    }

    public static void register(Stands s) {
        synchronized (PayServices.class) {
            orders.clear();
            lines.clear();
            seq = 0;
        }
        s.sdk.register("pay.page.wap.create", call -> createWapOrder(s.sdk.session(call), call.data));
        s.sdk.register("pay.cmcc.query", call -> cmccQuery(s.sdk.session(call), call.data));
        s.sdk.register("pay.cmcc.pay", call -> cmccPay(s.sdk.session(call), call.data));
        s.host.route("/pay/wap", PayServices::wapPage);
        s.host.route("/cmcc/auth/", PayServices::authDownload);
        s.host.route("/cmcc/login/", PayServices::operatorLogin);
    }

    static synchronized JSONObject createWapOrder(Accounts.Account a, JSONObject data) throws SdkServer.Failure {
        double amount = data.optDouble("payAmount", 0);
        if (!(amount > 0)) {
            throw new SdkServer.Failure(CODE_BAD_AMOUNT, "amount must be above 0");
        }
        Order o = newOrder("W", false, a.ucid, amount, data);
        return json("orderId", o.id, "payUrl", PAY_HOST + "/pay/wap?order=" + o.id);
    }

    /** result -1: the line's keys; 0: the auth program must be fetched first, from downUrl. */
    static synchronized JSONObject cmccQuery(Accounts.Account a, JSONObject data) {
        Line line = lineOf(a.ucid, data.optString("phone"));
        if (!line.authed) {
            return json("result", 0, "downUrl", OPERATOR_HOST + "/cmcc/auth/" + line.id,
                    "referUrl", OPERATOR_HOST + "/cmcc/", "payKey", line.downKey, "delayDown", 5, "delayLogin", 1);
        }
        return json("result", -1, "payKey", line.payKey, "ua", line.userAgent, "loginUrl", line.loginUrl);
    }

    /**
     * Keys, when given, must be the line's keys and its last login. The order of the same account,
     * amount and callbackInfo is taken up again until it has been answered as paid.
     */
    static synchronized JSONObject cmccPay(Accounts.Account a, JSONObject data) throws SdkServer.Failure {
        String payKey = data.optString("payKey");
        if (payKey.length() > 0) {
            Line line = null;
            for (Line l : lines.values()) {
                if (l.ucid == a.ucid && l.authed && payKey.equals(l.payKey)) {
                    line = l;
                }
            }
            if (line == null || line.loginKey == null || !line.loginKey.equals(data.optString("loginKey"))) {
                throw new SdkServer.Failure(CODE_AUTH_REFUSED, "phone-bill auth refused");
            }
        }
        double amount = data.optDouble("payAmount", 0);
        String callbackInfo = data.optString("callbackInfo");
        Order order = null;
        for (Order o : orders.values()) {
            if (o.phoneBill && !o.settled && o.ucid == a.ucid && o.amount == amount
                    && callbackInfo.equals(o.request.optString("callbackInfo"))) {
                order = o;
            }
        }
        if (order == null) {
            order = newOrder("C", true, a.ucid, amount, data);
        }
        if (!order.paid) {
            throw new SdkServer.Failure(CODE_UNPAID, "unpaid: order " + order.id);
        }
        order.settled = true;
        return json("orderId", order.id, "payAmount", amount);
    }

    /** /pay/wap?order=<id>: a small page for the order and its state. */
    static void wapPage(HttpExchange ex) throws IOException {
        Order o = order(param(ex, "order"));
        if (o == null) {
            send(ex, 404, "text/html", "<html><body>no such order</body></html>");
            return;
        }
        send(ex, 200, "text/html", "<html><head><meta charset=\"utf-8\"><title>Pay</title></head><body>"
                + "<h3>Order " + o.id + "</h3><p>Amount: " + o.amount + "</p>"
                + "<p>Role: " + html(o.request.optString("roleName")) + "</p>"
                + "<p id=\"state\">" + (o.paid ? "PAID" : "UNPAID") + "</p></body></html>");
    }

    /** /cmcc/auth/<line>?key=<the key the query gave>: authorises the line and gives its K/U/L. */
    static void authDownload(HttpExchange ex) throws IOException {
        JSONObject reply;
        synchronized (PayServices.class) {
            Line line = lines.get(lastSegment(ex));
            if (line == null || !line.downKey.equals(param(ex, "key"))) {
                send(ex, 403, "text/plain", "refused");
                return;
            }
            line.authed = true;
            line.payKey = token();
            line.userAgent = "op-agent/" + line.id;
            line.loginUrl = OPERATOR_HOST + "/cmcc/login/" + line.id;
            reply = json("payKey", line.payKey, "ua", line.userAgent, "loginUrl", line.loginUrl);
        }
        send(ex, 200, "application/json", reply.toString());
    }

    /** /cmcc/login/<line>?key=<K>, with U as user agent: gives a login key for the payment. */
    static void operatorLogin(HttpExchange ex) throws IOException {
        JSONObject reply;
        synchronized (PayServices.class) {
            Line line = lines.get(lastSegment(ex));
            if (line == null || !line.authed || !line.payKey.equals(param(ex, "key"))
                    || !line.userAgent.equals(ex.getRequestHeaders().getFirst("User-Agent"))) {
                send(ex, 403, "text/plain", "refused");
                return;
            }
            line.loginKey = token();
            reply = json("loginKey", line.loginKey, "payUserId", String.valueOf(line.ucid));
        }
        send(ex, 200, "application/json", reply.toString());
    }

    private static Order newOrder(String prefix, boolean phoneBill, long ucid, double amount, JSONObject data) {
        Order o = new Order(prefix + (1000 + ++seq), phoneBill, ucid, amount, data);
        orders.put(o.id, o);
        return o;
    }

    private static Line lineOf(long ucid, String phone) {
        for (Line l : lines.values()) {
            if (l.ucid == ucid && l.phone.equals(phone)) {
                return l;
            }
        }
        Line l = new Line("L" + (1000 + ++seq), ucid, phone);
        lines.put(l.id, l);
        return l;
    }

    /** A JSON object of the given keys and values. */
    static JSONObject json(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) {
                o.put((String) kv[i], kv[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    private static String lastSegment(HttpExchange ex) {
        String path = ex.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static String param(HttpExchange ex, String name) {
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        StubHost.reply(ex, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
