/*
 * Builds the JSON for a charge order like ChargeRequest but without card or callback-URL fields,
 * and with the amount rounded to two decimal places before it is sent. Unset strings become empty
 * strings; errors are only logged and the partly filled object is returned.
 */
package cn.uc.gamesdk.api.request;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONObject;

import cn.uc.gamesdk.log.Logger;

public class ChargeRoundedRequest implements RequestData {
	private static final String TAG = ChargeRequest.class.getName();
	private String sid;
	private int payWay;
	private float payAmount;
	private String callbackInfo;
	private String roleId;
	private String roleName;
	private String grade;

	@Override
	public JSONObject toJsonObject() {
		JSONObject jObject = new JSONObject();
		try {
			if (sid != null)
				jObject.put("sid", sid);
			else
				jObject.put("sid", "");

			jObject.put("payWay", payWay);
			
			// 固定使用点作为小数分隔符，以便parseDouble能够解析
			DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
			// The float is formatted to exactly two decimals with the default half-even rounding
			// and parsed back to a double: 0.1f formats as ".10", since "#" allows an empty
			// integer part, which parseDouble accepts and turns into 0.1 instead of the widened
			// 0.10000000149011612.
			jObject.put("payAmount", Double.parseDouble(df.format(payAmount)));

			if (callbackInfo != null)
				jObject.put("callbackInfo", callbackInfo);
			else
				jObject.put("callbackInfo", "");

			if (roleId != null)
				jObject.put("roleId", roleId);
			else
				jObject.put("roleId", "");

			if (roleName != null)
				jObject.put("roleName", roleName);
			else
				jObject.put("roleName", "");

			if (grade != null)
				jObject.put("grade", grade);
			else
				jObject.put("grade", "");
		} catch (Exception e) {
			Logger.warn(TAG, "toJsonObject", "", e);
		}
		return jObject;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setPayWay(int payWay) {
		this.payWay = payWay;
	}

	public void setPayAmount(float payAmount) {
		this.payAmount = payAmount;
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
}
