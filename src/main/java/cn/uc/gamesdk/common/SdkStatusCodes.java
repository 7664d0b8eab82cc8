package cn.uc.gamesdk.common;

/**
 * SDK的状态码
 */
public class SdkStatusCodes {
	
    /**
     * 请求成功。
     */
    public static final int SUCCESS = 0;

    /**
     * 请求失败。
     */
    public static final int FAILURE = 1;

    /**
     * 请求取消。
     */
    public static final int CANCELLED = 2;
}
