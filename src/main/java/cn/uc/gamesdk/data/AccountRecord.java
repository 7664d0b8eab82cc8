/*
 * Holds one saved account (name, password, bound ucid, last login time) and converts itself to
 * JSON through toJson; the setters store their arguments as given.
 */
package cn.uc.gamesdk.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户的账户信息
 */
public class AccountRecord {

	private String account;
	private String password;
	private String bindedUcid;
	private long lastLoginTime;

	public String getAccount() {
		return this.account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return this.password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getBindedUcid() {
		return this.bindedUcid;
	}

	public void setBindedUcid(String binded_Ucid) {
		this.bindedUcid = binded_Ucid;
	}

	public long getLastLoginTime() {
		return this.lastLoginTime;
	}

	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	/**
	 * Builds the record's entry in the login page's history list; the bound ucid is not part of
	 * it.
	 */
	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("account", this.account);
			// A null password and an empty one give the same output, rememberPassword false with
			// password "", so the JSON never carries a null password.
			if (this.password != null && this.password.length() > 0) {
				jsonObject.put("rememberPassword", true);
				jsonObject.put("password", this.password);
			} else {
				jsonObject.put("rememberPassword", false);
				jsonObject.put("password", "");
			}
			// Written as the raw long the caller stored; this class applies no unit or conversion.
			jsonObject.put("lastLoginTime", this.lastLoginTime);
		} catch (JSONException e) {
			// A JSONException is only printed, and the object is still returned with whatever keys
			// were put before the failure.
			e.printStackTrace();
		}

		return jsonObject;
	}
}
