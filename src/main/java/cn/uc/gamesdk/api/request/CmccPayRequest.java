/*
 * Holds the fields of a CMCC payment and writes them into a JSON object in toJsonObject; the
 * setters may be called in any order beforehand. String fields left null are sent as empty
 * strings, and payAmount is put as a float that defaults to 0. Errors are logged at error level
 * and the partially filled object is returned.
 */
package cn.uc.gamesdk.api.request;

import org.json.JSONObject;

import cn.uc.gamesdk.log.Logger;

/**
 * <p>
 * 功 能: 支付请求（CMCC）
 * </p>
 */
public class CmccPayRequest implements RequestData {

	private static final String TAG = "CmccPayData";

	private String sid;

	/**
	 * Not rounded, unlike in ChargeRoundedRequest, so 0.1f is sent as 0.10000000149011612.
	 */
	private float payAmount;

	private String payUserId;

	private String payKey;

	private String loginKey;

	private String phone;

	private String callbackInfo;

	private String roleId;

	private String roleName;

	private String grade;

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setPayAmount(float payAmount) {
		this.payAmount = payAmount;
	}

	public void setPayUserId(String payUserId) {
		this.payUserId = payUserId;
	}

	public void setPayKey(String payKey) {
		this.payKey = payKey;
	}

	public void setLoginKey(String loginKey) {
		this.loginKey = loginKey;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setCallbackInfo(String callbackInfo) {
		this.callbackInfo = callbackInfo;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject jb = new JSONObject();
		try {
			if (sid != null)
				jb.put("sid", sid);
			else
				jb.put("sid", "");

			jb.put("payAmount", payAmount);

			if (payUserId != null)
				jb.put("payKey", payKey);
			else
				jb.put("payKey", "");

			if (payKey != null)
				jb.put("payKey", payKey);
			else
				jb.put("payKey", "");

			if (loginKey != null)
				jb.put("loginKey", loginKey);
			else
				jb.put("loginKey", "");

			if (phone != null)
				jb.put("phone", phone);
			else
				jb.put("phone", "");

			if (payUserId != null)
				jb.put("payUserId", payUserId);
			else
				jb.put("payUserId", "");

			if (callbackInfo != null)
				jb.put("callbackInfo", callbackInfo);
			else
				jb.put("callbackInfo", "");

			if (roleId != null)
				jb.put("roleId", roleId);
			else
				jb.put("roleId", "");

			if (roleName != null)
				jb.put("roleName", roleName);
			else
				jb.put("roleName", "");

			if (grade != null)
				jb.put("grade", grade);
			else
				jb.put("grade", "");

		} catch (Exception e) {
			// A NaN or infinite payAmount makes put throw; the error lands here, is only logged,
			// and every key after payAmount is left out.
			Logger.error(TAG, "toJsonObject", "json exception", "生成JSON对象出错",e);
		}

		return jb;
	}

}
