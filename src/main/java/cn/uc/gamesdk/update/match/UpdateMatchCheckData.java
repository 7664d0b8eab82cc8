/*
 * Builds the JSON body of the update-check POST from a project number and a list of nodes, each
 * serialized by UpdateMatchCheckNodesData.toJsonObject.
 */
package cn.uc.gamesdk.update.match;

import cn.uc.gamesdk.api.request.RequestData;
import cn.uc.gamesdk.log.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST 检测 请求package 类
 */
public class UpdateMatchCheckData implements RequestData {
	private static final String TAG = "UpdateMatchCheckData";

	private String projectNbr;
	private ArrayList<UpdateMatchCheckNodesData> nodes;

	public void setNodes(ArrayList<UpdateMatchCheckNodesData> nodes) {
		this.nodes = nodes;
	}	
	
	public void setProjectNbr(String projectNbr) {
		this.projectNbr = projectNbr ;
	}

	//POST 请求时把数据转成JsonObject形式
	@Override
	public JSONObject toJsonObject() {
		JSONObject jsonObj = new JSONObject();
		try {
			// With org.json, putting a null projectNbr removes the key, so an unset project number
			// is left out.
			jsonObj.put("projectNbr", projectNbr);
			JSONArray jsonArr = new JSONArray();
			// A null list sends "nodes" as an empty string, while an empty list sends an empty
			// array.
			if (nodes != null) {
				for (UpdateMatchCheckNodesData node : nodes) {
					jsonArr.put(node.toJsonObject());
				}	
				jsonObj.put("nodes", jsonArr);
			}else{
				jsonObj.put("nodes", "");
			}
			
		} catch (JSONException e) {
			Logger.warn(TAG, "toJsonObject", "", e);
		}
		return jsonObj;
	}

}
