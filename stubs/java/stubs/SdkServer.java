/*
 * Stand-in for the SDK server. It reads the request frame (table A) and the JSON envelope of
 * cn.uc.gamesdk.api.RequestParams, hands the envelope to the service registered under its name,
 * and answers {"id", "state":{"code","msg","updateFreq"}, "data"} in the frame (table B), as
 * cn.uc.gamesdk.api.SdkResponse parses it. Each area's services register themselves on it.
 */
package stubs;

import cn.uc.gamesdk.security.BytesCipher;
import cn.uc.gamesdk.security.SecurityUtil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class SdkServer implements HttpHandler {

    /** Code for a call whose sid is unknown or expired; the SDK then opens its login page. */
    public static final int CODE_LOGIN_REQUIRED = 11;

    /** One service of the server. It returns the reply's data, or raw bytes to send unframed. */
    public interface Service {
        Object serve(Call call) throws Failure;
    }

    /** A request as the server reads it. */
    public static class Call {
        public final String service;
        public final JSONObject envelope;
        public final JSONObject data;
        public final JSONObject client;
        public final JSONObject game;
        public final String host;

        Call(JSONObject envelope, String host) {
            this.envelope = envelope;
            this.service = envelope.optString("service");
            Object d = envelope.opt("data");
            this.data = d instanceof JSONObject ? (JSONObject) d : new JSONObject();
            Object c = envelope.opt("client");
            this.client = c instanceof JSONObject ? (JSONObject) c : new JSONObject();
            Object g = envelope.opt("game");
            this.game = g instanceof JSONObject ? (JSONObject) g : new JSONObject();
            this.host = host;
        }
    }

    /** A refused call: its code and message go into the reply's state. */
    public static class Failure extends Exception {
        public final int code;

        public Failure(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public final Accounts accounts;
    /** Every call received, in order, for a run or test to look at. */
    public final List<Call> calls = new ArrayList<Call>();
    private final Map<String, Service> services = new ConcurrentHashMap<String, Service>();

    public SdkServer(Accounts accounts) {
        this.accounts = accounts;
    }

    public void register(String service, Service s) {
        services.put(service, s);
    }

    /** The scopes (first dotted parts) of the registered service names. */
    public Set<String> scopes() {
        Set<String> scopes = new TreeSet<String>();
        for (String name : services.keySet()) {
            if (name.indexOf('.') > 0) {
                scopes.add(name.substring(0, name.indexOf('.')));
            }
        }
        return scopes;
    }

    /**
     * The account of the call's sid, or a login-required failure. The requests carry it as
     * data.sid; a page's callSdkServer call carries it under the key "".
     */
    public Accounts.Account session(Call call) throws Failure {
        Accounts.Account a = accounts.session(call.data.has("sid") ? call.data.optString("sid") : call.data.optString("", null));
        if (a == null) {
            throw new Failure(CODE_LOGIN_REQUIRED, "login required");
        }
        return a;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            byte[] frame = StubHost.readBody(ex);
            JSONObject envelope = new JSONObject(SecurityUtil.decrypt(frame));
            Call call = new Call(envelope, ex.getRequestHeaders().getFirst("Host"));
            synchronized (calls) {
                calls.add(call);
            }
            JSONObject state = new JSONObject();
            JSONObject reply = new JSONObject();
            reply.put("id", envelope.optLong("id"));
            Service s = services.get(call.service);
            try {
                if (s == null) {
                    throw new Failure(404, "no such service: " + call.service);
                }
                Object data = s.serve(call);
                if (data instanceof byte[]) {
                    StubHost.reply(ex, 200, "application/zip", (byte[]) data);
                    return;
                }
                state.put("code", 1).put("msg", "ok");
                reply.put("data", data == null ? new JSONObject() : data);
            } catch (Failure f) {
                state.put("code", f.code).put("msg", f.getMessage());
                reply.put("data", new JSONObject());
            }
            state.put("updateFreq", 0);
            reply.put("state", state);
            StubHost.reply(ex, 200, "application/octet-stream", seal(reply.toString()));
        } catch (Exception e) {
            StubHost.reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Frames a reply with table B, the table the SDK reads replies with. */
    static byte[] seal(String json) throws Exception {
        Field table = SecurityUtil.class.getDeclaredField("KEY_TABLE_B");
        table.setAccessible(true);
        Method decodeKeys = SecurityUtil.class.getDeclaredMethod("decodeKeys", String[].class);
        decodeKeys.setAccessible(true);
        int[] keys = (int[]) decodeKeys.invoke(null, table.get(null));
        return BytesCipher.encrypt(5, json.getBytes(StandardCharsets.UTF_8), keys);
    }
}
