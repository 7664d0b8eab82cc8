package cn.uc.gamesdk.api.request;

import org.json.JSONObject;

/**
 * 请求数据
 *
 */
public interface RequestData{
	/**
	 * 返回一个JSONObject对象
	 * @return JSONObject
	 */
	JSONObject toJsonObject();
}
