/*
 * Serializes the session id and the alpha code into JSON, using empty strings for whichever is
 * unset, so both keys are always sent.
 */
package cn.uc.gamesdk.api.request;

import org.json.JSONObject;

import cn.uc.gamesdk.log.Logger;

/**
 * 校验alpha code的请求实体数据
 */
public class VerifyAlphaCodeRequest implements RequestData {
	private static final String TAG = "SDKServerDataVerifyAlphaCode";

	/**
	 * SDK服务器sid
	 */
	private String sid;
	/**
	 * 客户端上报的alpha code
	 */
	private String alphaCode;

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setAlphaCode(String alphaCode) {
		this.alphaCode = alphaCode;
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			if (sid != null)
				jsonObject.put("sid", sid);
			else
				jsonObject.put("sid", "");

			if (alphaCode != null)
				jsonObject.put("alphaCode", alphaCode);
			else
				jsonObject.put("alphaCode", "");
		} catch (Exception e) {
			// A failure is logged as a warning and the partly filled object is returned.
			Logger.warn( TAG, "toJsonObject", "", e);
		}
		return jsonObject;
	}
}
