/*
 * Callback that HttpTask invokes on the main thread with the finished SdkResponse.
 */
package cn.uc.gamesdk.api;

public interface SdkListener {
	public void onResponse(SdkResponse resp);
}
