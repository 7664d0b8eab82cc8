/*
 * Holds the client block of every request body. That block has a session id read from and saved to
 * SdkPreferences, a fixed os and version, a channel taken from SdkInfo.DEVICE_INFO, and an extra
 * string of device details. The constructor fills the cached fields once. setSessionId writes
 * through to preferences, so a later instance reads the same value. refreshExtra rebuilds extra
 * from the live device before the block is serialised, and toString and toJsonObject emit the same
 * five keys ex, fr, os, si and ve, writing an empty string for any null field.
 */
package cn.uc.gamesdk.api;

import android.content.Context;

import cn.uc.gamesdk.common.SdkInfo;
import cn.uc.gamesdk.log.Logger;
import cn.uc.gamesdk.pack.SdkPreferences;
import cn.uc.gamesdk.util.DeviceInfo;
import cn.uc.gamesdk.util.net.NetUtil;

import org.json.JSONObject;

public class ClientParams {
    private static final String TAG = "ClientParams";
    /**
     * Kept for the preferences write in setSessionId and for refreshExtra.
     */
    private Context context;
	private String sessionId;
	/**
	 * Stays null until refreshExtra or setExtra runs, so a block built before then carries
	 * "ex":"".
	 */
	private String extra; // 扩展参数
	private String os;
	private String version;
    private String channel;
	
	public ClientParams(Context context) {
	    this.context = context;
		initFields();
	}
	
	/**
	 * Called only from the constructor; sessionId may come back null or empty when nothing was
	 * stored, which hasSessionId reports.
	 */
	private void initFields(){
		// 将一部分对象参数进行缓存起来
		this.sessionId = SdkPreferences.getSi(context);
		channel = SdkInfo.DEVICE_INFO;
		os = "android";
		version = "2.0.0";
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
	    // Preferences are written before the field, so the stored and cached values match for the
	    // next ClientParams created from the same context.
	    SdkPreferences.setSi(context, sessionId);
		this.sessionId = sessionId;
	}

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getVersion() {
        return version;
    }

    public String getOs() {
        return os;
    }

    public String getChannel() {
        return channel;
    }
    
    @Override
    public String toString(){
        JSONObject jObject = new JSONObject();
        try {
            if(extra != null)
            jObject.put("ex", extra);
            else
                jObject.put("ex", "");
            if (channel != null)
            jObject.put("fr", channel);
            else 
                jObject.put("fr", "");
            if(os != null)
            jObject.put("os", os);
            else
                jObject.put("os", "");
            if(sessionId != null)
            jObject.put("si", sessionId);
            else
                jObject.put("si", "");
            if(version != null)
            jObject.put("ve", version);
            else
                jObject.put("ve", "");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "toString", "json exception",e.getMessage(), e);
        }
        return jObject.toString();
    }
    
    public boolean hasSessionId()
    {
        // Treats null and "" alike as absent; RequestParams uses this to decide whether to rebuild
        // its shared instance.
        return sessionId != null && sessionId.length()>0;
    }
    
    public JSONObject toJsonObject()
    {
        JSONObject jObject = new JSONObject();
        try {
            if(extra != null)
            jObject.put("ex", extra);
            else
                jObject.put("ex", "");
            if (channel != null)
            jObject.put("fr", channel);
            else 
                jObject.put("fr", "");
            if(os != null)
            jObject.put("os", os);
            else
                jObject.put("os", "");
            if(sessionId != null)
            jObject.put("si", sessionId);
            else
                jObject.put("si", "");
            if(version != null)
            jObject.put("ve", version);
            else
                jObject.put("ve", "");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn(TAG, "toJsonObject", "", e);
        }
        return jObject;
    }
    
    public void refreshExtra()
    {
        extra = buildExtraInfo(this.context);
    }
    
    /**
     * Static so it can run without an instance; each part is read from DeviceInfo, Build or
     * NetUtil at call time, and a null part appears as the text "null" through string
     * concatenation.
     */
    public static String buildExtraInfo(Context context)
    {
        String imei = DeviceInfo.getDeviceId(context);
        String imsi = DeviceInfo.getSubscriberId(context);
        String mobi = DeviceInfo.getPhoneNumber(context);
        String model = android.os.Build.MODEL;
        String net = NetUtil.getAccessPoint(context);
        
        // Parts are joined as key:value pairs separated by |, always in this order, e.g.
        // "imei:...|imsi:...|model:...|net:...|mobi:...|resX:480|resY:800|mac:...".
        String retVal = "imei:" + imei + "|" + 
                        "imsi:" + imsi + "|" + 
                        "model:" + model + "|" + 
                        "net:" + net + "|" + 
                        "mobi:" + mobi + "|" + 
                        "resX:" + DeviceInfo.getScreenWidth(context) + "|" + 
                        "resY:" + DeviceInfo.getScreenHeight(context) + "|" + 
                        "mac:" + DeviceInfo.getMacAddress(context);
        return retVal;
    }
}
