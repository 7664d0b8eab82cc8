/*
 * Stand-in for the account store behind the SDK server: the accounts it holds and the session ids
 * (sids) it has issued. The SDK server stand-in and the game's login-check stand-in share it.
 */
package stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Accounts {

    /** Seconds a session lives; the SDK schedules its refresh 60 s before the end. */
    public static final int SESSION_SECONDS = 1800;

    public static class Account {
        public final long ucid;
        public final String name;
        public String password;
        public String nickName;
        /** An account in alpha test: the SDK leaves telling the game of its login to the page. */
        public boolean alpha;

        Account(long ucid, String name, String password) {
            this.ucid = ucid;
            this.name = name;
            this.password = password;
            this.nickName = name;
        }
    }

    private final Map<String, Account> byName = new LinkedHashMap<String, Account>();
    private final Map<String, Account> bySid = new LinkedHashMap<String, Account>();
    private final Map<String, Long> expiry = new LinkedHashMap<String, Long>();
    private long nextUcid = 100001;

    /** Creates an account; null when the name is taken. */
    public synchronized Account add(String name, String password) {
        if (name == null || byName.containsKey(name)) {
            return null;
        }
        Account a = new Account(nextUcid++, name, password);
        byName.put(name, a);
        return a;
    }

    public synchronized Account find(String name) {
        return byName.get(name);
    }

    public synchronized Account find(long ucid) {
        for (Account a : byName.values()) {
            if (a.ucid == ucid) {
                return a;
            }
        }
        return null;
    }

    public synchronized List<Account> all() {
        return new ArrayList<Account>(byName.values());
    }

    /** Issues a new session id for the account. */
    public synchronized String issueSid(Account a) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        bySid.put(sid, a);
        expiry.put(sid, System.currentTimeMillis() + SESSION_SECONDS * 1000L);
        return sid;
    }

    /** The account of a live session id, or null for an unknown or expired one. */
    public synchronized Account session(String sid) {
        Long end = sid == null ? null : expiry.get(sid);
        if (end == null || end < System.currentTimeMillis()) {
            return null;
        }
        return bySid.get(sid);
    }

    /** Ends a session. */
    public synchronized void endSession(String sid) {
        bySid.remove(sid);
        expiry.remove(sid);
    }
}
