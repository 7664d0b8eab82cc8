/*
 * Assembles the full request body from id, service, data, game and client. The ClientParams and
 * GameParams are static and shared by all instances. The constructor creates them on first use and
 * recreates ClientParams whenever the cached one has no session id, so a session saved to
 * preferences since then is picked up. SdkHttpWorker sends the output of toString.
 */
package cn.uc.gamesdk.api;

import android.content.Context;

import cn.uc.gamesdk.api.request.RequestData;
import cn.uc.gamesdk.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestParams {
    private static final String TAG = "RequestParams";
    private static ClientParams clientParams;
    private static GameParams gameParams;
    private Context context;
    private String service;
	private long requestId;
	private JSONObject data;
	
	public RequestParams(Context context, String service ){
	    this.context = context;
	    if(RequestParams.clientParams == null){
	        RequestParams.clientParams = new ClientParams(this.context);
	    } else {
	        if(!RequestParams.clientParams.hasSessionId())
	            RequestParams.clientParams = new ClientParams(this.context);
	    }
	    if(RequestParams.gameParams == null){
	        RequestParams.gameParams = new GameParams(this.context);
	    }
		this.service = service;
	}

	public void setData(RequestData data){
		// A null RequestData leaves data null, which toString writes as "data":"".
		if(data != null)
			this.data = data.toJsonObject();
	}
	
	public void setDataJsonStr(String jsonStr) {
        try {
            // On malformed JSON the error is logged and data keeps its previous value, which is
            // null for a new instance.
            this.data = new JSONObject(jsonStr);
        } catch (JSONException e) {
            String errorMsg = "解析json数据失败";
            Logger.error(TAG,"setDataJsonStr","json exception", errorMsg);
        }
    }
	
	@Override
	public String toString(){
		JSONObject jObject = new JSONObject();
		try {
		    // The id is the current time in milliseconds and is reassigned on every toString, so
		    // two calls made a millisecond or more apart give different ids.
		    this.requestId = System.currentTimeMillis();
			jObject.put("id", this.requestId);
			jObject.put("service", this.service);
			if(data != null)
			jObject.put("data", this.data);
			else
				jObject.put("data", "");
            if (RequestParams.gameParams != null)
                jObject.put("game", RequestParams.gameParams.toJsonObject());
            else
                jObject.put("game", "");
            if (RequestParams.clientParams != null) {
                // Device details are rebuilt each time the body is built, just as
                // gameParams.toJsonObject reloads from GlobalState.
                RequestParams.clientParams.refreshExtra();
                jObject.put("client", RequestParams.clientParams.toJsonObject());
            } else
                jObject.put("client", "");

        } catch (Exception e) {
            Logger.warn(TAG,"toString","", e);
        }
		return jObject.toString();
	}
	
	public String getService() {
		return this.service;
	}
}
