/*
 * Wraps the session id as the single JSON key "sid" for the VIP check; a null id becomes an empty
 * string.
 */
package cn.uc.gamesdk.api.request;

import org.json.JSONObject;

import cn.uc.gamesdk.log.Logger;

public class IsVipRequest implements RequestData {
	private static final String TAG = "IsVipData";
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
			// The error is logged and the empty object returned.
			Logger.warn(TAG, "toJsonObject", "", e);
		}
		return jsonObject;
	}
}
