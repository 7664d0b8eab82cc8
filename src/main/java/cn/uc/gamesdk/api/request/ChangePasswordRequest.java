/*
 * Carries a session id with the old and new passwords and serializes them into one JSON object for
 * a password change, sending an empty string for any field left unset.
 */
package cn.uc.gamesdk.api.request;

import org.json.JSONObject;

import cn.uc.gamesdk.log.Logger;

public class ChangePasswordRequest implements RequestData {
	private static final String TAG = "ChangePasswordData";
	
	private String sid;
	private String password;
	private String newPassword;

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setPassword(String oldPassword) {
		this.password = oldPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject jObject = new JSONObject();
		try {
			if (sid != null)
				jObject.put("sid", sid);
			else
				jObject.put("sid", "");

			if (password != null)
				jObject.put("password", password);
			else
				jObject.put("password", "");
			
			if (newPassword != null)
				jObject.put("newPassword", newPassword);
			else
				jObject.put("newPassword", "");
		} catch (Exception e) {
			// A JSON error is only logged; the caller still gets whatever keys were put before it.
			Logger.warn(TAG,
					"toJsonObject", "", e);
		}
		return jObject;
	}
}
