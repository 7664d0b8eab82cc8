/*
 * Serializes a pay-type string under the JSON key "ptype" for a charge-channel request, sending an
 * empty string when no type was set.
 */
package cn.uc.gamesdk.api.request;

import org.json.JSONObject;

import cn.uc.gamesdk.log.Logger;

public class ChargeChannelRequest implements RequestData {
	private static final String TAG = "ChargeChannelData";
	
	private String payType;

	public void setPayType(String ptype) {
		this.payType =  ptype;
	}
	
	@Override
	public JSONObject toJsonObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			if (payType != null)
				jsonObject.put("ptype", payType);
			else
				jsonObject.put("ptype", "");
		} catch (Exception e) {
			// The error is only logged and the object is returned anyway.
			Logger.warn(TAG, "toJsonObject", "", e);
		}
		return jsonObject;
	}
}
