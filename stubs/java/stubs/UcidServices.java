/*
 * Stand-in for the SDK server's account services (ucid.*): login, register, binding a game
 * account's session to a ucid, session refresh, password change and the ucid history of a device.
 * Replies carry the fields UcidLoginManager reads; the sid travels under the blank key "".
 */
package stubs;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class UcidServices {

    /** Code for a wrong account or password (UcidLoginManager handles 101 on login). */
    public static final int CODE_WRONG_PASSWORD = 101;
    public static final int CODE_NAME_TAKEN = 102;
    public static final int CODE_NAME_OR_PASSWORD_EMPTY = 103;

    public static void register(Stands s) {
        final Accounts accounts = s.accounts;
        final SdkServer sdk = s.sdk;
        // game account's ucid -> the ucid account bound to it, and the random password it got
        final Map<Long, Accounts.Account> bound = new HashMap<Long, Accounts.Account>();
        final Map<Long, String> randomPasswords = new HashMap<Long, String>();
        // device (client "si") -> ucids used on it
        final Map<String, Set<Long>> devices = new HashMap<String, Set<Long>>();

        sdk.register("ucid.user.login", call -> {
            String name = call.data.optString("name");
            Accounts.Account a = accounts.find(name);
            if (a == null && name.matches("\\d{1,18}")) {
                a = accounts.find(Long.parseLong(name));
            }
            if (a == null || !a.password.equals(call.data.optString("password"))) {
                throw new SdkServer.Failure(CODE_WRONG_PASSWORD, "wrong account or password");
            }
            return session(accounts, a, call, devices, "nickName", a.nickName, "isAlpha", a.alpha ? 1 : 0);
        });

        sdk.register("ucid.user.register", call -> {
            String nickName = call.data.optString("nickName");
            String name = call.data.optString("name");
            String accountName = name.isEmpty() ? nickName : name;
            String password = call.data.optString("password");
            if (accountName.isEmpty() || password.isEmpty()) {
                throw new SdkServer.Failure(CODE_NAME_OR_PASSWORD_EMPTY,
                        accountName.isEmpty() ? "account name empty" : "password empty");
            }
            Accounts.Account a = accounts.add(accountName, password);
            if (a == null) {
                throw new SdkServer.Failure(CODE_NAME_TAKEN, "account name taken");
            }
            if (!nickName.isEmpty()) {
                a.nickName = nickName;
            }
            return session(accounts, a, call, devices, "isAlpha", 0);
        });

        // The game's sid is accepted when it is a live session this server issued (the game's
        // login check asks the same); a bad one gets code 11.
        sdk.register("ucid.bind.verify", call -> {
            Accounts.Account game = sdk.session(call);
            synchronized (bound) {
                Accounts.Account a = bound.get(game.ucid);
                if (a == null) {
                    String random = UUID.randomUUID().toString().substring(0, 8);
                    a = accounts.add("game:" + game.name, random);
                    bound.put(game.ucid, a);
                    randomPasswords.put(a.ucid, random);
                }
                return session(accounts, a, call, devices, "password", randomPassword(a, randomPasswords));
            }
        });

        sdk.register("ucid.user.refreshLogin", call -> {
            Accounts.Account a = sdk.session(call);
            accounts.endSession(call.data.optString("sid"));
            return PayServices.json("", accounts.issueSid(a), "timeout", Accounts.SESSION_SECONDS);
        });

        sdk.register("ucid.user.changePassword", call -> {
            Accounts.Account a = sdk.session(call);
            if (!a.password.equals(call.data.optString("password"))) {
                throw new SdkServer.Failure(CODE_WRONG_PASSWORD, "wrong password");
            }
            a.password = call.data.optString("newPassword");
            return PayServices.json("ucid", a.ucid);
        });

        sdk.register("ucid.user.ucidHistory", call -> {
            JSONArray uids = new JSONArray();
            synchronized (devices) {
                Set<Long> used = devices.get(call.client.optString("si"));
                for (long ucid : used == null ? new LinkedHashSet<Long>() : used) {
                    Accounts.Account a = accounts.find(ucid);
                    uids.put(PayServices.json("ucid", String.valueOf(ucid), "password", randomPassword(a, randomPasswords)));
                }
            }
            return PayServices.json("uids", uids);
        });
    }

    /** A new session for the account, as login, register and bind answer it. */
    private static JSONObject session(Accounts accounts, Accounts.Account a, SdkServer.Call call,
            Map<String, Set<Long>> devices, Object... more) {
        synchronized (devices) {
            String device = call.client.optString("si");
            if (!devices.containsKey(device)) {
                devices.put(device, new LinkedHashSet<Long>());
            }
            devices.get(device).add(a.ucid);
        }
        Object[] pairs = {"", accounts.issueSid(a), "timeout", Accounts.SESSION_SECONDS, "ucid", a.ucid,
                "gameName", "game" + call.game.optInt("gameId")};
        Object[] all = Arrays.copyOf(pairs, pairs.length + more.length);
        System.arraycopy(more, 0, all, pairs.length, more.length);
        return PayServices.json(all);
    }

    /** The random password given at binding while the account still has it, else "". */
    private static String randomPassword(Accounts.Account a, Map<Long, String> randomPasswords) {
        synchronized (randomPasswords) {
            String random = randomPasswords.get(a.ucid);
            return random != null && random.equals(a.password) ? random : "";
        }
    }
}
