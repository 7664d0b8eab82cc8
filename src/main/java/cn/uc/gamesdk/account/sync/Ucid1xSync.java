/*
 * Copies accounts from the 1.x user table into the ucid login history, skipping blank names and
 * names the history already holds, compared without regard to case. Any failure is logged as a
 * warning and ends the pass, keeping the records already saved.
 */
package cn.uc.gamesdk.account.sync;

import android.content.Context;

import cn.uc.gamesdk.data.LoginRecord;
import cn.uc.gamesdk.data.UserSession;
import cn.uc.gamesdk.log.Logger;
import cn.uc.gamesdk.storage.StorageFactory;
import cn.uc.gamesdk.storage.dao.UcidHistoryDao;

import java.util.ArrayList;

/**
 * 同步1.x：把 1.x 的 UC 账号（storage.account.UserDao）补进 ucid 登录历史。
 */
public class Ucid1xSync {
    private static final String TAG = "Ucid1xSync";
    private final Context context;

    public Ucid1xSync(Context context) {
        this.context = context;
    }

    /** Never throws: it runs on the init thread. */
    public void sync() {
        try {
            UcidHistoryDao historyDao = StorageFactory.getUcidHistoryDao(context);
            ArrayList<LoginRecord> histories = historyDao.queryAll();
            for (UserSession user : StorageFactory.getUserDao(context).queryAllUsers()) {
                String account = user.getUsername();
                if (account == null || account.length() == 0 || contains(histories, account)) {
                    continue;
                }
                LoginRecord history = new LoginRecord();
                history.setAccount(account);
                // 1.x keeps every password; the history keeps only remembered ones (auto login).
                history.setPassword(user.getAutoLogin() == 1 ? user.getPassword() : "");
                // The 1.x last-login time carries over unchanged.
                history.setLastLoginTime(user.getLastLogin());
                // The record comes from a 1.x account, so it is not flagged as a server-issued
                // random password.
                history.setRandomPassword(false);
                historyDao.save(history);
                // Added to the in-memory list so a later 1.x user whose name differs only in case
                // is skipped, giving one record for both.
                histories.add(history);
            }
        } catch (Exception e) {
            Logger.warn(TAG, "sync", "", e);
        }
    }

    private static boolean contains(ArrayList<LoginRecord> histories, String account) {
        for (LoginRecord history : histories) {
            // equalsIgnoreCase returns false for a null history account, so such records match
            // nothing.
            if (account.equalsIgnoreCase(history.getAccount())) {
                return true;
            }
        }
        return false;
    }
}
