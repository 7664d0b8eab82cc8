/*
 * Serializes a session id and phone number into JSON for the authentication query, sending empty
 * strings for unset values.
 */
package cn.uc.gamesdk.api.request;

import org.json.JSONObject;

import cn.uc.gamesdk.log.Logger;

/**
 * <p>功  能: 移动在线支付的鉴权请求</p>
 */
public class CmccAuthQueryRequest implements RequestData {
	private static final String TAG = "CmccAuthQueryData";

	private String sid;

	private String phone;

	@Override
	public JSONObject toJsonObject() {
		JSONObject jb = new JSONObject();
		try {
			if (sid != null)
				jb.put("sid", sid);
			else
				jb.put("sid", "");

			if (phone != null)
				jb.put("phone", phone);
			else
				jb.put("phone", "");
		} catch (Exception e) {
			// Logged at error level with a message saying the JSON object could not be built; the
			// object built so far is returned.
			Logger.error(TAG, "toJsonObject", "json exception", "生成JSON对象出错", e);
		}

		return jb;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
