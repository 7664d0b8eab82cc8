/*
 * Puts the session id to be refreshed under "sid", or an empty string if none was set, in a new
 * JSON object on each call.
 */
package cn.uc.gamesdk.api.request;

import org.json.JSONObject;

import cn.uc.gamesdk.log.Logger;

/**
 * 刷新SID的请求实体数据
 *
 */
public class RefreshSidRequest implements RequestData {
	private static final String TAG = "SDKServerDataRefreshSid";
	private String sid;

	public void setSid(String sid) {
		this.sid = sid;
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			if (sid != null)
				jsonObject.put("sid", sid);
			else
				jsonObject.put("sid", "");
		} catch (Exception e) {
			// A JSON error is only logged, and the object is still returned.
			Logger.warn(TAG, "toJsonObject", "", e);
		}
		return jsonObject;
	}
}
