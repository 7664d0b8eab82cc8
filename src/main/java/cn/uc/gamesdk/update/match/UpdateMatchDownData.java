/*
 * Holds the file and downKey pair sent in a POST that asks for a download address, serializing
 * them under the same JSON names.
 */
package cn.uc.gamesdk.update.match;

import cn.uc.gamesdk.api.request.RequestData;
import cn.uc.gamesdk.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST 获取下载地址请求package 类
 */
public class UpdateMatchDownData implements RequestData {
	private static final String TAG = "UpdateMatchDownData";

	private String file;
	private String downKey;

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getDownKey() {
		return downKey;
	}

	public void setDownKey(String downKey) {
		this.downKey = downKey;
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject jsonObj = new JSONObject();
		try {
			// A null field leaves its key out; a JSONException is only logged and the partly built
			// object is returned.
			jsonObj.put("file", file);
			jsonObj.put("downKey", downKey);
		} catch (JSONException e) {
			Logger.warn(TAG, "toJsonObject", "", e);
		}
		return jsonObj;
	}

}
