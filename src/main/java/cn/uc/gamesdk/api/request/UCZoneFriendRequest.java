/*
 * Serializes paging parameters and a list type, together with the session id, for a friend-list
 * request.
 */
package cn.uc.gamesdk.api.request;

import org.json.JSONObject;

import cn.uc.gamesdk.log.Logger;

public class UCZoneFriendRequest implements RequestData {
	private static final String TAG = "UCZoneFriendData";
	
	private String sid;
	private int type;
	private int pageIndex;
	private int pageSize;

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			// Fields are renamed on the way out: pageSize goes under "count" and pageIndex under
			// "page".
			jsonObject.put("count", pageSize);
			jsonObject.put("page", pageIndex);
			// A null sid is not replaced here; org.json removes a key put with null, so "sid" is
			// then missing.
			jsonObject.put("sid", sid);
			jsonObject.put("type", type);
		} catch (Exception e) {
			Logger.warn(TAG, "toJsonObject", "", e);
		}
		return jsonObject;
	}

}
