package cn.uc.gamesdk.account.sync;

import android.content.Context;

import cn.uc.gamesdk.data.LoginRecord;
import cn.uc.gamesdk.data.UserSession;
import cn.uc.gamesdk.log.Logger;
import cn.uc.gamesdk.storage.StorageFactory;
import cn.uc.gamesdk.storage.account.UserDao;

import java.util.ArrayList;

/**
 * 同步2.0：把 ucid 登录历史中的 UC 账号补进 1.x 的账号表，如同每次 UC 账号登录时
 * UcidLoginManager.saveUcidRecord 所做的。Records with a server-issued random password (game-account
 * bindings, the server's history) are left out: the login code writes only SDK-account logins there.
 */
public class Ucid20Sync {
    private static final String TAG = "Ucid20Sync";
    private final Context context;

    public Ucid20Sync(Context context) {
        this.context = context;
    }

    /** Never throws: it runs on the init thread. */
    public void sync() {
        try {
            UserDao userDao = StorageFactory.getUserDao(context);
            // Extended as users are saved, so two history records differing only in case add one
            // user.
            ArrayList<UserSession> users = userDao.queryAllUsers();
            for (LoginRecord history : StorageFactory.getUcidHistoryDao(context).queryAll()) {
                String account = history.getAccount();
                if (history.isRandomPassword() || account == null || account.length() == 0 || contains(users, account)) {
                    continue;
                }
                // A null password becomes empty, which also turns auto login off.
                String password = history.getPassword() == null ? "" : history.getPassword();
                UserSession user = new UserSession();
                user.setUsername(account);
                user.setPassword(password);
                // Auto login exactly when a password was kept: "" gives 0, any other text 1,
                // mirroring Ucid1xSync's rule.
                user.setAutoLogin(password.length() > 0 ? 1 : 0);
                user.setLastLogin(history.getLastLoginTime());
                userDao.saveUser(user);
                users.add(user);
            }
        } catch (Exception e) {
            // Any failure ends the rest of the run; users already saved stay.
            Logger.warn(TAG, "sync", "", e);
        }
    }

    private static boolean contains(ArrayList<UserSession> users, String account) {
        for (UserSession user : users) {
            if (account.equalsIgnoreCase(user.getUsername())) {
                return true;
            }
        }
        return false;
    }
}
