/*
 * String constants naming the SDK's API calls and step tags.
 */
package cn.uc.gamesdk.log;

/**
 * API调用名称
 * 
 */
public class ApiNames {

	public static final String INIT = "init";
	
	public static final String LOGIN = "login";
	
	public static final String REGISTER = "register";
	
	public static final String PAY = "pay";
	
	public static final String GET_UC_ZONE_FRIEND_LIST = "getUCZoneFriendList";
	
	public static final String IS_UC_VIP = "isUCVip";
	
	public static final String GET_UC_VIP_INFO = "getUCVipInfo";
	
	public static final String USER_CENTER = "userCenter";
	
	public static final String ENTER = "enter";

	/**
	 * TAG_K and TAG_C hold the same strings Logger passes as the step in endAllStats and endStats,
	 * and CLOSE the one closePageStats uses.
	 */
	public static final String TAG_A = "A";

	public static final String TAG_S = "S";

	public static final String TAG_C = "C";

	public static final String TAG_K = "K";
	
	public static final String CLOSE = "close";
}
