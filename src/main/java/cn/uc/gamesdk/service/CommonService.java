/*
 * Answers bridge calls by matching an action name in execute and running one handler, each
 * returning a ServiceResult built by ServiceResultConverter. Some handlers copy SDK, game, user
 * and network details from GlobalState, SdkInfo, SdkPreferences, DeviceInfo and NetUtil into a
 * JSONObject. Others log a stat event, post a toast to the UI thread, or launch an app and fall
 * back to its download URL. setPageParams, getPageParams and clearPageParams share the static
 * pageParamsMap, so a value set through one instance can be read through another until it is
 * cleared.
 */
package cn.uc.gamesdk.service;

import android.os.Build;
import android.widget.Toast;

import cn.uc.bridge.service.BridgeService;
import cn.uc.bridge.service.ServiceResult;
import cn.uc.gamesdk.api.ClientParams;
import cn.uc.gamesdk.common.GlobalState;
import cn.uc.gamesdk.common.SdkInfo;
import cn.uc.gamesdk.log.Logger;
import cn.uc.gamesdk.pack.SdkPreferences;
import cn.uc.gamesdk.util.CommonUtil;
import cn.uc.gamesdk.util.DeviceInfo;
import cn.uc.gamesdk.util.net.NetUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonService extends BridgeService {
	public static final String CLASS_NAME = "CommonService";

	public static final String METHOD_TOAST = "toast";

	public static final String METHOD_CLEAR_PAGE_PARAMS = "clearPageParams";

	public static final String METHOD_GET_PAGE_PARAMS = "getPageParams";

	public static final String METHOD_SET_PAGE_PARAMS = "setPageParams";

	public static final String METHOD_STAT = "stat";

	public static final String METHOD_START_OR_DOWNLOAD_APP = "startOrDownloadApp";

	public static final String METHOD_GET_NETWORK_INFO = "getNetworkInfo";

	public static final String METHOD_GET_SDK_INFO = "getSdkInfo";

	public static final String METHOD_GET_GAME_INFO = "getGameInfo";

	public static final String METHOD_GET_CURR_USER = "getCurrUser";

	public static final String METHOD_GET_SETTING = "getSetting";

	public static final String METHOD_SET_SETTING = "setSetting";

	/**
	 * Static, so it outlives any single service instance; values are whatever JSONObject.opt
	 * returned, including nested objects, arrays or null.
	 */
	public static HashMap<String, Object> pageParamsMap = new HashMap<String, Object>();

	@Override
	public ServiceResult execute(String action, JSONObject paramObj,
			String callbackId) {
		// Actions are tested in turn and the first match returns at once; a name matching no
		// branch gets the action-not-found result tagged with CLASS_NAME.
		if (METHOD_GET_SDK_INFO.equals(action)) {
			return this.getSdkInfo();
		}
		if (METHOD_GET_GAME_INFO.equals(action)) {
			return this.getGameInfo();
		}
		if (METHOD_GET_CURR_USER.equals(action)) {
			return this.getCurrUser();
		}
		if (METHOD_GET_NETWORK_INFO.equals(action)) {
			return this.getNetworkInfo();
		}
		if (METHOD_START_OR_DOWNLOAD_APP.equals(action)) {
			return this.startOrDownloadApp(paramObj);
		}
		if (METHOD_SET_PAGE_PARAMS.equals(action)) {
			return this.setPageParams(paramObj);
		}
		if (METHOD_GET_PAGE_PARAMS.equals(action)) {
			return this.getPageParams(paramObj);
		}
		if (METHOD_CLEAR_PAGE_PARAMS.equals(action)) {
			return this.clearPageParams();
		}
		if (METHOD_STAT.equals(action)) {
			return this.stat(paramObj);
		}
		if (METHOD_TOAST.equals(action)) {
			return this.toast(paramObj);
		}
		return ServiceResultConverter.toActionNotFoundResult(CLASS_NAME,
				action);
	}

	@Override
	public boolean isSynch(String action) {
		// Every action here runs synchronously, so callers always take the result straight from
		// execute.
		return true;
	}

	private ServiceResult stat(JSONObject paramObj) {
		ServiceResult result = null;
		// The null fallback makes an absent key come back as null, which the check below rejects;
		// content may stay null and is still logged.
		String business = paramObj.optString("business", null);
		String step = paramObj.optString("step", null);
		String content = paramObj.optString("content", null);

		if (business == null || step == null) {
			result = ServiceResultConverter.toErrorResult("business step 参数不能为空");
		} else {
			Logger.stat(business, step, content);
			result = ServiceResultConverter.toSyncSuccessResult(null);
		}

		return result;
	}

	private ServiceResult setPageParams(JSONObject paramObj) {
		ServiceResult result = null;
		// An absent key is an error, while an absent value stores a null mapping, which
		// getPageParams cannot tell apart from a key never set.
		String key = paramObj.optString("key", null);
		Object value = paramObj.opt("value");
		if (key == null) {
			result = ServiceResultConverter.toErrorResult("");
		} else {
			// A duplicate key overwrites the earlier value.
			pageParamsMap.put(key, value);

			result = ServiceResultConverter.toSyncSuccessResult(null);
		}

		return result;
	}

	private ServiceResult getPageParams(JSONObject paramObj) {
		ServiceResult result = null;
		String key = paramObj.optString("key", null);

		if (key == null) {
			result = ServiceResultConverter.toErrorResult("");
		} else {
			// An unknown key is not an error; it gives a success result carrying null.
			result = ServiceResultConverter.toSyncSuccessResult(pageParamsMap
					.get(key));
		}

		return result;
	}

	private ServiceResult clearPageParams() {
		pageParamsMap.clear();
		return ServiceResultConverter.toSyncSuccessResult(null);
	}

	private ServiceResult getSdkInfo() {
		JSONObject retObj = new JSONObject();

		try {
			retObj.put("", "2.0.0");
			retObj.put("", "android");
			retObj.put("", SdkInfo.PLATFORM);
			retObj.put("", ClientParams.buildExtraInfo(ctx.getContext()));
			retObj.put("", SdkPreferences.getSi(ctx.getContext()));
			// Model and screen size are read fresh on each call, so they reflect the current
			// display.
			retObj.put("model", Build.MODEL);
			retObj.put("res-x", DeviceInfo.getScreenWidth(ctx.getContext()));
			retObj.put("res-y", DeviceInfo.getScreenHeight(ctx.getContext()));

		} catch (JSONException e) {
			// Any JSONException is turned into an error result tagged with the method name instead
			// of being rethrown.
			return ServiceResultConverter.toErrorResult("getSdkInfo", e);
		}

		return ServiceResultConverter.toSyncSuccessResult(retObj);
	}

	private ServiceResult getGameInfo() {
		JSONObject retObj = new JSONObject();

		try {
			// 游戏id
			retObj.put("gameId", GlobalState.gameParams.getGameId());
			retObj.put("", GlobalState.gameParams.getCpId());
			// 服务器id
			retObj.put("serverId", GlobalState.gameParams.getServerId());
			retObj.put("channelId", GlobalState.channelId);
			retObj.put("gameAccountTitle", GlobalState.gameAccountTitle);
		} catch (JSONException e) {
			return ServiceResultConverter.toErrorResult("getGameInfo", e);
		}

		return ServiceResultConverter.toSyncSuccessResult(retObj);
	}

	private ServiceResult getCurrUser() {
		JSONObject retObj = new JSONObject();

		// Snapshot of the login fields in GlobalState at call time; a later login or logout is not
		// reflected in a result already returned.
		try {
			retObj.put("", GlobalState.sid);
			retObj.put("ucid", GlobalState.ucid);
			retObj.put("gameName", GlobalState.gameName);
			retObj.put("isDebug", GlobalState.debugMode);

			retObj.put("nickname", GlobalState.nickName);
			retObj.put("isRandomPassword", GlobalState.isRandomPassword);
			retObj.put("randomPassword", GlobalState.randomPassword);
		} catch (JSONException e) {
			return ServiceResultConverter.toErrorResult("getCurrUser", e);
		}

		return ServiceResultConverter.toSyncSuccessResult(retObj);
	}

	private ServiceResult toast(JSONObject paramObj) {
		JSONObject retObj = new JSONObject();
		// optString without a fallback yields "" when msg is absent, so an empty toast is shown.
		final String msg = paramObj.optString("msg");

		// Toast must be shown from the UI thread, so the work is posted there and the success
		// result returns before the toast appears.
		ctx.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(GlobalState.context, msg, Toast.LENGTH_LONG)
						.show();
			}
		});

		return ServiceResultConverter.toSyncSuccessResult(retObj);
	}

	private ServiceResult getNetworkInfo() {
		JSONObject retObj = new JSONObject();
		try {
			retObj.put("", NetUtil.getNetworkState(ctx.getContext()));
		} catch (JSONException e) {
			e.printStackTrace();
			return ServiceResultConverter
					.toErrorResult("getNetworkInfo", e);
		}
		return ServiceResultConverter.toSyncSuccessResult(retObj);
	}

	private ServiceResult startOrDownloadApp(JSONObject paramObj) {
		String packageName = paramObj.optString("packageName");
		String downloadUrl = paramObj.optString("downloadUrl");

		// The download URL is opened only when launchApp returns false; missing fields arrive as
		// "", and the result is success either way.
		if(!CommonUtil.launchApp(ctx.getContext(), packageName)) {
			CommonUtil.openDownloadUrl(ctx.getContext(), downloadUrl);
		}
		
		return ServiceResultConverter.toSyncSuccessResult(null);
	}
}
