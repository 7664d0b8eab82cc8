/*
 * Packs log content and an integer log type into JSON.
 */
package cn.uc.gamesdk.api.request;

import org.json.JSONObject;

/**
 * 输出LOG用请求类
 *
 */
public class LogRequest implements RequestData {
	private String content;
	private int logType;

	public void setContent(String content) {
		this.content = content;
	}

	public void setLogType(int type) {
		logType = type;
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject jb = new JSONObject();
		try {
			// Null content is passed straight to put, which in org.json removes the key instead of
			// storing it, so only logType is then present.
			jb.put("content", content);
			jb.put("logType", logType);
		} catch (Exception e) {
		}

		return jb;
	}

}
