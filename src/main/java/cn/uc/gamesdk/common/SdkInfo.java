/*
 * Fixed SDK version and platform name, plus a device description built from Build values when the
 * class loads.
 */
package cn.uc.gamesdk.common;

import android.os.Build;

public final class SdkInfo {
    public static final String SDK_VERSION = "2.0.0";
    public static final String PLATFORM = "android";
    public static final String DEVICE_INFO = "API Level-"+Build.VERSION.SDK+" - "+Build.MANUFACTURER+"-"+Build.VERSION.RELEASE;
}
