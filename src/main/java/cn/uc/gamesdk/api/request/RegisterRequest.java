/*
 * Collects registration details through setters and serializes all five as JSON strings, replacing
 * any null with an empty string so every key is sent. getPassword returns the stored password as
 * it was set, null if it never was, unchanged by serialization.
 */
package cn.uc.gamesdk.api.request;

import org.json.JSONObject;

import cn.uc.gamesdk.log.Logger;

public class RegisterRequest implements RequestData {
	private static final String TAG = "RegisterData";

	/**
	 * Sent under "password" and also read back through getPassword.
	 */
	private String password;
	private String mobile;
	private String email;
	private String name;
	private String nickName;

	public RegisterRequest() {
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject jObject = new JSONObject();
		try {
			if (password != null)
				jObject.put("password", password);
			else
				jObject.put("password", "");

			if (mobile != null)
				jObject.put("mobile", mobile);
			else
				jObject.put("mobile", "");

			if (email != null)
				jObject.put("email", email);
			else
				jObject.put("email", "");

			if (name != null)
				jObject.put("name", name);
			else
				jObject.put("name", "");

			if (nickName != null)
				jObject.put("nickName", nickName);
			else
				jObject.put("nickName", "");

		} catch (Exception e) {
			// On an error only a warning is logged, and keys put before the failure remain in the
			// returned object.
			Logger.warn(TAG,
					"toJsonObject", "", e);
		}

		return jObject;
	}

	public String getPassword() {
		return password;
	}
}
