/*
 * Sends one request synchronously. Each post overload builds a RequestParams from the service and
 * either a RequestData or a raw JSON string, turns it into body text and passes it to
 * postInternal. postInternal resolves the URL, runs the body through SecurityUtil.encrypt and
 * posts the bytes with HttpConnection. It then checks the reply with BytesCipher.isValid, decodes
 * it with SecurityUtil.decryptWithTable and parses it into an SdkResponse. Every failure path ends
 * in an empty response, so callers always get a non-null result. postAsync runs the same work
 * inside an HttpTask.
 */
package cn.uc.gamesdk.api;

import android.content.Context;

import cn.uc.gamesdk.api.request.RequestData;
import cn.uc.gamesdk.log.Logger;
import cn.uc.gamesdk.util.net.HttpConnection;
import cn.uc.gamesdk.security.BytesCipher;
import cn.uc.gamesdk.security.SecurityUtil;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * 连接网络和构造请求参数的工具类
 *
 */
public class SdkHttpWorker {
    public static final String TAG = "SdkHttpWorker";
    
    /**
     * 同步的HTTP请求
     *
     * @param context
     * @param urlAddr
     * @param service
     * @param data
     * @return
     */
    public static SdkResponse post(Context context, String urlAddr, String service, RequestData data){
        RequestParams param = new RequestParams(context, service);
        param.setData(data);
        return postInternal(context, urlAddr, param.toString(), service);
    }
    
    /**
     * 同步的HTTP请求
     *
     * @param context
     * @param service
     * @param data
     * @return
     */
    public static SdkResponse post(Context context,  String service, RequestData data) {
        RequestParams param = new RequestParams(context, service);
        param.setData(data);
        // A null URL makes postInternal look up the address for the service in ServerUrls.
        return postInternal(context, null, param.toString(), service);
    }
    
    public static SdkResponse post(Context context, String service, String jsonStr) {
        RequestParams param = new RequestParams(context, service);
        param.setDataJsonStr(jsonStr);
        return postInternal(context, null, param.toString(), service);
    }
    
    public static SdkResponse post(Context context, String url, String service, String jsonStr) {
        RequestParams param = new RequestParams(context, service);
        param.setDataJsonStr(jsonStr);
        return postInternal(context, url, param.toString(), service);
    }
    
    private static SdkResponse postInternal(Context ctx, String urlAddr, String postBody, String service)
    {
        HttpConnection httpClient = new HttpConnection(ctx);

        // Null and empty URLs both fall back to the lookup by service name.
        if(urlAddr == null || "".equals(urlAddr))
            urlAddr = ServerUrls.getUrlForService(service);

        Logger.debug(TAG, "syncPostInternal", "request: service=" + service + ", urlAddr=" + urlAddr);
        // Logs only the length of the body, not its content.
        Logger.debug(TAG, "syncPostInternal", "request: service=" + service + ", postBodyLength=" + (postBody == null ? 0 : postBody.length()));

        byte[] encodedSendBytes = SecurityUtil.encrypt(postBody);

        SdkResponse rsp = null;
        try
        {
            byte[] rspBytes = httpClient.httpPostBytes(urlAddr, encodedSendBytes);
            // Bytes that fail BytesCipher.isValid are never decoded and give an empty response.
            if(BytesCipher.isValid(rspBytes))
            {
                String result = SecurityUtil.decryptWithTable(rspBytes);
                Logger.debug(TAG, "syncPostInternal", "response: service=" + service +" , responseLength=" + (result == null ? 0 : result.length()));
                // The decoded text may still be malformed JSON; the SdkResponse constructor
                // catches that and sets a local error code.
                rsp = new SdkResponse(ctx, service, result);
            }
            else
            {
                Logger.error(TAG,"syncPostInternal","parse json or int problem", "fail response in m9decode");
                rsp = SdkResponse.createEmpty(ctx, service);
            }
        }
        catch(ConnectTimeoutException e1)
        {
            // ConnectTimeoutException and ClientProtocolException are subclasses of IOException,
            // so they must be caught before it. In every catch rsp stays null and is replaced
            // below.
            Logger.warn(TAG,"syncPostInternal",e1.getMessage() + "@" + service,e1);
        }
        catch(ClientProtocolException e1)
        {
            Logger.warn(TAG,"syncPostInternal",e1.getMessage() + "@" + service);
        }
        catch(IOException e1)
        {
            Logger.warn(TAG,"syncPostInternal",e1.getMessage() + "@" + service);
        }
        catch(IllegalStateException e1)
        {
            Logger.error(TAG,"syncPostInternal","specific interface network problem",e1.getMessage() + "@" + service,e1);
        }
        catch(Exception e1)
        {
            Logger.error(TAG,"syncPostInternal","specific interface network problem", e1.getMessage() + "@" + service,e1);
        }
        
        // An empty response takes SdkResponse's null-body path, so its code comes from
        // defaultErrorCode and is -3, -5 or -4.
        if(rsp == null)
            rsp = SdkResponse.createEmpty(ctx, service);
        
        return rsp;
    }
    
    public static void postAsync(Context context, String url, String service, RequestData data, SdkListener sdkListener){
        HttpTask httpTask = new HttpTask(context, sdkListener, url, service, data);
        // HttpTask does not read the execute arguments; the listener is called on the main thread
        // once the post finishes.
        httpTask.execute(null, null);
    }
    
    public static void postAsync(Context context, String service, RequestData data, SdkListener sdkListener){
        // Same as above, but with the URL left to the lookup by service name.
        HttpTask httpTask = new HttpTask(context, sdkListener, null, service, data);
        httpTask.execute(null, null);
    }
    
    
}
