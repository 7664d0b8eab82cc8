package cn.uc.gamesdk.init;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import cn.uc.gamesdk.common.GlobalState;

/**
 * 服务器下发的日志策略（system.config 的 log 项），保存在 SDK 的配置文件中。
 * level 0 means no upload; maxSize is the number of written records that triggers an upload.
 */
public class LogConfig {

    private static final String PREF_NAME = "cn.uc.gamesdk.pref";
    private static final String KEY_LOG_LEVEL = "cn.uc.gamesdk.log.level";
    private static final String KEY_LOG_MAX_SIZE = "cn.uc.gamesdk.log.maxsize";

    /**
     * Defaults until a saved or server value arrives: level 0, so no upload, and 10 records per
     * upload.
     */
    private static int level = 0;
    private static int maxSize = 10;
    private static boolean loaded = false;

    public static synchronized void setLevel(int l) {
        // Marks the policy loaded, so a later get does not overwrite this run's value with the
        // saved one.
        loaded = true;
        level = l;
    }

    public static synchronized void setMaxSize(int size) {
        loaded = true;
        maxSize = size;
    }

    public static synchronized int getLevel() {
        load();
        return level;
    }

    public static synchronized int getMaxSize() {
        load();
        return maxSize;
    }

    /** Writes the policy to the SDK's preferences. */
    public static synchronized void save() {
        Context ctx = GlobalState.context;
        if (ctx != null) {
            Editor e = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
            e.putInt(KEY_LOG_LEVEL, level);
            e.putInt(KEY_LOG_MAX_SIZE, maxSize);
            // commit writes before returning, while the class lock is held.
            e.commit();
        }
    }

    /** Reads the policy saved by an earlier run, until this run's system.config sets it. */
    private static void load() {
        Context ctx = GlobalState.context;
        // With no context yet the defaults are returned, and loading is tried again on the next
        // get.
        if (!loaded && ctx != null) {
            SharedPreferences prefs = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            level = prefs.getInt(KEY_LOG_LEVEL, level);
            maxSize = prefs.getInt(KEY_LOG_MAX_SIZE, maxSize);
            loaded = true;
        }
    }
}
