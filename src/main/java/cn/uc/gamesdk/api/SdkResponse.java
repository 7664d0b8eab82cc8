/*
 * Result of one SDK request, built either directly from a success flag, code and message, or by
 * parsing the decoded server reply. Parsing reads state.code, state.updateFreq, state.msg and the
 * top-level id and data. A null reply or a JSON error switches to a local error code chosen from
 * network and initialisation state. Parsing can also open the login page on code 11 and notify the
 * static update-frequency listener on a new thread. Responses built from a reply or through
 * createEmpty are logged through logFailCode when unsuccessful.
 */
package cn.uc.gamesdk.api;

import android.content.Context;

import cn.uc.gamesdk.common.GlobalState;
import cn.uc.gamesdk.resource.RexUiController;
import cn.uc.gamesdk.log.Logger;
import cn.uc.gamesdk.util.net.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkResponse {
	private static final String TAG = "SdkResponse";
	/**
	 * When a reply is parsed, only code 1 counts as success; -3, -4 and -5 are assigned locally by
	 * defaultErrorCode.
	 */
	public final static int CODE_OK = 1;
	public final static int CODE_LOGIN_REQUIRED = 11;
	public final static int CODE_WRONG_PASSWORD = 101;
	public final static int CODE_NO_NETWORK = -3;
	public final static int CODE_NOT_INITIALIZED = -4;
	public final static int CODE_NO_RESPONSE = -5;
	public final static int CODE_SERVER_ERROR = -6;
	public final static int CODE_TIMEOUT = -7;
	public final static int CODE_CANCELLED = -8;
	private boolean success;
	private long id;
	private int code;
	private String message;
	/**
	 * Only echoed back by toJsonObject; it is null for responses built from flags or without a
	 * reply.
	 */
	private JSONObject state;
	/**
	 * Holds whatever sits under the data key, such as a JSONObject, JSONArray, string or number,
	 * or null on failure.
	 */
	private Object data;
	private String service;
	private Context context;
	private int updateFreq;

    public static CodeCallback getUpdateFreqListener() {
        return SdkResponse.updateFreqListener;
    }

    public static void setUpdateFreqListener(CodeCallback updateFreqListener) {
        SdkResponse.updateFreqListener = updateFreqListener;
    }

    /**
     * Static and shared by every response; when it is set, each reply that parses as far as its
     * code starts one callback.
     */
    private static CodeCallback updateFreqListener = null;
	
	/**
	 * Takes the null-body path, so the code comes from defaultErrorCode and success is false.
	 */
	public static SdkResponse createEmpty(Context context, String service){
	    return new SdkResponse(context, service, null);
	}
	
	public static SdkResponse failure(int code, String message){
        return new SdkResponse(false, code, message);
    }
	
	/** A result like failure(), for a payment still under way. */
	public static SdkResponse pending(int code, String message){
	    return failure(code, message);
	}
	
	public static SdkResponse success(int code, String message){
        return new SdkResponse(true, code, message);
    }
	
	/**
	 * Leaves context, service, data and state null, and does not call logFailCode.
	 */
	public SdkResponse(boolean success, int code, String message){
	    this.success = success;
	    this.code = code;
	    this.message = message;
	}
	
	public SdkResponse(Context context, String service, String resJsonStr){
	    this.context = context;
	    this.service = service;
		if(resJsonStr == null) {
			message = "网络没有响应，请稍后再试";
			code = defaultErrorCode();
			success = false;
			data = null;
		} else {
			try {
				JSONObject jsonObject = new JSONObject(resJsonStr);
				// A missing state object or code throws before any side effect runs.
				state = jsonObject.getJSONObject(ParamKeys.KEY_STATE);
				this.code = state.getInt(ParamKeys.KEY_CODE);
                // optInt yields 0 when updateFreq is absent, and the listener then receives 0.
                updateFreq = state.optInt(ParamKeys.KEY_UPDATE_FREQ);
                
                
			    // Login required opens the login page, except for "ucid.bind.verify".
			    if(code == CODE_LOGIN_REQUIRED && !"ucid.bind.verify".equals(service)) {			
				    // Runs once state and code have been read, even if later fields fail to parse.
				    RexUiController.openHtmlEntry(context, "login");
				}
			    
			    if(updateFreqListener != null)
			    {
			    	// The listener is called on its own thread, not the caller's, so it must not
			    	// assume it is on the main thread.
			    	new Thread(new Runnable(){

						@Override
						public void run() {
							updateFreqListener.onResult(updateFreq);
						}}).start();
			    }

				if(code == CODE_OK) {
					success = true;
				} else {					
					success = false;
				}
				// A missing msg, id or data throws JSONException and the catch clears it. The
				// code and success flag already read are then overwritten, but the login page or
				// listener may already have fired.
				message = state.getString(ParamKeys.KEY_MSG);
				id = jsonObject.getLong(ParamKeys.KEY_ID);
				data = jsonObject.get(ParamKeys.KEY_DATA);
			} catch(JSONException e) {
				data = null;
                message = "Json数据解析失败";
                code = defaultErrorCode();
                success = false; 
			}
		}
		
		// Both the null path and the catch set success to false, so they always log; a parsed
		// reply logs only when its code is not 1.
		if(!success){
		    logFailCode(code);
		}
	}

	public int getUpdateFreq() {
        return updateFreq;
    }

    public void setUpdateFreq(int updateFreq) {
        this.updateFreq = updateFreq;
    }
	
	public void setData(JSONObject data) {
        this.data = data;
    }
	
	/**
	 * Order of checks: no network gives -3. System services, or any service once the SDK is
	 * initialised, give -5. Anything else gives -4.
	 */
	private int defaultErrorCode(){
	    // Example: no reply, network up, service "si.apply" and SDK not initialised:
	    // isSystemService returns true, so the result is -5.
	    if(!NetUtil.isNetworkAvailable(context)){
	        return CODE_NO_NETWORK;
	    } else {
	        if(isSystemService(service) || GlobalState.initialized){
	            return CODE_NO_RESPONSE;
	        } else {
	            return CODE_NOT_INITIALIZED;
	        }
	    }
	}
	
	private static boolean isSystemService(String service){
	    return ("system.config".startsWith(service)||"si.apply".startsWith(service));
	}
	
    public void logFailCode(int code){
        // Code 11 logs the server message; every other code logs a fixed text, and codes not
        // listed include the number.
        switch(code)
        {
            case CODE_LOGIN_REQUIRED:
                Logger.warn(TAG,"logFailCode", message);
                break;
            case CODE_NOT_INITIALIZED:
                Logger.warn(TAG,"logFailCode","客户端没有初始化, 可能是服务器没有响应导致");
                break;
            case CODE_NO_NETWORK:
                Logger.warn(TAG,"logFailCode", "没有网络");
                break;
            case CODE_NO_RESPONSE:
                Logger.warn(TAG,"logFailCode", "没有响应");
                break;
            default:
                Logger.warn(TAG, "logFailCode","失败的SdkServer响应, 错误码=" + code);
        }
    }
	
	public Context getContext(){
		return this.context;
	}
	
	public int getCode() {
		return this.code;
	}
	
	public long getId() {
		return id;
	}
	
	public String getMessage() {
		return message;
	}
	
	public boolean isSuccess() {
		return success;
	}

	public Object getData() {
		return data;
	}
	
	public String getService() {
		return service;
	}
	
    public JSONObject toJsonObject()
    {
        JSONObject jsonObj = new JSONObject();
        try
        {
            jsonObj.put("success", success);
            // data, message and state may be null; org.json's put with a null value removes the
            // key, so those keys are then absent from the output.
            jsonObj.put(ParamKeys.KEY_DATA, data);
            jsonObj.put(ParamKeys.KEY_MSG, message);
            jsonObj.put(ParamKeys.KEY_CODE, code);
            jsonObj.put(ParamKeys.KEY_STATE, state);
        }
        catch (JSONException e)
        {
            Logger.error(TAG,"toJSONObject","json exception", e.toString());
        }

        return jsonObj;
    }
    
    public String toJsonString()
    {
        return toJsonObject().toString();
    }
}
