/*
 * Sends console messages to the Android info log, printing null as empty.
 */
package cn.uc.bridge;

import android.util.Log;

/**
 * debug console
 */
class Console {
    public void log(String obj) {
        Log.i("Web Console <2.1", obj == null ? "" : obj);
    }
}
