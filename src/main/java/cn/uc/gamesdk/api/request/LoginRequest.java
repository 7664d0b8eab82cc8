/*
 * Serializes a login name and password into JSON, writing empty strings for missing values so both
 * keys are always present.
 */
package cn.uc.gamesdk.api.request;

import org.json.JSONObject;

import cn.uc.gamesdk.log.Logger;

public class LoginRequest implements RequestData {
	private static final String TAG = "LoginData";

	private String name;
	private String password;

	public void setName(String name) {
		this.name = name;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject jObject = new JSONObject();
		try {
			if (name != null)
				jObject.put("name", name);
			else
				jObject.put("name", "");

			if (password != null)
				jObject.put("password", password);
			else
				jObject.put("password", "");
		} catch (Exception e) {
			// Failures are logged at error level with a message saying the JSON could not be
			// built, and the partial object is returned.
			Logger.error(TAG, "toJsonObject", "json exception", "生成JSON对象出错", e);
		}
		return jObject;
	}
}
