/*
 * Fetches one page of friends for the game. requestFriendList posts the current sid with page
 * index, size and type to the friend.zone.list service without blocking. The response listener
 * turns a successful JSON object into a UCFriendList and passes it to CallbackDispatcher with
 * SUCCESS. A failed response, non-object data or a parse error all give GETFRINDS_FAIL with null.
 */
package cn.uc.gamesdk.init;

import android.content.Context;

import cn.uc.gamesdk.UCGameSDKStatusCode;
import cn.uc.gamesdk.api.ParamKeys;
import cn.uc.gamesdk.api.SdkHttpWorker;
import cn.uc.gamesdk.api.SdkListener;
import cn.uc.gamesdk.api.SdkResponse;
import cn.uc.gamesdk.api.request.UCZoneFriendRequest;
import cn.uc.gamesdk.common.CallbackDispatcher;
import cn.uc.gamesdk.common.GlobalState;
import cn.uc.gamesdk.info.UCFriendList;
import cn.uc.gamesdk.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取好友列表（一页），结果经CallbackDispatcher回调给游戏
 */
public class FriendListRequester {
	private static final String TAG = "FriendListRequester";
	public static final String SERVICE_FRIEND_LIST = "friend.zone.list";

	public static void requestFriendList(Context ctx, int pageIndex, int pageSize, int type) {
		UCZoneFriendRequest data = new UCZoneFriendRequest();
		// Uses the sid held in GlobalState at the moment of the call.
		data.setSid(GlobalState.sid);
		data.setPageIndex(pageIndex);
		data.setPageSize(pageSize);
		data.setType(type);
		SdkHttpWorker.postAsync(ctx, SERVICE_FRIEND_LIST, data, new SdkListener() {
			@Override
			public void onResponse(SdkResponse response) {
				UCFriendList list = null;
				if (response.isSuccess() && response.getData() instanceof JSONObject) {
					try {
						list = toFriendList((JSONObject) response.getData());
					} catch (JSONException e) {
						Logger.error(TAG, "requestFriendList", "SDK INNER API call error", "解析响应json数据出错");
					}
				}
				if (list != null) {
					CallbackDispatcher.dispatchFriendList(UCGameSDKStatusCode.SUCCESS, list);
				} else {
					CallbackDispatcher.dispatchFriendList(UCGameSDKStatusCode.GETFRINDS_FAIL, null);
				}
			}
		});
	}

	private static UCFriendList toFriendList(JSONObject data) throws JSONException {
		UCFriendList list = new UCFriendList();
		// getInt and getJSONArray throw when a key is missing, so such a reply becomes a failure;
		// a missing nickname becomes an empty string through optString.
		list.setTotalCount(data.getInt(ParamKeys.KEY_TOTAL_COUNT));
		JSONArray friends = data.getJSONArray(ParamKeys.KEY_FRIENDS);
		for (int i = 0; i < friends.length(); i++) {
			JSONObject f = friends.getJSONObject(i);
			list.getFriends().add(new UCFriendList.UCFriend(f.getInt(ParamKeys.KEY_UCID),
					f.optString(ParamKeys.KEY_NICK_NAME)));
		}
		return list;
	}
}
