/*
 * Routes SDK results back to the listeners a game registers, with one static listener slot per
 * operation. A dispatch method may be called from any thread. It posts a Runnable to
 * GlobalState.mainHandler, so the listener always runs on the main looper. When that Runnable
 * runs, it reads the current listener. If one is set, it records a stat for the operation and then
 * calls the listener with the status code and payload. With no listener registered, the result is
 * dropped and no stat is written. The gameUserLogin slot is only stored and returned here.
 */
package cn.uc.gamesdk.common;

import cn.uc.gamesdk.IGameUserLogin;
import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCGameSDKStatusCode;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.UCFriendList;
import cn.uc.gamesdk.info.VipInfo;
import cn.uc.gamesdk.log.Logger;

/**
 * 回调转发器
 */
public class CallbackDispatcher {
    
    /**
     * Each slot holds at most one listener. A later setter call replaces the earlier one, and
     * passing null makes later dispatches for that operation skip both the stat and the callback.
     */
    private static UCCallbackListener<String> initListener;
    private static UCCallbackListener<String> loginListener;
    private static UCCallbackListener<OrderInfo> payListener;
    private static UCCallbackListener<Boolean> isVipListener;
    private static UCCallbackListener<VipInfo> vipInfoListener;
    private static UCCallbackListener<UCFriendList> friendListListener;
    private static IGameUserLogin gameUserLogin;
    private static UCCallbackListener<String> userCenterListener;
                    
    
    public static void dispatchInit(final int statusCode,final String msg) {
    	
        // The listener is read inside run(), not at post time, so a listener set after this call
        // but before the task runs still gets the result.
        GlobalState.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (initListener!=null) {
                	// Only an exact match with UCGameSDKStatusCode.SUCCESS is logged as S; every
                	// other code is logged as A.
                	if (statusCode==UCGameSDKStatusCode.SUCCESS) {
                		Logger.stat("init","S","");
					}else {
						Logger.stat("init","A","");
					}
                	
                	initListener.callback(statusCode, msg);
                }
            }
        });
    }
    
    
    public static void dispatchLogin(final int statusCode,final String msg) {
        GlobalState.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loginListener!=null) {
                	// Login is the only dispatch with three stat outcomes. For example, a
                	// LOGIN_EXIT result logs C and still reaches the listener with the same code
                	// and message.
                	if (statusCode==UCGameSDKStatusCode.SUCCESS) {
                		Logger.stat("login","S","");
					}else if(statusCode == UCGameSDKStatusCode.LOGIN_EXIT){
						Logger.stat("login","C","");
					}else{
						Logger.stat("login","A","");
					}
                	
                    // The stat is written before the callback, so it is recorded even if the
                    // listener throws.
                    loginListener.callback(statusCode, msg);
                	
                }
            }
        });
    }
    
    public static void dispatchPay(final int statusCode, final OrderInfo orderInfo) {
        GlobalState.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (payListener!=null) {
                	if (statusCode==UCGameSDKStatusCode.SUCCESS) {
                		Logger.stat("pay","S","");
					}else {
						Logger.stat("pay","A","");
					}
                	
                	// orderInfo is passed on as given, and CmccPayController sends null with its
                	// failure codes, so a pay listener must accept a null payload on failure.
                	payListener.callback(statusCode, orderInfo);
                }
            }
        });
    }
    
    public static void dispatchIsVip(final int statusCode,final Boolean isVip) {
        GlobalState.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isVipListener!=null) {
                	if (statusCode==UCGameSDKStatusCode.SUCCESS) {
                		Logger.stat("isUCVip","S","");
					}else {
						Logger.stat("isUCVip","A","");
					}
                	
                	isVipListener.callback(statusCode, isVip);
                }
            }
        });
    }
    
    public static void dispatchVipInfo(final int statusCode, final VipInfo vipInfo) {
        GlobalState.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (vipInfoListener!=null) {
                	if (statusCode==UCGameSDKStatusCode.SUCCESS) {
                		Logger.stat("getUCVipInfo","S","");
					}else {
						Logger.stat("getUCVipInfo","A","");
					}
                	vipInfoListener.callback(statusCode, vipInfo);
                }
            }
        });
    }
    /**
     * 好友列表回调
     * 
     * @param statusCode
     * @param uCFriendList
     */
	public static void dispatchFriendList(final int statusCode, final UCFriendList uCFriendList) {
		GlobalState.mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (friendListListener != null) {
					if (statusCode == UCGameSDKStatusCode.SUCCESS) {
						Logger.stat("getUCZoneFriendList", "S", "");
					} else {
						Logger.stat("getUCZoneFriendList", "A", "");
					}
					friendListListener.callback(statusCode, uCFriendList);
				}
			}
		});
	}
	
	/**
     * 用户中心回调
     * 
     * @param statusCode
     * @param msg
     */
	public static void dispatchUserCenter(final int statusCode,final String msg) {
		GlobalState.mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (userCenterListener != null) {
					if (statusCode == UCGameSDKStatusCode.SUCCESS) {
						Logger.stat("userCenter", "S", "");
					} else {
						Logger.stat("userCenter", "A", "");
					}
					userCenterListener.callback(statusCode,msg);
				}
			}
		});
	}

    /**
     * The setters only store the reference and never trigger a dispatch. Registering after a
     * result has already run does not replay it.
     */
    public static void setInitListener(UCCallbackListener<String> iListener) {
    	initListener = iListener;
	}
    
    public static void setLoginListener(UCCallbackListener<String> loginListener) {
        CallbackDispatcher.loginListener = loginListener;
    }
    
    public static void setPayListener(UCCallbackListener<OrderInfo> payListener) {
        CallbackDispatcher.payListener = payListener;
    }
    
    public static void setFriendListListener(UCCallbackListener<UCFriendList> friendListListener) {
		CallbackDispatcher.friendListListener = friendListListener;
	}


	/**
	 * Returns whatever setGameUserLogin stored last, or null if it was never set. No dispatch
	 * method reads it.
	 */
	public static IGameUserLogin getGameUserLogin() {
		return gameUserLogin;
	}


	public static void setGameUserLogin(IGameUserLogin gameUserLogin) {
		CallbackDispatcher.gameUserLogin = gameUserLogin;
	}


	public static void setIsVipListener(UCCallbackListener<Boolean> isVipListener) {
		CallbackDispatcher.isVipListener = isVipListener;
	}


	public static void setVipInfoListener(UCCallbackListener<VipInfo> vipInfoListener) {
		CallbackDispatcher.vipInfoListener = vipInfoListener;
	}


	public static void setUserCenterListener(UCCallbackListener<String> userCenterListener) {
		CallbackDispatcher.userCenterListener = userCenterListener;
	}
	
	
}
