/*
 * Public entry point of the game SDK: a lazily created singleton whose methods check the caller's
 * callback listener, store the context and listener in shared static state (GlobalState and
 * CallbackDispatcher), and then either report a status code through that listener or hand the work
 * to a UI controller, requester or VIP helper. The calls depend on order: initSDK comes first,
 * login needs GlobalState.initialized, and pay, friend list, VIP and user-center calls also need
 * GlobalState.loggedIn. Only a null listener is thrown as an exception; a call made in the wrong
 * state is reported through the listener with NO_INIT or NO_LOGIN. Each call replaces the listener
 * registered for that kind of operation and overwrites GlobalState.context, so the latest caller's
 * context and listener win.
 */
package cn.uc.gamesdk;

import android.content.Context;

import cn.uc.gamesdk.api.ServerUrls;
import cn.uc.gamesdk.common.CallbackDispatcher;
import cn.uc.gamesdk.common.GlobalState;
import cn.uc.gamesdk.init.FriendListRequester;
import cn.uc.gamesdk.init.InitCtrl;
import cn.uc.gamesdk.init.VipActions;
import cn.uc.gamesdk.resource.RexUiController;
import cn.uc.gamesdk.info.ExInfo;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;
import cn.uc.gamesdk.info.UCFriendList;
import cn.uc.gamesdk.info.VipInfo;
import cn.uc.gamesdk.log.Logger;
import cn.uc.gamesdk.pack.PackParams;
import cn.uc.gamesdk.util.CommonUtil;

/**
 * UC游戏SDK接口类
 *
 */
@SuppressWarnings("deprecation")
public class UCGameSDK {

    // 日志输出 Tag
    private static final String LOG_TAG = UCGameSDK.class.getName();

    /**
     * Stays null until the first defaultSDK call. The instance holds no fields of its own, because
     * all working state lives in static holders elsewhere.
     */
    private static UCGameSDK instance = null;

    /**
     * 单例，通过 defaultSDK() 获取
     */
    private UCGameSDK() {
    }

    /**
     * 获取 UC 游戏 SDK 的默认实例。
     *
     * @return UC 游戏 SDK 的默认实例。
     */
    synchronized public static UCGameSDK defaultSDK() {
        // The method is static synchronized, so only one thread at a time runs this
        // check-then-create step. Concurrent first calls therefore all receive the same object.
        if (instance == null) {
            instance = new UCGameSDK();
        }

        return instance;
    }

    /**
     * 设置 SDK 的日志输出级别。
     *
     * @param loglevel
     *            UC 游戏 SDK 的日志的级别。
     */
    public void setLogLevel(UCLogLevel loglevel) {
        // This sets the same static logger level that initSDK sets from its logLevel argument, so
        // whichever of the two calls runs last decides the level.
        Logger.setLevel(loglevel);
    }

    /**
     * 设置 UC游戏SDK Server 替换域名。
     * @deprecated
     */
    @Deprecated
    public void setAlternateDebugHost(String domain) {
        // Sets the server domain that later URL lookups use in debug mode.
        ServerUrls.setDomain(domain);
    }

    /**
     * 获取游戏SDK的会话id。
     *
     * @return sessionId
     */
    public String getSid() {
        // Returns whatever session id the global state holds, which is empty before a
        // successful login.
        return GlobalState.sid;
    }

    /**
     * 初始化SDK。
     *
     * @param ctx
     *           Activity 上下文
     * @param logLevel             输出SDK日志级别
     * @param debugMode            是否测试模式
     * @param gameParams           游戏初始化参数
     * @param listener             初始化结果回调接口；不能为null
     * @throws UCCallbackListenerNullException 回调为空
     */
    public void initSDK(Context ctx, UCLogLevel logLevel, boolean debugMode,
            GameParamInfo gameParams, UCCallbackListener<String> listener)
            throws UCCallbackListenerNullException {
        // The listener is checked before any global field is written. A rejected call therefore
        // leaves context, debug mode and game params exactly as they were.
        if (listener == null) {
            throw new UCCallbackListenerNullException("初始化回调侦听器（listener）为空！");
        }

        // The context, debug flag, game params and channel id are stored before InitCtrl.init
        // runs, so they are already present in GlobalState when initialization starts.
        GlobalState.context = ctx;
        GlobalState.debugMode = debugMode;
        GlobalState.gameParams = gameParams;

        // 渠道标识
        GlobalState.channelId = PackParams.getChannelId(ctx);

        // 注册日志
        Logger.setLevel(logLevel);
        Logger.stat("init", "enter", "");

        // 将游戏老账户登录接口清空
        CallbackDispatcher.setGameUserLogin(null);
        // 将初始化结果通知回调接口设置下
        CallbackDispatcher.setInitListener(listener);
        // 设置异常处理
        CommonUtil.installCrashHandler(GlobalState.context);

        // Initialization is started last, after the init listener is registered and the crash
        // handler is installed. Any result sent through the dispatcher during init therefore
        // reaches the listener passed to this call.
        InitCtrl.init(ctx);
    }

    /**
     * 登陆接口。
     * 
     * @param ctx
     *      Activity 上下文
     * @param listener
     *        登录结果回调接口，通过此接口返回登录操作是否成功消息；不能为 null。
     * @throws UCCallbackListenerNullException 回调为空
     */
    public void login(Context ctx, UCCallbackListener<String> listener)
            throws UCCallbackListenerNullException {
        // Unlike initSDK, the stat entry is logged before the listener check, so it is recorded
        // even when the call then throws for a null listener.
        Logger.stat("login", "enter", "");

        if (listener == null) {
            throw new UCCallbackListenerNullException("登录回调侦听器（listener）为空！");
        }

        // The caller's context replaces whatever context an earlier call stored, and later SDK
        // work reads it from GlobalState.
        GlobalState.context = ctx;

        // 注册登录回调接口
        CallbackDispatcher.setLoginListener(listener);

        // The listener is registered before this state check so that the NO_INIT failure can be
        // delivered to this caller through dispatchLogin instead of being thrown.
        if (!GlobalState.initialized) {
            Logger.error(LOG_TAG, "login", "CP API call error",
                    "在未成功初始化的状态下调用 login 方法！");
            CallbackDispatcher.dispatchLogin(UCGameSDKStatusCode.NO_INIT, "没有进行初始化，请在初始化成功再调用登录功能！");
        } else {
            // 取消自定义用户信息
            CallbackDispatcher.setGameUserLogin(null);
            
            // 判断SDKServer登陆接口Url是否有值
            String ucUrl = ServerUrls.getUrl("ucid");
            // A null URL and an empty URL are both treated as incomplete initialization and
            // reported as NO_INIT, not LOGIN_FAIL. The previously registered game-user login has
            // already been cleared at this point, because the clearing step ran just before the
            // URL lookup.
            if (ucUrl != null && ucUrl.length() > 0) {
                // 显示登陆界面
                RexUiController.openHtmlEntry(ctx, "login");
            } else {
                Logger.error(LOG_TAG, "login", "CP API call error",
                        "登录调用时 SDK Server 登录服务的URL为空，需检查初始化是否存在问题！");
                CallbackDispatcher.dispatchLogin(UCGameSDKStatusCode.NO_INIT,
                        "初始化时获取的登录地址为空,需要检查SDK Server接口返回！");
            }
        }
    }

    /**
     * 登陆接口，带游戏自有账户登录接口。
     *
     * @param ctx
     *         Activity 上下文
     * @param listener
     *              登录结果回调接口，通过此接口返回登录操作是否成功消息；不能为null
     * @param gameUserLogin
     *              游戏登录账户接口；不能为null
     * @param gameAccountTitle
     *              游戏账户标题
     * @throws UCCallbackListenerNullException 回调为空
     */
    public void login(Context ctx, UCCallbackListener<String> listener,
            IGameUserLogin gameUserLogin, String gameAccountTitle)
            throws UCCallbackListenerNullException {
        // As in the other login overload, the stat entry comes before the null checks, so rejected
        // calls are counted too.
        Logger.stat("login", "enter", "");

        if (listener == null) {
            throw new UCCallbackListenerNullException("登录回调侦听器（listener）为空！");
        }
        // A missing game-account interface is reported with the same exception type as a missing
        // listener. The listener is checked first, so when both are null the message is about the
        // listener.
        if (gameUserLogin == null) {
            throw new UCCallbackListenerNullException("游戏帐户登录接口为空！");
        }

        // The game-user login interface is registered before the init check, so it stays
        // registered even when the call then fails with NO_INIT.
        GlobalState.context = ctx;

        // 注册登录回调接口
        CallbackDispatcher.setLoginListener(listener);
        // 传入游戏登录时需要的账户数据的接口
        CallbackDispatcher.setGameUserLogin(gameUserLogin);

        if (!GlobalState.initialized) {
            Logger.error(LOG_TAG, "login(gameuser)", "CP API call error",
                    "在未成功初始化的状态下调用 login 方法！");
            CallbackDispatcher.dispatchLogin(UCGameSDKStatusCode.NO_INIT, "没有进行初始化，请在初始化成功再调用登录功能！");
        } else {
            // 判断SDKServer登陆接口Url是否有值
            String ucUrl = ServerUrls.getUrl("ucid");
            if (ucUrl != null && ucUrl.length() > 0) {
                // The account title is stored only when the login URL is present. On the failure
                // path any title from an earlier call is kept, and a null title is stored as-is.
                GlobalState.gameAccountTitle = gameAccountTitle;

                // 显示登陆界面
                RexUiController.openHtmlEntry(ctx, "login");
            } else {
                Logger.error(LOG_TAG, "login(gameuser)", "CP API call error",
                        "登录调用时 SDK Server 登录服务的URL为空，需检查初始化是否存在问题！");
                CallbackDispatcher.dispatchLogin(UCGameSDKStatusCode.NO_INIT,
                        "初始化时获取的登录地址为空，需要检查SDK Server接口返回！");
            }
        }
    }

    /**
     * 充值接口。
     * @param ctx
     *         Activity 上下文
     * @param payInfo
     *         充值信息
     * @param listener
     *              充值结果回调接口；不能为 null
     * @throws UCCallbackListenerNullException 回调为空
     */
    public void pay(Context ctx, PaymentInfo payInfo, UCCallbackListener<OrderInfo> listener)
            throws UCCallbackListenerNullException {
        // The stat entry is recorded before the listener check, as in the login methods.
        Logger.stat("pay", "enter", "");

        if (listener == null) {
            throw new UCCallbackListenerNullException("充值回调侦听器（listener）为空！");
        }

        GlobalState.context = ctx;
        // 注册充值回调接口
        CallbackDispatcher.setPayListener(listener);

        // Initialization is checked before login state, so an uninitialized SDK always reports
        // NO_INIT whatever the loggedIn flag holds. Either failure passes a null OrderInfo to the
        // listener.
        if (!GlobalState.initialized) {
            Logger.error(LOG_TAG, "pay", "CP API call error",
                    "在未成功初始化的状态下调用 pay 方法！");
            CallbackDispatcher.dispatchPay(UCGameSDKStatusCode.NO_INIT, null);
        } else if (!GlobalState.loggedIn) {
            Logger.error(LOG_TAG, "pay", "CP API call error",
                    "在未成功登录的状态下调用 pay 方法！");
            CallbackDispatcher.dispatchPay(UCGameSDKStatusCode.NO_LOGIN, null);
        } else {
            // 判断SDKServer支付接口Url是否有值
            String ucUrl = ServerUrls.getUrl("pay");
            if (ucUrl != null && ucUrl.length() > 0) {
                // The payment info is kept globally for later use and may be null. A null value
                // skips both the server-id copy and the in-place branch below.
                GlobalState.paymentInfo = payInfo;
                // The payment's server id overwrites the one in the game params, so later requests
                // built from gameParams use the server being paid on. The copy is skipped when
                // initSDK stored no game params.
                if (GlobalState.paymentInfo != null && GlobalState.gameParams != null) {
                    GlobalState.gameParams.setServerId(GlobalState.paymentInfo.getServerId());
                }
                // A positive amount opens the pay page in place; no payment info, zero or a negative
                // amount takes the normal entry path.
                if (GlobalState.paymentInfo != null && GlobalState.paymentInfo.getAmount() > 0) {    
                    // GlobalState.context was set to ctx at the top of this method, so both
                    // branches open the page from the same context. For example, an amount of 100
                    // opens in place, while an amount of 0 falls through to openHtmlEntry.
                    RexUiController.openHtmlEntryInPlace(GlobalState.context, "pay");
                } else {
                    RexUiController.openHtmlEntry(ctx, "pay");
                }
            } else {
                Logger.error(LOG_TAG, "pay", "CP API call error",
                        "充值调用时 SDK Server 支付服务的URL为空，需检查初始化是否存在问题！");
                // A missing pay URL is reported as NO_INIT with a null order, the same status used
                // for an uninitialized SDK.
                CallbackDispatcher.dispatchPay(UCGameSDKStatusCode.NO_INIT, null);
            }
        }
    }

    /**
     * 获取好友列表接口。
     * @param ctx
     *         Activity 上下文
     * @param pageIndex
     *              分页，获取第几页的好友列表
     * @param pageSize
     *              分页，每一页的好友大小
     * @param friendsType
     *              好友类型
     * @param friendListListener
     *              获取好友列表回调接口；不能为 null。
     * @throws UCCallbackListenerNullException 回调为空
     * @see UCFriendList 好友列表对象
     */
    public void getUCZoneFriendList(Context ctx, int pageIndex, int pageSize, int friendsType,
            UCCallbackListener<UCFriendList> friendListListener)
            throws UCCallbackListenerNullException {
        // Like pay, this call requires initialization and login before anything is requested, and
        // each failure passes a null UCFriendList.
        Logger.stat("getUCZoneFriendList", "enter", "");

        if (friendListListener == null) {
            throw new UCCallbackListenerNullException("好友关系回调侦听器（listener）为空！");
        }

        GlobalState.context = ctx;

        // 注册好友关系回调接口
        CallbackDispatcher.setFriendListListener(friendListListener);

        if (!GlobalState.initialized) {
            Logger.error(LOG_TAG, "getUCZoneFriendList", "CP API call error",
                    "在未成功初始化的状态下调用 getUCZoneFriendList 方法！");
            CallbackDispatcher.dispatchFriendList(UCGameSDKStatusCode.NO_INIT, null);
        } else if (!GlobalState.loggedIn) {
            Logger.error(LOG_TAG, "getUCZoneFriendList", "CP API call error",
                    "在未成功登录的状态下调用 getUCZoneFriendList 方法！");
            CallbackDispatcher.dispatchFriendList(UCGameSDKStatusCode.NO_LOGIN, null);
        } else {
            // The paging values and friend type are passed on without any range or sign check
            // here.
            FriendListRequester.requestFriendList(ctx, pageIndex, pageSize, friendsType);
        }
    }

    /**
     * isUCVip 判断当前是否是会员。
     *
     * @param ctx
     *         Activity 上下文
     * @param vipListener
     *                 查询是否会员结果回调接口；不能为 null
     * @throws UCCallbackListenerNullException 回调为空
     */
    public void isUCVip(Context ctx, UCCallbackListener<Boolean> vipListener)
            throws UCCallbackListenerNullException {
        Logger.stat("isUCVip", "enter", "");

        if (vipListener == null) {
            throw new UCCallbackListenerNullException("是否会员接口回调侦听器（listener）为空！");
        }

        GlobalState.context = ctx;

        // 注册会员回调接口
        CallbackDispatcher.setIsVipListener(vipListener);

        if (!GlobalState.initialized) {
            Logger.error(LOG_TAG, "isUCVip", "CP API call error",
                    "在未成功初始化的状态下调用 isUCVip 方法！");
            // The failure paths report false, the same value as a non-VIP user, so the listener
            // has to look at the status code to tell an error from a plain "not VIP" answer.
            CallbackDispatcher.dispatchIsVip(UCGameSDKStatusCode.NO_INIT, false);
        } else if (!GlobalState.loggedIn) {
            Logger.error(LOG_TAG, "isUCVip", "CP API call error",
                    "在未成功登录的状态下调用 isUCVip 方法！");
            CallbackDispatcher.dispatchIsVip(UCGameSDKStatusCode.NO_LOGIN, false);
        } else {
            // The query is made only after both state checks pass, and its outcome goes to the
            // listener registered just above.
            VipActions.queryIsVip(ctx);
        }
    }

    /**
     * 获取会员详细信息
     * @param ctx
     *              Activity 上下文
     * @param listener
     *                 获取会员详细回调结果；不能为 null
     * @throws UCCallbackListenerNullException 回调为空
     */
    public void getUCVipInfo(Context ctx, UCCallbackListener<VipInfo> listener)
            throws UCCallbackListenerNullException {
        Logger.stat("getUCVipInfo", "enter", "");

        if (listener == null) {
            throw new UCCallbackListenerNullException("是否会员接口回调侦听器（listener）为空！");
        }

        GlobalState.context = ctx;

        // 注册会员信息回调接口
        CallbackDispatcher.setVipInfoListener(listener);

        if (!GlobalState.initialized) {
            Logger.error(LOG_TAG, "getUCVipInfo", "CP API call error",
                    "在未成功初始化的状态下调用 getUCVipInfo 方法！");
            // Each failure path passes a null VipInfo, so a listener that reads the result without
            // checking the status code can get null.
            CallbackDispatcher.dispatchVipInfo(UCGameSDKStatusCode.NO_INIT, null);
        } else if (!GlobalState.loggedIn) {
            Logger.error(LOG_TAG, "getUCVipInfo", "CP API call error",
                    "在未成功登录的状态下调用 getUCVipInfo 方法！");
            CallbackDispatcher.dispatchVipInfo(UCGameSDKStatusCode.NO_LOGIN, null);
        } else {
            VipActions.queryVipInfo(ctx);
        }
    }

    /**
     * @deprecated 请使用 {@link #isUCVip}
     */
    @Deprecated
    public void isVip(Context ctx, UCCallbackListener<Boolean> vipListener)
            throws UCCallbackListenerNullException {
        // This simply forwards the call, so the stat entry and the registered listener are the
        // ones used by isUCVip.
        isUCVip(ctx, vipListener);
    }

    /**
     * @deprecated 请使用 {@link #getUCVipInfo}
     */
    @Deprecated
    public void getVipInfo(Context ctx, UCCallbackListener<VipInfo> listener)
            throws UCCallbackListenerNullException {
        // This simply forwards the call, so the stat entry and the registered listener are the
        // ones used by getUCVipInfo.
        getUCVipInfo(ctx, listener);
    }

    /**
     * 已废弃，不做任何处理。
     * @param fullScreenFlag 是否全屏
     * @deprecated
     */
    @Deprecated
    public void setFullScreen(boolean fullScreenFlag) {
        ;//NOP.
    }

    /**
     * 已废弃，不做任何处理。
     * @param ctx Activity 上下文
     * @param layoutMode 登录界面布局模式
     * @deprecated
     */
    @Deprecated
    public void setLoginLayoutMode(Context ctx,UCLayoutMode layoutMode) {
        ;//NOP.
    }

    /**
     * 控制REX相关功能的开关。
     * @param rexInitEnable
     *            初始化请求是否启用REX相关功能
     * @param rexUpdateEnable
     *            是否启用REX升级功能
     * @deprecated
     */
    @Deprecated
    public void setRexConfig(boolean rexInitEnable, boolean rexUpdateEnable) {
        // These are static flags on the UI controller and are written without any initialized
        // check. They apply to whatever reads them after this call, before or after initSDK.
        RexUiController.initUpdateAvailable = rexInitEnable;
        RexUiController.updateEnabled = rexUpdateEnable;
    }

    /**
     * 进入个人中心。
     * @param ctx         Activity 上下文对象
     * @param listener          个人中心的回调侦听器
     * @throws  UCCallbackListenerNullException 如果回调为空！
     */
    public void enterUserCenter(Context ctx, UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
        // The user center is gated the same way as pay: the listener is checked, the context and
        // listener are stored, and then initialization and login are checked in that order.
        Logger.stat("userCenter", "enter", "");

        if (listener == null) {
            throw new UCCallbackListenerNullException("个人中心回调侦听器（listener）为空！");
        }

        GlobalState.context = ctx;
        // 注册个人中心回调接口
        CallbackDispatcher.setUserCenterListener(listener);

        // 判断是否进行了初始化操作
        if (!GlobalState.initialized) {
            Logger.error(LOG_TAG, "enterUserCenter", "CP API call error",
                    "在未成功初始化的状态下调用 enterUserCenter 方法！");
            CallbackDispatcher.dispatchUserCenter(UCGameSDKStatusCode.NO_INIT,
                    "没有进登录，请在登录成功后再调用登录功能！");
        } else if (!GlobalState.loggedIn) {
            Logger.error(LOG_TAG, "enterUserCenter", "CP API call error",
                    "在未成功登录的状态下调用 enterUserCenter 方法！");
            CallbackDispatcher.dispatchUserCenter(UCGameSDKStatusCode.NO_LOGIN,
                    "没有进登录，请在登录成功后再调用登录功能！");
        } else {
            // 打开UC个人中心
            RexUiController.openHtmlEntry(ctx, "user_center");
        }
    }

    
    /**
     * 已经过期.
     * <p>请使用标准的个人中心接口{@link UCGameSDK#enterUserCenter(Context, UCCallbackListener)}。</p>
     * @param ctx               Activity 上下文对象
     * @param listener    个人中心返回的回调结果
     * @param exInfo      平台扩展参数对象
     * @throws UCCallbackListenerNullException 如果回调为空！
     * @deprecated 见上方说明.
     *
     * @see UCGameSDK#enterUserCenter(Context, UCCallbackListener)
     */
    @Deprecated
    public void enterUserCenter(Context ctx, UCCallbackListener<String> listener, ExInfo exInfo)
            throws UCCallbackListenerNullException {
        // The extra info is attached only when initSDK has stored game params; otherwise it is
        // dropped. The update happens before the listener is checked, so a call with a null
        // listener still replaces the stored ExInfo and only then throws inside enterUserCenter.
        if (GlobalState.gameParams != null) {
            GlobalState.gameParams.setExInfo(exInfo);
        }
        enterUserCenter(ctx, listener);
    }
}
