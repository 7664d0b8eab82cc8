/*
 * Runs one SdkHttpWorker.post on an AsyncTask background thread and hands the resulting
 * SdkResponse to the SdkListener on the main thread. The arguments passed to execute are ignored,
 * because the constructor fixes the whole request.
 */
package cn.uc.gamesdk.api;

import android.content.Context;
import android.os.AsyncTask;

import cn.uc.gamesdk.api.request.RequestData;

public class HttpTask extends AsyncTask<Object, Void, SdkResponse>{
    private Context context;
    private SdkListener listener;
    private String url;
    private String service;
    private RequestData data;
    
    @Override
    protected SdkResponse doInBackground(Object... params) {
        return sendRequest(params);
    }
    
    @Override
    protected void onPostExecute(SdkResponse result) {
        deliver(result);
    }
    
    public HttpTask(Context ctx, SdkListener sdkListener, String url, String service, RequestData data){
        this.context = ctx;
        this.listener = sdkListener;
        this.url = url;
        this.service = service;
        this.data = data;
    }
    
    protected SdkResponse sendRequest(Object... params){
        // In the shown worker post does not return null, because postInternal falls back to an
        // empty response.
        SdkResponse response = SdkHttpWorker.post(this.context, this.url, this.service, this.data);
        return response; 
    }
    
    protected void deliver(SdkResponse response){
        super.onPostExecute(response);
        // Runs on the main thread through onPostExecute; the listener must be non-null.
        listener.onResponse(response);
    }
}
