package cn.uc.gamesdk;

/**
 * 状态类
 *
 */
public class UCGameSDKStatusCode {
    /**
     * 成功
     */
    public static final int SUCCESS = 0;
    /**
     * 失败
     */
    public static final int FAIL = -2;
    /**
     * 没有进行初始化
     */
    public static final int NO_INIT = -10;
    /**
     * 没有进登录
     */
    public static final int NO_LOGIN = -11;
    /**
     * 没有网络
     */
    public static final int NO_NETWORK = -12;
    /**
     * 初始化失败
     */
    public static final int INIT_FAIL = -100;
    /**
     * 登录失败
     */
    public static final int LOGIN_FAIL = -200;

    /**
     * 游戏账户登录验证失败
     */
    public static final int LOGIN_GAME_USER_AUTH_FAIL = -201;
    /**
     * 游戏账户登录网络错误
     */
    public static final int LOGIN_GAME_USER_NETWORK_FAIL = -202;
    /**
     * 游戏账户登录其他错误
     */
    public static final int LOGIN_GAME_USER_OTHER_FAIL = -203;

    /**
     * 登录时 alphaCode 缺失
     */
    public static final int LOGIN_ALPHA_CODE_MISSING = LOGIN_GAME_USER_AUTH_FAIL;

    /**
     * 登录退出
     */
    public static final int LOGIN_EXIT = -600;

    /**
     * 取VIP失败
     */
    public static final int VIP_FAIL = -400;

    /**
     * 得到VIP信息失败
     */
    public static final int VIPINFO_FAIL = -401;

    /**
     * 用户退出充值
     */
    public static final int PAY_USER_EXIT = -500;

    /**
     * 获取好友列表失败
     */
    public static final int GETFRINDS_FAIL = -300;
}
