package cn.uc.gamesdk.resource;

/**
 * 用户界面模块初始化回调接口
 * 
 * 
 */
public interface UiConfigCallback {

	/**
	 * 初始化用户界面就绪通知回调
	 * 
	 */
	public void onComplete();
}
