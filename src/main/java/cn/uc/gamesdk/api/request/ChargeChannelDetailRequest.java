/*
 * Wraps a single integer pay-way value as the JSON key "payway" for a charge-channel detail
 * request.
 */
package cn.uc.gamesdk.api.request;

import org.json.JSONObject;

import cn.uc.gamesdk.log.Logger;

public class ChargeChannelDetailRequest implements RequestData {

	private static final String TAG = "ChargeChannelDetailData";
	
	/**
	 * Defaults to 0 when setPayWay is never called, and 0 is then sent.
	 */
	private int payWay;
	
	public void setPayWay(int payway){
		payWay = payway;
	}
	/**
	 * 生成请求数据
	 */
	@Override
	public JSONObject toJsonObject() {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("payway", payWay);
		} catch (Exception e) {
			Logger.warn(TAG,"toJsonObject", "", e);
		}
		return jObject;
	}
}
