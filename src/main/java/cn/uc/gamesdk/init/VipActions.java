/*
 * Queries the server for the current session's membership and its details, and reports each
 * outcome through CallbackDispatcher. Each query builds a request carrying GlobalState.sid and
 * posts it with SdkHttpWorker.postAsync under its service name. The listener then turns the
 * response into either a success dispatch or a failure dispatch. For the details query, toVipInfo
 * maps the response object into a VipInfo, including its list of privileges.
 */
package cn.uc.gamesdk.init;

import android.content.Context;

import cn.uc.gamesdk.UCGameSDKStatusCode;
import cn.uc.gamesdk.api.ParamKeys;
import cn.uc.gamesdk.api.SdkHttpWorker;
import cn.uc.gamesdk.api.SdkListener;
import cn.uc.gamesdk.api.SdkResponse;
import cn.uc.gamesdk.api.request.GetVipInfoRequest;
import cn.uc.gamesdk.api.request.IsVipRequest;
import cn.uc.gamesdk.common.CallbackDispatcher;
import cn.uc.gamesdk.common.GlobalState;
import cn.uc.gamesdk.info.VipInfo;
import cn.uc.gamesdk.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员查询，结果经CallbackDispatcher回调给游戏
 */
public class VipActions {
	private static final String TAG = "VipActions";
	public static final String SERVICE_IS_VIP = "vip.user.isVip";
	public static final String SERVICE_VIP_INFO = "vip.user.getInfo";

	/** 是否会员：status 为 1 时是 */
	public static void queryIsVip(Context ctx) {
		IsVipRequest data = new IsVipRequest();
		data.setSid(GlobalState.sid);
		SdkHttpWorker.postAsync(ctx, SERVICE_IS_VIP, data, new SdkListener() {
			@Override
			public void onResponse(SdkResponse response) {
				// Success needs both a successful response and a JSONObject payload; anything else
				// reports VIP_FAIL with false.
				if (response.isSuccess() && response.getData() instanceof JSONObject) {
					JSONObject d = (JSONObject) response.getData();
					// optInt yields 0 for a missing status, so such a reply is dispatched as
					// SUCCESS with false.
					CallbackDispatcher.dispatchIsVip(UCGameSDKStatusCode.SUCCESS,
							d.optInt(ParamKeys.KEY_STATUS) == 1);
				} else {
					CallbackDispatcher.dispatchIsVip(UCGameSDKStatusCode.VIP_FAIL, false);
				}
			}
		});
	}

	/**
	 * Fetches the session's membership details; the result arrives through dispatchVipInfo, not as
	 * a return value.
	 */
	public static void queryVipInfo(Context ctx) {
		GetVipInfoRequest data = new GetVipInfoRequest();
		data.setSid(GlobalState.sid);
		SdkHttpWorker.postAsync(ctx, SERVICE_VIP_INFO, data, new SdkListener() {
			@Override
			public void onResponse(SdkResponse response) {
				// Stays null on a failed response, a non-object payload or a parse error, so all
				// three end in VIPINFO_FAIL with a null info.
				VipInfo info = null;
				if (response.isSuccess() && response.getData() instanceof JSONObject) {
					try {
						info = toVipInfo((JSONObject) response.getData());
					} catch (JSONException e) {
						Logger.error(TAG, "queryVipInfo", "SDK INNER API call error", "解析响应json数据出错");
					}
				}
				if (info != null) {
					CallbackDispatcher.dispatchVipInfo(UCGameSDKStatusCode.SUCCESS, info);
				} else {
					CallbackDispatcher.dispatchVipInfo(UCGameSDKStatusCode.VIPINFO_FAIL, null);
				}
			}
		});
	}

	private static VipInfo toVipInfo(JSONObject data) throws JSONException {
		VipInfo info = new VipInfo();
		// Only status is read with getInt, so a reply without it throws and fails the whole query.
		// Grade defaults to 0 and the dates to "".
		info.setStatus(data.getInt(ParamKeys.KEY_STATUS));
		info.setGrade(data.optInt(ParamKeys.KEY_GRADE));
		info.setValidFrom(data.optString(ParamKeys.KEY_VALID_FROM));
		info.setValidTo(data.optString(ParamKeys.KEY_VALID_TO));
		JSONArray privs = data.optJSONArray(ParamKeys.KEY_PRIVS);
		// The null test sits in the loop condition, so a reply without a privilege array leaves
		// the list empty.
		for (int i = 0; privs != null && i < privs.length(); i++) {
			// An element that is not an object, or that lacks a numeric id, throws and discards
			// the whole VipInfo.
			JSONObject p = privs.getJSONObject(i);
			info.getPrivs().add(new VipInfo.Privilege(p.getInt(ParamKeys.KEY_P_ID),
					p.optBoolean(ParamKeys.KEY_ENJOY)));
		}
		return info;
	}
}
