/*
 * Holds the SDK's process-wide state as public static fields: the main-thread Handler, the current
 * Context, game parameters, channel, login session data, the pending payment, status flags and
 * per-key request times. Other classes read and write these fields directly, with no locking.
 * saveToBundle and restoreFromBundle walk this class's own declared fields by reflection, so this
 * state can be written into an Android Bundle and read back. Both methods apply the same type
 * rules, so a field is restored only if it was eligible to be saved.
 */
package cn.uc.gamesdk.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.PaymentInfo;
import cn.uc.gamesdk.log.Logger;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

/**
 * 全局变量
 */
public class GlobalState {
    /**
     * Being static and final, TAG is skipped by both bundle methods and serves only as the log
     * tag.
     */
    private static final String TAG = "GlobalVars";

    /**
     * 主线程Handler
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 当前上下文
     */
    public static Context context = null;


    /**
     * 是否测试模式
     */
    public static boolean debugMode = false;

    /**
     * 游戏传递的参数。
     */
    public static GameParamInfo gameParams = null;

    /**
     * 渠道标识
     */
    public static String channelId = null;
    
    /**
     * 当前登录的会话id
     */
    public static String sid = "";
    
    /**
     * 当前登录用户的ucid
     */
    public static int ucid = 0;
    
    /**
     * 游戏名称
     */
    public static String gameName = "";
    
    /**
     * 当前登录用户的昵称
     */
    public static String nickName = "";
    
    /**
     * 当前账号的密码是否是随机密码
     */
    public static boolean isRandomPassword = false;

    /**
     * 当前账号的随机密码
     */
    public static String randomPassword = "";

    /**
     * 游戏账户标题
     */
    public static String gameAccountTitle = "";

    /**
     * 当前需要支付的商品信息。
     */
    public static PaymentInfo paymentInfo = null;

    /**
     * SDK是否已经初始化
     */
    public static boolean initialized = false;

    /**
     * 当前是否已经登录
     */
    public static boolean loggedIn = false;

    /**
     * SDK界面是否正在显示
     */
    public static boolean sdkPageShowing = false;


    /**
     * 请求时间记录
     */
    public static HashMap<String, Long> lastRequestTimes = new HashMap<String, Long>();


    /**
     * Copies every static, non-final field into the bundle, keyed by its field name. Primitives
     * use the matching typed put method and String fields use putString. Other fields are copied
     * only when their declared type implements Serializable, so lastRequestTimes, a HashMap, is
     * saved while mainHandler and context are not. gameParams and paymentInfo are saved only if
     * their classes implement Serializable. A null bundle does nothing.
     */
    public static void saveToBundle(Bundle bundle) {
        if (bundle != null) {
            // One try wraps the whole loop, so the first field that throws stops the copy. Fields
            // handled before it stay in the bundle, and the later ones are missing.
            try {
                Field[] fFields = GlobalState.class.getDeclaredFields();

                for (Field fi : fFields) {
                    int iModifier = fi.getModifiers();
                    Class<?> tc = fi.getType();
                    String sFieldName = fi.getName();

                    // The non-final test keeps constants such as TAG out of the bundle. It also
                    // keeps the restore method from calling set on a final field.
                    if (Modifier.isStatic(iModifier) && !Modifier.isFinal(iModifier)) {
                        if (tc.isPrimitive()) {
                            if (tc.equals(Integer.TYPE)) {
                                bundle.putInt(sFieldName, fi.getInt(null));
                            } else if (tc.equals(Boolean.TYPE)) {
                                bundle.putBoolean(sFieldName, fi.getBoolean(null));
                            } else if (tc.equals(Byte.TYPE)) {
                                bundle.putByte(sFieldName, fi.getByte(null));
                            } else if (tc.equals(Character.TYPE)) {
                                bundle.putChar(sFieldName, fi.getChar(null));
                            } else if (tc.equals(Short.TYPE)) {
                                bundle.putShort(sFieldName, fi.getShort(null));
                            } else if (tc.equals(Float.TYPE)) {
                                bundle.putFloat(sFieldName, fi.getFloat(null));
                            } else if (tc.equals(Double.TYPE)) {
                                bundle.putDouble(sFieldName, fi.getDouble(null));
                            } else if (tc.equals(Long.TYPE)) {
                                bundle.putLong(sFieldName, fi.getLong(null));
                            }
                        } else { // not primitive type
                            if (tc.equals(String.class)) {
                                bundle.putString(sFieldName, (String) fi.get(null));
                            } else if (Serializable.class.isAssignableFrom(tc)) {
                                bundle.putSerializable(sFieldName, (Serializable) fi.get(null));
                            } // else nothing
                        }
                    }
                }
            } catch (Exception e) { // error when get field value
                Logger.error(TAG, "save", "unknown error", "保存全局变量出错！", e);
            } // end try
        }
    }

    /**
     * Mirrors saveToBundle field by field. A key missing from the bundle resets the field to 0,
     * false or null rather than keeping its current value. For example, sid becomes null, not
     * "".
     */
    public static void restoreFromBundle(Bundle bundle) {
        if (bundle != null) {
            try {
                Field[] fFields = GlobalState.class.getDeclaredFields();

                for (Field fi : fFields) {
                    int iModifier = fi.getModifiers();
                    Class<?> tc = fi.getType();
                    String sFieldName = fi.getName();

                    // Fields whose types neither branch handles, such as mainHandler and context,
                    // are never written here and keep their current values.
                    if (Modifier.isStatic(iModifier) && !Modifier.isFinal(iModifier)) {
                        if (tc.isPrimitive()) {
                            if (tc.equals(Integer.TYPE)) {
                                // Values round-trip under the same name. For example, ucid 12345
                                // goes out through putInt("ucid") and comes back through
                                // getInt("ucid", 0) as 12345.
                                fi.setInt(null, bundle.getInt(sFieldName, 0));
                            } else if (tc.equals(Boolean.TYPE)) {
                                fi.setBoolean(null, bundle.getBoolean(sFieldName, false));
                            } else if (tc.equals(Byte.TYPE)) {
                                fi.setByte(null, bundle.getByte(sFieldName, (byte) 0));
                            } else if (tc.equals(Character.TYPE)) {
                                fi.setChar(null, bundle.getChar(sFieldName, (char) 0));
                            } else if (tc.equals(Short.TYPE)) {
                                fi.setShort(null, bundle.getShort(sFieldName, (short) 0));
                            } else if (tc.equals(Float.TYPE)) {
                                fi.setFloat(null, bundle.getFloat(sFieldName, 0F));
                            } else if (tc.equals(Double.TYPE)) {
                                fi.setDouble(null, bundle.getDouble(sFieldName, 0D));
                            } else if (tc.equals(Long.TYPE)) {
                                fi.setLong(null, bundle.getLong(sFieldName, 0L));
                            }
                        } else { // not primitive type
                            if (tc.equals(String.class)) {
                                fi.set(null, bundle.getString(sFieldName));
                            } else if (Serializable.class.isAssignableFrom(tc)) {
                                // If the bundle holds an object of another type under this key,
                                // set throws. The catch below then ends the loop, leaving some
                                // fields restored and the rest with their old values.
                                fi.set(null, bundle.getSerializable(sFieldName));
                            } // else nothing
                        }
                    }
                }
            } catch (Exception e) { // error when set field value
                Logger.error(TAG, "read", "unknown error", "恢复全局变量出错！", e);
            } // end try
        }
    }
}
