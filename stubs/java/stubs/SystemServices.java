/*
 * Stand-in for the SDK server's system services: system.config (the URL of each service scope, the
 * trusted page domains and the log policy) and si.apply (a client session id, kept per client).
 */
package stubs;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class SystemServices {

    /** The host that every scope URL names; the stub host answers for it. */
    public static final String SDK_HOST = "sdk.gamesvc.example";
    /** Hosts whose pages may call the SDK's bridge: the SDK host and the pay pages' host. */
    public static final String[] TRUST_DOMAINS = { SDK_HOST, "pay.gamesvc.example" };

    /** The si issued to each client, by its device fields. */
    private final Map<String, String> sis = new LinkedHashMap<String, String>();

    public static void register(final Stands s) {
        final SystemServices sys = new SystemServices();
        s.sdk.register("system.config", call -> sys.config(s.sdk, call));
        s.sdk.register("si.apply", call -> sys.applySi(call));
    }

    JSONObject config(SdkServer sdk, SdkServer.Call call) throws SdkServer.Failure {
        try {
            Set<String> scopes = new TreeSet<String>(sdk.scopes());
            JSONArray hosts = new JSONArray();
            for (String scope : scopes) {
                hosts.put(new JSONObject().put("scope", scope).put("url", "http://" + SDK_HOST + "/cs/" + scope));
            }
            JSONArray trust = new JSONArray();
            for (String domain : TRUST_DOMAINS) {
                trust.put(domain);
            }
            // A client in debug mode gets its logs uploaded (level 2); others get none (level 0).
            boolean debug = call.data.optInt("debug") == 1;
            JSONObject log = new JSONObject().put("size", 10).put("upload", 1).put("level", debug ? 2 : 0);
            return new JSONObject().put("host", hosts).put("trustDomain", trust).put("log", log);
        } catch (Exception e) {
            throw new SdkServer.Failure(500, String.valueOf(e));
        }
    }

    JSONObject applySi(SdkServer.Call call) throws SdkServer.Failure {
        String client = clientKey(call);
        String si;
        synchronized (sis) {
            si = sis.get(client);
            if (si == null) {
                si = UUID.randomUUID().toString().replace("-", "");
                sis.put(client, si);
            }
        }
        try {
            return new JSONObject().put("si", si);
        } catch (Exception e) {
            throw new SdkServer.Failure(500, String.valueOf(e));
        }
    }

    // A client is told by its channel, os and the device fields of its extra string (imei, mac).
    private static String clientKey(SdkServer.Call call) {
        StringBuilder key = new StringBuilder(call.client.optString("fr")).append('|').append(call.client.optString("os"));
        for (String part : call.client.optString("ex").split("\\|")) {
            if (part.startsWith("imei:") || part.startsWith("mac:")) {
                key.append('|').append(part);
            }
        }
        return key.toString();
    }
}
