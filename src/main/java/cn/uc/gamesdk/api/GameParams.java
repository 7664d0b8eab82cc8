/*
 * Snapshot of the game identifiers cpId, gameId, channelId and serverId, copied from GlobalState.
 * The copy is taken in the constructor and again on every toJsonObject or toString call, so
 * serialisation reflects the current global values.
 */
package cn.uc.gamesdk.api;

import android.content.Context;

import cn.uc.gamesdk.common.GlobalState;
import cn.uc.gamesdk.log.Logger;

import org.json.JSONObject;

public class GameParams {
    private static final String TAG = "GameParams";
	private int cpId;
	private int gameId;
	private String channelId;
	private int serverId;
	
	public GameParams(Context context){
		// The context argument is not used; every value comes from GlobalState.
		loadFromConfig();
	}
	
	private void loadFromConfig(){
	    cpId = GlobalState.gameParams.getCpId();
	    gameId = GlobalState.gameParams.getGameId();
	    channelId = GlobalState.channelId;
	    serverId = GlobalState.gameParams.getServerId();
	}

	public int getCpId() {
		return cpId;
	}

	public int getGameId() {
		return gameId;
	}

	public String getChannelId() {
		return channelId;
	}

	public int getServerId() {
		return serverId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	@Override
	public String toString(){
	    return toJsonObject().toString();
	}
	
	public JSONObject toJsonObject(){
	    JSONObject jObject = new JSONObject();
        // Reloads before building, which also replaces any value set through setServerId with the
        // one in GlobalState.
        loadFromConfig();
        try {
            jObject.put("cpId", cpId);
            jObject.put("gameId", gameId);
            jObject.put("channelId", channelId);
            jObject.put("serverId", serverId);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn(TAG, "toJsonObject", "", e);
        }
        return jObject;
	 }
}
