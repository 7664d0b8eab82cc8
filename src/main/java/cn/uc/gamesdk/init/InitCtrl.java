/*
 * Runs SDK initialization on a background thread. It posts a system-config request, applies for an
 * si when none is stored, syncs the ucid, then clears or initializes UI resources before reporting
 * SUCCESS or INIT_FAIL through CallbackDispatcher. A static running flag guarded by LOCK makes
 * init return at once while a run is in progress. onInitDone is what clears that flag, so every
 * worker path has to reach it.
 */
package cn.uc.gamesdk.init;

import android.content.Context;

import cn.uc.bridge.TrustDomain;
import cn.uc.gamesdk.UCGameSDKStatusCode;
import cn.uc.gamesdk.api.SdkHttpWorker;
import cn.uc.gamesdk.api.SdkResponse;
import cn.uc.gamesdk.api.ServerUrls;
import cn.uc.gamesdk.api.request.EmptyRequest;
import cn.uc.gamesdk.api.request.SystemConfigRequest;
import cn.uc.gamesdk.common.CallbackDispatcher;
import cn.uc.gamesdk.common.GlobalState;
import cn.uc.gamesdk.resource.RexUiController;
import cn.uc.gamesdk.resource.UiConfigCallback;
import cn.uc.gamesdk.log.Logger;
import cn.uc.gamesdk.pack.SdkPreferences;
import cn.uc.gamesdk.util.CommonUtil;
import cn.uc.gamesdk.util.UcidSync;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 初始化流程控制
 */
public class InitCtrl {
	
    private static final String TAG = "InitCtrl";
	private static final Object LOCK = new Object();
    /**
     * True from a successful claim in init until onInitDone runs; while true, init does nothing
     * and its caller gets no separate callback.
     */
    private static boolean running = false;

	
	/** 
	 * 在后台线程中加载系统配置、申请 si 并初始化资源，结束后回调初始化结果。
	 */
	public static void init(Context ctx) {

		SdkResponse.setUpdateFreqListener(null);
		synchronized (LOCK) {

			// The check and the set share one lock, so two concurrent callers cannot both see
			// false and start two workers.
			if(running) // 防止并发初始化
				return;
			
			running = true;
		}
		
		new Thread(new Runnable() {

			public void run() {

				SdkResponse configResponse = loadSystemConfig(ctx);
				
				boolean succ = configResponse.isSuccess();
				
				// An si is requested only when the config call succeeded and none is stored yet;
				// otherwise succ keeps the config result.
				if (succ && !SdkPreferences.isSiApplied(ctx)) {
					
					SdkResponse siResponse = applySi(ctx);
					succ = siResponse.isSuccess();
				}
				
				if (!succ) {

					GlobalState.initialized = false;
					onInitDone();
				} else {

					boolean initUpdateAvailable = RexUiController.initUpdateAvailable;
					boolean beUsingSDCard = CommonUtil.isSdCardMounted();
					UcidSync.syncUcid(ctx);

					// Set before the resource branch because onInitDone picks the status code from
					// this flag, not from succ.
					GlobalState.initialized = succ;
					
					if (!initUpdateAvailable) {

						RexUiController.clearAllRexData(ctx);
						onInitDone();
					} else {
						
						int initUpdateFreq = configResponse.getUpdateFreq();
						// onInitDone is deferred to this callback, so running stays true until
						// resource setup reports completion.
						RexUiController.initializeResources(ctx,
								beUsingSDCard, initUpdateFreq,
								new UiConfigCallback() {

									public void onComplete() {

										onInitDone();
									}
								});
					}
				}
			}
		}).start();
	}

	private static void onInitDone() {
		
        synchronized (LOCK) {
			
			running = false;
		}
		
		if (GlobalState.initialized) {
			
            CallbackDispatcher.dispatchInit(UCGameSDKStatusCode.SUCCESS, "初始化成功");
		} else {
			
            CallbackDispatcher.dispatchInit(UCGameSDKStatusCode.INIT_FAIL, "初始化失败");
		}
	}
	
	/**
     * 系统配置加载
	 */
	public static SdkResponse loadSystemConfig(Context ctx) {
	    //发送数据
	    SystemConfigRequest requestData = new SystemConfigRequest();
	    requestData.setDebug(GlobalState.debugMode);
	    String url = ServerUrls.getHostUrl();
	    SdkResponse response = SdkHttpWorker.post(ctx, url, "system.config", requestData);
	    boolean success = response.isSuccess();
	    // Parse errors are only logged. A successful response with, for example, no "host" array
	    // is still returned as success, and init carries on.
	    try {
	        //接收数据
	        if (success) {
	            //接收各 scope 的服务地址
	            JSONObject jsonTemp = (JSONObject) response.getData();
	            JSONArray array = jsonTemp.getJSONArray("host");
	            int n = array.length();
	            
	            for (int i = 0; i < n; i++) {
	                
	                JSONObject obj = array.getJSONObject(i);
	                ServerUrls.putUrl(obj.getString("scope"), obj.getString("url"));
	            }
	            
	            //接收信任白名单
	            JSONArray trustDomainArray = jsonTemp.optJSONArray("trustDomain");
	            // trustDomain is optional: a missing array counts as zero entries, and each string
	            // found is appended to the shared list.
	            n = trustDomainArray == null ? 0 : trustDomainArray.length();
		        
		        for (int i = 0; i <n; i++) {
		            TrustDomain.trustDomainList.add(trustDomainArray.getString(i));
		        }
		        
		        // 接收 log 配置
		        JSONObject logConf = jsonTemp.optJSONObject("log");
		        if (logConf != null) {
		            int logSize = logConf.optInt("size", 10);
		            int upload = logConf.optInt("upload", 1);
		            int level = logConf.optInt("level", 0);
		            // Defaults are size 10, upload 1, level 0. With upload 0 the level becomes 0
		            // whatever "level" says, so {"upload":0,"level":3} sets level 0.
		            if (upload == 0)
		                LogConfig.setLevel(upload);
		            else
		                LogConfig.setLevel(level);
		            LogConfig.setMaxSize(logSize);
		            LogConfig.save();
		        }
	        }
	    } catch (Exception e) {
	        Logger.error(TAG, "systemConfig", "json exception", "数据解析错误");
	    }
		return response;
	}
	
	/**
	 * sdk接入时申请si
	 * 
	 * @param ctx
	 * @return
	 */
	public static SdkResponse applySi(Context ctx) {

		EmptyRequest requestData = new EmptyRequest();

		String url = ServerUrls.getSiUrl();
		SdkResponse response = SdkHttpWorker.post(ctx, url, "si.apply", requestData);
	    
	    boolean success = response.isSuccess();
	    
	    // Nothing is stored on failure. A missing "si" key is only logged and the response still
	    // reports success.
	    if (success) {
			JSONObject jsonTemp = (JSONObject) response.getData();
			
			try {
				String si = jsonTemp.getString("si");
				SdkPreferences.setSi(ctx, si);
				Logger.debug(TAG, "siApply", "si 保存成功");
			} catch (JSONException e) {
			    Logger.error(TAG, "siApply", "json exception", "数据解析错误");
			}
		}
		
		return response;
	}
	
}
