/*
 * Stand-in for the friend and VIP services of the SDK server: friend.zone.list, vip.user.isVip and
 * vip.user.getInfo. An account's friends are the other accounts the stand-in holds, in their order;
 * its VIP state is the stand-in's own record, which a run or test sets with setVip.
 */
package stubs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendVipServices {

    static class Vip {
        boolean vip;
        int grade;
        String validFrom = "";
        String validTo = "";
        int[] privs = new int[0];
    }

    private static final Map<Long, Vip> vips = new HashMap<Long, Vip>();

    /** Sets an account's VIP record: whether it is a VIP, its grade, term and privilege ids. */
    public static synchronized void setVip(long ucid, boolean vip, int grade, String validFrom, String validTo,
            int... privIds) {
        Vip v = new Vip();
        v.vip = vip;
        v.grade = grade;
        v.validFrom = validFrom;
        v.validTo = validTo;
        v.privs = privIds;
        vips.put(ucid, v);
    }

    static synchronized Vip vipOf(long ucid) {
        Vip v = vips.get(ucid);
        return v != null ? v : new Vip();
    }

    public static void register(Stands s) {
        synchronized (FriendVipServices.class) {
            vips.clear();
        }
        s.sdk.register("friend.zone.list", call -> friends(s.accounts, s.sdk.session(call), call.data));
        s.sdk.register("vip.user.isVip", call -> PayServices.json("status", vipOf(s.sdk.session(call).ucid).vip ? 1 : 0));
        s.sdk.register("vip.user.getInfo", call -> vipInfo(vipOf(s.sdk.session(call).ucid)));
    }

    /** The page (from 1) of the given size ("page", "count") of the caller's friends. */
    static JSONObject friends(Accounts accounts, Accounts.Account me, JSONObject data) {
        List<Accounts.Account> all = accounts.all();
        all.removeIf(a -> a.ucid == me.ucid);
        int size = Math.max(0, data.optInt("count"));
        int from = (Math.max(1, data.optInt("page", 1)) - 1) * size;
        JSONArray page = new JSONArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            page.put(PayServices.json("ucid", all.get(i).ucid, "nickName", all.get(i).nickName));
        }
        return PayServices.json("totalCount", all.size(), "friends", page);
    }

    static JSONObject vipInfo(Vip v) {
        JSONArray privs = new JSONArray();
        for (int id : v.privs) {
            privs.put(PayServices.json("pId", id, "enjoy", v.vip));
        }
        return PayServices.json("status", v.vip ? 1 : 0, "grade", v.grade, "validFrom", v.validFrom,
                "validTo", v.validTo, "privs", privs);
    }
}
