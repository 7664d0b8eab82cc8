/*
 * Puts the session id under "sid" for the Ucid verification request.
 */
package cn.uc.gamesdk.api.request;

import org.json.JSONObject;

import cn.uc.gamesdk.log.Logger;

public class UcidVerifyRequest implements RequestData {
	private static final String TAG = "UcidVerifyData";

	private String sid;

	public void setSid(String sid) {
		this.sid = sid;
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject jb = new JSONObject();
		try {
			// A null sid is not defaulted; org.json put with a null value removes the key, so the
			// object stays empty.
			jb.put("sid", sid);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "toString", "json exception", e.getMessage(),e);
		}

		return jb;
	}

}
