/*
 * Forwards a request from the bridge page to the SDK server. callSdkServer reads url, service and
 * data from the parameters, adds GlobalState.sid to the data and posts it through SdkHttpWorker.
 * The server response is returned as JSON. When a successful response carries a JSON object, its
 * session values and timeout go to UcidLoginManager to start a session timer. Every action is
 * reported as asynchronous.
 */
package cn.uc.gamesdk.service;

import cn.uc.bridge.service.BridgeService;
import cn.uc.bridge.service.ServiceResult;
import cn.uc.gamesdk.api.SdkResponse;
import cn.uc.gamesdk.common.GlobalState;
import cn.uc.gamesdk.init.UcidLoginManager;
import cn.uc.gamesdk.log.Logger;
import cn.uc.gamesdk.api.SdkHttpWorker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * sdk server 相关接口的对外封装
 */
public class SdkServerService extends BridgeService{
	public final static String CLASS_NAME = "SdkServerService";
	public final static String METHOD_CALL_SDK_SERVER = "callSdkServer";
	
	@Override
	public ServiceResult execute(String action, JSONObject paramObj,
			String callbackId) {
		ServiceResult result = null;
		// action must not be null, because equals is called on it; any other action returns null.
		if (action.equals(METHOD_CALL_SDK_SERVER)) {
			result = callSdkServer(paramObj,callbackId);
		}
		return result;
	}
	/**
	 * 调用sdk server
	 */
	public ServiceResult callSdkServer(JSONObject paramObj,String callbackId) {
		ServiceResult result;
		try {
			// The null default means a missing url reaches SdkHttpWorker.post as null, while a
			// missing service becomes an empty string.
			String url = paramObj.optString("url",null);
			String service = paramObj.optString("service");
			JSONObject paramDataObj = paramObj.optJSONObject("data");
			// A missing or non-object "data" is replaced by an empty object, with a warning
			// logged, so the session id can still be attached.
			if(paramDataObj == null){
				paramDataObj = new JSONObject();
				Logger.warn(CLASS_NAME, "callSdkServer", "");				
			}
			paramDataObj.put("", GlobalState.sid);
			SdkResponse response = SdkHttpWorker.post(ctx.getContext(), url, service, paramDataObj.toString());
			if(response.isSuccess()){
				Object data = response.getData();
				if(data instanceof JSONObject){
					JSONObject dataJsonObj = (JSONObject) response.getData();
					String sid = dataJsonObj.optString("");
					// A missing timeout is read as 0.
					int timeout = dataJsonObj.optInt("timeout");
					if(""!=null&&""!=sid){
						UcidLoginManager.startSessionTimer(ctx.getContext(), sid, timeout);
					}
				}
			}
			// The response is returned even when it is not successful, so a server failure reaches
			// the page inside the response JSON, not as an error result.
			result = ServiceResultConverter.toAsyncSuccessResult(response.toJsonObject());
		} catch (JSONException e1) {
			// Only JSON errors from building the request body are caught and turned into an error
			// result.
			Logger.error(CLASS_NAME, "callSdkServer", "json exception", "");
			result = ServiceResultConverter.toErrorResult(
					METHOD_CALL_SDK_SERVER, e1);
		}
		
		return result;
	}
	
	/**
	 * 此服务接口是异步接口
	 */
	@Override
	public boolean isSynch(String action) {
		// Every action is asynchronous, so results are delivered to the page through its callback.
		return false;
	}

}
