/*
 * Sends the debug flag under "debug" for a system-config request; the no-argument constructor
 * starts with false.
 */
package cn.uc.gamesdk.api.request;

import org.json.JSONObject;

import cn.uc.gamesdk.log.Logger;

/**
 * 系统配置请求
 */
public class SystemConfigRequest implements RequestData {
	private static final String TAG = "SystemConfigData";

	private boolean debug;

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public SystemConfigRequest() {
		this(false);
	}

	public SystemConfigRequest(boolean debug) {
		this.debug = debug;
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			// The flag is encoded as a number, not a JSON boolean: true gives {"debug":1} and
			// false gives {"debug":0}.
			if (debug) {
				jsonObject.put("debug", 1);
			} else {
				jsonObject.put("debug", 0);
			}
		} catch (Exception e) {
			Logger.warn(TAG, "toString", "", e);
		}
		return jsonObject;
	}
}
