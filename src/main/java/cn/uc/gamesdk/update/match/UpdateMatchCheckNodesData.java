/*
 * Carries one node's number and version and turns them into the "nbr"/"ver" object that
 * UpdateMatchCheckData places in its nodes array.
 */
package cn.uc.gamesdk.update.match;

import cn.uc.gamesdk.api.request.RequestData;
import cn.uc.gamesdk.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  POST 检测 请求package 类 的节点数据（nbr 与版本号）
 */
public class UpdateMatchCheckNodesData implements RequestData{
	private static final String TAG = "UpdateMatchCheckNodesData";

	private String nodeNbr;
	private String version; //版本号

	/**
	 * Leaves both fields null until the setters are used.
	 */
	public UpdateMatchCheckNodesData(){
		
	}
	
	public UpdateMatchCheckNodesData(String nbr, String version) {
		nodeNbr = nbr;
		this.version = version;
	}

	public String getNodeNbr() {
		return nodeNbr;
	}

	public void setNodeNbr(String nodeNbr) {
		this.nodeNbr = nodeNbr;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	//POST 请求时把数据转成JsonObject形式
	@Override
	public JSONObject toJsonObject() {
		JSONObject jsonObj = new JSONObject();
		try {
			// Null fields are dropped from the object, since org.json removes a key when its value
			// is null.
			jsonObj.put("nbr", nodeNbr);
			jsonObj.put("ver", version);
		} catch (JSONException e) {
			Logger.warn(TAG, "toJsonObject", "", e);
		}
		return jsonObj;
	}

}
