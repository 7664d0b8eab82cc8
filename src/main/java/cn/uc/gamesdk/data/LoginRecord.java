/*
 * Holds one remembered login (account, password, last login time and whether the password came
 * from the random-password entry) and renders it to JSON for callers.
 */
package cn.uc.gamesdk.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这个类用于管理已有的登录账号信息
 */
public class LoginRecord {

	private String account;
	private String password;
	private long lastLoginTime;
	/**
	 * 标识账号密码是不是通过“随机密码进入”产生的
	 */
	private boolean isRandomPwd;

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


	public long getLastLoginTime() {
		return this.lastLoginTime;
	}

	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}
	
	public boolean isRandomPassword(){
		return isRandomPwd;
	}

	public void setRandomPassword(boolean isRandomPwd){
		this.isRandomPwd = isRandomPwd;
	}

	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("account", this.account);
			// A null or empty password both produce rememberPassword false and password "", so a
			// record without a kept password still has both keys.
			if (this.password != null && this.password.length() > 0) {
				jsonObject.put("rememberPassword", true);
				jsonObject.put("password", this.password);
			} else {
				jsonObject.put("rememberPassword", false);
				jsonObject.put("password", "");
			}
			jsonObject.put("lastLoginTime", this.lastLoginTime);
			// The JSON has the same layout as AccountRecord.toJson plus this flag; a JSONException
			// is only printed and leaves a partial object.
			jsonObject.put("isRandomPassword", isRandomPwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
}
