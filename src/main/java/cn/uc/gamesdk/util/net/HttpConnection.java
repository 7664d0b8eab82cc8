/*
 * Wraps Apache HttpClient for an Android Context to make three kinds of request: text GETs with
 * gzip decoding, raw byte POSTs, and POSTs whose response body is streamed into a file while a
 * Handler gets progress messages. Each request method first checks the network through NetUtil. It
 * then builds a fresh DefaultHttpClient with 20-second timeouts, the user agent and a proxy, and
 * shuts that client's connection manager down when done. Results are returned directly. The
 * outcome code and the request start and end times go into instance fields that each call
 * overwrites, so they describe only the latest request.
 */
package cn.uc.gamesdk.util.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import cn.uc.gamesdk.log.Logger;
import cn.uc.gamesdk.util.StringUtil;
import cn.uc.gamesdk.security.BytesCipher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpConnection{
	
	private static final String TAG = "HttpConnection";
	/** 连接状态*/
	public final static int STATUS_NO_NETWORK = 0;
	/**
	 * The status constants share statusCode with real HTTP codes; 0, -1 and 2 lie outside the HTTP
	 * range 100-599, so they cannot be mistaken for a server reply.
	 */
	public final static int STATUS_ERROR = -1;
	/**
	 * Set only by the download path, when the connection attempt times out before any response
	 * exists.
	 */
	public final static int STATUS_TIMEOUT = 2;
	/** 连接超时时间(ms)*/
	public final static int TIMEOUT_MS = 20000;
	/**
	 * The gzip request interceptor adds this header only when a request does not already carry it.
	 */
	public final static String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
	public final static String HEADER_CONTENT_TYPE = "content-type";
	/**
	 * Compared case-insensitively against the Content-Encoding elements of a response, so "GZIP"
	 * also triggers decompression.
	 */
	public final static String ENCODING_GZIP = "gzip";
	public final static String CHARSET_UTF8 = "UTF-8";
	public final static String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";
	
	/* 下载状态 */
	/** 下载开始消息*/
	public static final int MSG_START	= 0;
	/** 下载失败消息*/
	public static final int MSG_FAILED 	= 1;
	/** 下载进程消息*/
	public static final int MSG_PROGRESS = 2;	
	/** 下载完成消息*/
	public static final int MSG_FINISHED = 3;
	/** 安装失败*/
	public static final int MSG_INSTALL_FAILED = 4;
	/** 取消消息*/
	public static final int MSG_CANCEL = 5;
	/** 解码异常*/ 
	public static final int MSG_EXCEPTION = 7;
	/** 空数据流*/
	public static final int MSG_NULL_STREAM = 6;  
	/** 安装失败消息*/
	public static final int MSG_SETUP_FAILED = 7;
	// 连接状态。
	private int statusCode;
	
	/**
	 * An empty string means no User-Agent parameter is set; it must not be null, because every
	 * client builder calls length() on it.
	 */
	protected String userAgent = ""; 
	/**
	 * Resolved once, in the constructor, and used by httpGet and createConfiguredHttpClient; the
	 * POST paths instead ask NetUtil again for each request through applyProxy.
	 */
	protected HttpHost proxy = null;
	protected Context context = null;
	
	/**
	 * Empty until the first request; the no-network early returns of httpGet and httpPostBytes
	 * leave both times unchanged.
	 */
	private String requestStartTime = "";
	private String requestEndTime 	= "";
	/**
	 * The proxy is captured here, so a later change of network is not seen by httpGet on this
	 * instance.
	 */
	public HttpConnection(Context ctx){
		context = ctx;
		proxy = NetUtil.getHttpProxy(context);
	}
	
	public String getRequestStartTime() {
		return requestStartTime;
	}

	public String getRequestEndTime() {
		return requestEndTime;
	}
	/**
	 * Holds the result of the most recent request only: an HTTP status when a response arrived,
	 * otherwise one of the STATUS_ constants.
	 */
	public int getStatusCode() {
		return this.statusCode;
	}
	/**
	 * Passing a null userAgent would make every later request fail at userAgent.length().
	 */
	public HttpConnection(Context ctx, String userAgent){
		 this(ctx);
		 this.userAgent = userAgent;
	}
	
	/**
	 * Returns the response body as text, or "" when there is no network. Every failure is logged
	 * and swallowed, so callers must check getStatusCode(): it is the HTTP code when a response
	 * arrived, STATUS_NO_NETWORK with no network and STATUS_ERROR otherwise.
	 */
	public String httpGet(String url , HashMap<String, String> queryParamsDict) {
		String content = "";		
		if(!NetUtil.isNetworkConnected(this.context)){
			this.statusCode = STATUS_NO_NETWORK;
			return "";
		}
		BufferedReader rd = null;
		DefaultHttpClient httpclient = null;
		HttpResponse response = null;
		StringBuffer sb = new StringBuffer();
		// Query values are URL-encoded before the request is built; see buildUrlWithParams.
		String strUrlAddress = buildUrlWithParams(url,queryParamsDict);
		Logger.debug(TAG,"getBodyStrByGet",strUrlAddress);
		String s = "";
		s += "Http Request Get UrlAddr:"+strUrlAddress+"\n";
		this.requestStartTime = StringUtil.getCurrentTimeString();
		try{
			// The gzip client comes back with no proxy, user agent or timeouts, so those are
			// applied by hand in the lines below.
			httpclient = HttpConnection.createGzipHttpClient();
			HttpParams params = httpclient.getParams();
			if ( this.proxy != null )
			{
				params.setParameter( ConnRoutePNames.DEFAULT_PROXY, this.proxy );
				Logger.debug(TAG,"getBodyStrByGet",proxy.getHostName() + "," + proxy.getPort());
			}else {
				Logger.debug(TAG,"getBodyStrByGet","proxy is null");
			}
			
			if ( userAgent.length() > 0 )
			{
				params.setParameter( CoreProtocolPNames.USER_AGENT, userAgent );
				Logger.debug(TAG,"getBodyStrByGet","User-agent :" + userAgent);
				
			}else {
				Logger.debug(TAG,"getBodyStrByGet","User-agent null");
			}
			
			// Both the connect timeout and the socket read timeout are 20000 ms, so a stalled body
			// read also ends in an exception.
			HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
			HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);

			HttpGet httpget = new HttpGet(strUrlAddress);
			httpget.addHeader("Accept", "*/*");
			
			response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			
			// The reader is decoded with the platform default charset, not CHARSET_UTF8. A reply
			// without a body, such as 204, has no entity and gives "".
			if ( entity != null ) {
				rd = new BufferedReader( new InputStreamReader( entity.getContent() ),1024 );
			}
		
			String line = null;
			// Each line gets "\r\n" appended, so line endings are normalised and a body without a
			// final newline gains one; for example "a\nb" becomes "a\r\nb\r\n".
			while (rd != null && (line = rd.readLine()) != null) {
				sb.append(line);
				sb.append("\r\n");
			}
		}catch (ClientProtocolException e){
			e.printStackTrace();
			// Only the first line of the exception text is logged, cut at the first \n or \r.
			Logger.error("HttpConnection", "getBodyStrByGet", "specific interface network problem",s+e.toString().split("\n|\r")[0]);
		}catch ( IOException e ){
			Logger.error("HttpConnection", "getBodyStrByGet", "specific interface network problem",s+e.toString().split("\n|\r")[0]);
			e.printStackTrace();
		}catch ( IllegalStateException e ){
			Logger.error("HttpConnection", "getBodyStrByGet", "specific interface network problem",s+e.toString().split("\n|\r")[0]);
			e.printStackTrace();
		}
		catch ( Exception e ){
			Logger.error("HttpConnection", "getBodyStrByGet", "specific interface network problem",s+e.toString().split("\n|\r")[0]);
			e.printStackTrace();
		}finally {
			// Set in finally, so it is recorded even after a caught exception; an error reply such
			// as 404 still yields its HTTP code together with its body text.
			if ( response != null )
			{
				this.statusCode =  response.getStatusLine().getStatusCode();
			}else{
				this.statusCode =  STATUS_ERROR;
			}
			if ( httpclient != null )
			{
				// Each call owns its client, and shutting the manager down releases its
				// connections; the client is never reused.
				httpclient.getConnectionManager().shutdown();
			}
			
			if ( rd != null ){
				try {
					rd.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		Logger.debug(TAG,"getBodyStrByGet",sb.toString());
		this.requestEndTime = StringUtil.getCurrentTimeString();
		content = sb.toString();
		return content;
	}
	
	 /**
	  * Reports whether the active network is in the CONNECTED state; the request methods use
	  * NetUtil.isNetworkConnected instead.
	  */
	 public boolean isNetworkAvailable() {
		   ConnectivityManager connectivity = (ConnectivityManager)context
		     .getSystemService(Context.CONNECTIVITY_SERVICE);
		   NetworkInfo info = connectivity.getActiveNetworkInfo();
		   if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
		    
		    return true;
		   }
		   return false;
		  }
	/**
	 * Returns null with STATUS_NO_NETWORK when offline. Exceptions reach the caller, but the
	 * finally block still records the status and shuts the client down. The end time is updated
	 * only when the method returns normally.
	 */
	public byte[] httpPostBytes(String url,byte[] bytes) throws ClientProtocolException, IOException{
		if(!NetUtil.isNetworkConnected(this.context)){
			this.statusCode = STATUS_NO_NETWORK;
			return null;
		}
		DefaultHttpClient httpclient = null;
		HttpResponse response = null;
		byte[] result = null;
		this.requestStartTime = StringUtil.getCurrentTimeString();
		try{
			// This client has no gzip interceptor, so the returned bytes are the body exactly as
			// the server sent it.
			httpclient = 
				HttpConnection.createHttpClient(context,userAgent);
			HttpPost httppost = new HttpPost(url);
			httppost.setHeader(HttpConnection.HEADER_ACCEPT_ENCODING,HttpConnection.CONTENT_TYPE_FORM);
			ByteArrayEntity byteArrayEntity = new ByteArrayEntity(bytes);
			httppost.setEntity(byteArrayEntity );
	        response = httpclient.execute(httppost);
	        HttpEntity entity = response.getEntity();
	        // Reads the whole body into memory.
	        result = EntityUtils.toByteArray(entity);
		} finally {
			if ( response != null ) {
				this.statusCode =  response.getStatusLine().getStatusCode();
			}else{
				this.statusCode =  STATUS_ERROR;
			}
			if ( httpclient != null )
			{
				httpclient.getConnectionManager().shutdown();
			}
		}
		this.requestEndTime = StringUtil.getCurrentTimeString();
		
		return result;
	}
	/**
	 * Unlike the other request methods, both times are stamped here even when the network check
	 * inside fails.
	 */
	public boolean startDownload(String url,byte[] bytes,Handler handler,String filePath,String strFileName) {
		this.requestStartTime = StringUtil.getCurrentTimeString();
		boolean result = privateStartDownload(url,bytes,handler,filePath,strFileName);
		this.requestEndTime = StringUtil.getCurrentTimeString();
		return result;
	}
	/**
	 * Returns true only when the bytes written equal the announced Content-Length. The handler
	 * must be non-null. It receives MSG_START carrying the size, one MSG_PROGRESS per read, and
	 * then MSG_FINISHED or one of the failure messages; no message is sent when there is no
	 * network.
	 */
	private boolean privateStartDownload(String url,byte[] bytes,Handler handler,String filePath,String strFileName) {
		String s = "";
		
		
		// null post data is sent as an empty array
	    if( bytes == null){
	        bytes = new byte[]{};
	     }
	    
		long revFileSize = 0;
		
		boolean isSuc = false;
		
		if(!NetUtil.isNetworkConnected(this.context)){
			this.statusCode = STATUS_NO_NETWORK;
			return false;
		}
		DefaultHttpClient httpclient = null;
		HttpResponse response = null;
		FileOutputStream fos = null;
		// Becomes STATUS_TIMEOUT only in the connect-timeout catch; the finally block uses it when
		// no response was received.
		int errorStatus = STATUS_ERROR;
		long fileSize;
		try{
			httpclient = HttpConnection.createHttpClient(context,userAgent);
			HttpPost httppost = new HttpPost(url);
			httppost.setHeader(HttpConnection.HEADER_ACCEPT_ENCODING,HttpConnection.CONTENT_TYPE_FORM);
			
			s += "Http Request Post UrlAddr:"+url+"\n";
			ByteArrayEntity byteArrayEntity = new ByteArrayEntity(bytes);
			httppost.setEntity(byteArrayEntity );
			response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();

			
			// 获得内容长度
			fileSize = entity.getContentLength();

			// An unknown length of -1, as with a chunked body, is rejected in the same way as an
			// empty body; both send MSG_INSTALL_FAILED.
			if (fileSize <= 0) {
			//写日志----判断写日志，并输出日志内容
			Logger.error("HttpConnection", "privateStartDownload", "download file error", "download logger error, fileSize is:" + fileSize);
			
			handler.sendMessage( Message.obtain( handler, MSG_INSTALL_FAILED, 0));
			isSuc = false;
			return isSuc;
			}
			try {
				// Missing directories are created; a plain file at the target path is deleted and
				// replaced by a directory. The catch sees only exceptions thrown here, and a
				// directory that could not be made surfaces later when the output file is opened.
				File dstDir = new File(filePath);
				if(!dstDir.exists()) {
					dstDir.mkdirs();
				} else if(!dstDir.isDirectory()){
					dstDir.delete();
					dstDir.mkdir();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				handler.sendMessage( Message.obtain( handler, MSG_SETUP_FAILED, 0));
				isSuc = false;
				return isSuc;
			}
	
			// A directory at the file path is replaced by an empty file; an existing file is
			// truncated when the FileOutputStream opens it.
			File fileName = new File(filePath+File.separator+strFileName);
			if(fileName.exists() && fileName.isDirectory()) {
				fileName.delete();
				fileName.createNewFile();
			}
			// The file is opened before the stream check, so the early return below leaves an
			// empty file behind; fos is closed in finally.
			fos = new FileOutputStream(fileName);
			InputStream is = entity.getContent();
			if (is == null) {
				Logger.error("HttpConnection", "privateStartDownload", "download file error", "download logger error, getInputStream is null.");
				handler.sendMessage( Message.obtain( handler, MSG_NULL_STREAM, 0));
				return false;
			}
		    byte[] buffer = new byte [1024];
		    int currentPos = 0;
		    int tmpLen = 0;
		    
			// Create envelope message to handler
			Message msgObj = Message.obtain( handler, MSG_START, fileSize);
			handler.sendMessage( msgObj);
			
		    while(true) {	
		    	tmpLen = is.read(buffer);
		    	// the first block tells whether the file is m9 encrypted
		    	if( 0 == currentPos && BytesCipher.isEncrypted(buffer)){
		    		Logger.debug(TAG,"startDownload","\u6587\u4ef6\u4e0b\u8f7d\u662fm9\u52a0\u5bc6\uff0c\u4e0d\u4e88\u89e3\u51b3");
		    		handler.sendMessage( Message.obtain( handler, MSG_FAILED, 0));
		    		fos.close();
					is.close();
		    		return false;
		    	}
		    	// Counts reads, not bytes, and serves only to single out the first block.
		    	currentPos ++;
		    	if (tmpLen < 0) {
		    		break;
		    	}
	    		fos.write(buffer,0,tmpLen);
				revFileSize = revFileSize + tmpLen;
		    	// msg.obj holds the running total as a Long; for example, a 2500-byte body read as
		    	// 1024, 1024 and 452 bytes reports 1024, 2048 and 2500.
		    	msgObj = Message.obtain( handler, MSG_PROGRESS, revFileSize);
				handler.sendMessage( msgObj );
		    }
		    fos.close();
			is.close();
			
			Logger.debug(TAG,"privateStartDownload","revSize:"+revFileSize+"fileSize:"+fileSize);
			// For example, 2500 received against 2500 announced gives MSG_FINISHED; a stream that
			// ends early leaves a partial file on disk and sends MSG_FAILED.
			if(revFileSize == fileSize) {
				handler.sendMessage( Message.obtain( handler, MSG_FINISHED, 0));
				isSuc = true;
			} else {
				Logger.error("HttpConnection", "privateStartDownload", "download file error", "download logger failed. because revFileSize != fileSize!");
				handler.sendMessage( Message.obtain( handler, MSG_FAILED, 0));
			}
		}
		catch (org.apache.http.conn.ConnectTimeoutException e)
		{
			// A connect timeout sends MSG_FAILED and sets STATUS_TIMEOUT, because no response
			// exists yet.
			e.printStackTrace();
			isSuc = false;
			errorStatus = STATUS_TIMEOUT;
			handler.sendMessage( Message.obtain( handler, MSG_FAILED, 0));
			// 写日志......开始
			Logger.error("HttpConnection", "privateStartDownload", "download file error",s+e.toString().split("\n|\r")[0]);
			// 写日志......结束
			return false;
			
		}
		catch ( Exception e ){
			// Any other failure, including a read or file error partway through, sends
			// MSG_INSTALL_FAILED; bytes already written stay in the file.
			isSuc = false;
			handler.sendMessage( Message.obtain( handler, MSG_INSTALL_FAILED, 0));
			// 写日志......开始
			Logger.error("HttpConnection", "privateStartDownload", "download file error","install"+s+e.toString().split("\n|\r")[0]);
			// 写日志......结束
			return false;
		} finally {
			// After an early return that came after execute, such as a bad length or a null
			// stream, this is the HTTP status, not an error constant.
			if ( response != null ) {
				this.statusCode =  response.getStatusLine().getStatusCode();
			}else{
				this.statusCode =  errorStatus;
			}
			if ( fos != null ) {
				try {
					// Closing a stream that the normal path already closed has no effect under the
					// Closeable contract.
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The connection manager is shut down on every path, including the early returns
			// above; that also releases the response stream.
			if ( httpclient != null )
			{
				httpclient.getConnectionManager().shutdown();
			}
		}
		
		return isSuc;
	}
	
	/**
	 * Builds the client used by both POST paths: the proxy read through applyProxy at call time,
	 * the user agent when non-empty, and both timeouts; it has no gzip interceptors.
	 */
	private static DefaultHttpClient createHttpClient(Context ctx, String userAgent){
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParams = httpClient.getParams();
		HttpConnection.applyProxy(httpClient, ctx);
		if (userAgent.length() > 0) {
			httpParams.setParameter(CoreProtocolPNames.USER_AGENT,userAgent);
		}
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MS );
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MS);
		return httpClient;
	}

	/**
	 * Only gzip handling is installed; the caller must add the proxy, user agent and timeouts
	 * itself.
	 */
	private static DefaultHttpClient createGzipHttpClient(){
		DefaultHttpClient httpclient = new DefaultHttpClient();
		addGzipHandling(httpclient);
		return httpclient;
	}

	/** Asks for gzip on every request and unwraps gzip bodies of the responses. */
	private static void addGzipHandling(DefaultHttpClient httpclient){
		httpclient.addRequestInterceptor(new HttpRequestInterceptor(){
			public void process(HttpRequest request, HttpContext context) throws HttpException, IOException
			{
				if ( !request.containsHeader( HttpConnection.HEADER_ACCEPT_ENCODING ) )
				{
					request.addHeader( HttpConnection.HEADER_ACCEPT_ENCODING, HttpConnection.ENCODING_GZIP );
				}
			}
		});
		httpclient.addResponseInterceptor(new HttpResponseInterceptor()
		{
			public void process(HttpResponse response, HttpContext context) throws HttpException, IOException
			{
				HttpEntity entity = response.getEntity();
				if ( entity == null) {
					return;
				}
				// Content-Encoding may list several codings; the entity is wrapped once, at the
				// first element named gzip in any case. A response without the header passes
				// through untouched.
				Header ceheader = entity.getContentEncoding();
				if ( ceheader != null )
				{
					HeaderElement[] codecs = ceheader.getElements();
					for ( int i = 0; i < codecs.length; i++ )
					{
						if ( codecs[i].getName().equalsIgnoreCase( HttpConnection.ENCODING_GZIP ) )
						{
							response.setEntity( new GzipDecompressingEntity( response.getEntity() ) );
							return;
						}
					}
				}
			}
		});
	}
	
	/**
	 * Keys are appended as given, values are UTF-8 URL-encoded, and pairs are joined with "&",
	 * minus the trailing one. Pair order follows HashMap iteration, which is unspecified. For
	 * example, url with {"q":"a b"} becomes url?q=a+b. A pair whose encoding throws is logged and
	 * left out, and if every pair is left out the url comes back unchanged.
	 */
	public String buildUrlWithParams(String url, HashMap<String,String> queryParamsDict)
	{
		String paramStr = "";
		if( (queryParamsDict != null) && (queryParamsDict.size() > 0) )
		{
			for (Map.Entry<String,String> entry : queryParamsDict.entrySet())
			{
				try {
					paramStr +=  entry.getKey() + "=" + URLEncoder.encode( entry.getValue(), HttpConnection.CHARSET_UTF8) + "&";
				} catch ( UnsupportedEncodingException e ) {
					Logger.warn( TAG, "encodeUrlWithParams", "", e);
				} catch ( Exception e ) {
					Logger.warn( TAG, "encodeUrlWithParams", "", e);
				}
			}
			int len = paramStr.length();
			if ( len > 0 )
			{
				paramStr = url+"?"+paramStr.substring(0,len-1);
			}else{
				paramStr = url;
			}
		}else{
			paramStr = url;
		}
		return paramStr;
	}
	
	/**
	 * Asks NetUtil on every call; when no proxy is enabled, the client is left to connect
	 * directly.
	 */
	public static void applyProxy( DefaultHttpClient httpClient, Context ctx )
	{
		boolean apnProxy = NetUtil.isProxyEnabled(ctx);
		if ( apnProxy )
		{
			String proxy = NetUtil.getProxyHost(ctx);
			int port     = NetUtil.getProxyPort(ctx);
			HttpHost httpProxy = new HttpHost( proxy, port );
			HttpParams params = httpClient.getParams();
			params.setParameter( ConnRoutePNames.DEFAULT_PROXY, httpProxy );
		}
	}
	
	/**
	 * Combines the settings of createHttpClient with gzip handling.
	 */
	protected DefaultHttpClient createConfiguredHttpClient(){
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParams = httpClient.getParams();
		HttpConnection.applyProxy(httpClient,this.context);
		if ( userAgent.length() > 0 )
		{
			httpParams.setParameter( CoreProtocolPNames.USER_AGENT, userAgent );
		}
		
		HttpConnectionParams.setConnectionTimeout( httpParams, TIMEOUT_MS );
		HttpConnectionParams.setSoTimeout( httpParams, TIMEOUT_MS );

		addGzipHandling(httpClient);
		
		// Set after applyProxy, so a proxy captured in the constructor replaces the one applyProxy
		// chose.
		if ( proxy != null )
		{
			httpParams.setParameter( ConnRoutePNames.DEFAULT_PROXY, proxy );
		}
		
		return httpClient;
	}
}
