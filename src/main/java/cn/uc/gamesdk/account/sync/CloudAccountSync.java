package cn.uc.gamesdk.account.sync;

import android.content.Context;

/**
 * 同步移动云账号对应的应用账号信息。The SDK holds no cloud account and no service that maps one
 * to app accounts (only the unused token columns of the 1.x account table), so there is nothing
 * to sync.
 */
public class CloudAccountSync {

    public CloudAccountSync(Context context) {
    }

    /**
     * force is ignored; the call does nothing either way.
     */
    public void sync(boolean force) {
    }
}
