/*
 * Runs a mobile phone-bill payment through CmccPayUtil and hands back an SdkResponse. pay() first
 * checks for saved auth data. Without it, pay() loads the pay config and pays at once; with it,
 * pay() queries that data and branches on the result. The branch that needs a fresh auth download
 * starts a background thread and returns a pending response at once. That thread later pays,
 * reports through CallbackDispatcher.dispatchPay and shows a Toast on the main thread. A timestamp
 * in SdkPreferences marks a running download so that repeat attempts within 15 minutes are
 * refused.
 */
package cn.uc.gamesdk.init;

import android.content.Context;
import android.widget.Toast;

import cn.uc.gamesdk.UCGameSDKStatusCode;
import cn.uc.gamesdk.api.SdkResponse;
import cn.uc.gamesdk.common.CallbackDispatcher;
import cn.uc.gamesdk.common.GlobalState;
import cn.uc.gamesdk.common.SdkStatusCodes;
import cn.uc.gamesdk.data.GameConfig;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;
import cn.uc.gamesdk.init.cmcc.CmccAuthDownloader;
import cn.uc.gamesdk.init.cmcc.CmccPayUtil;
import cn.uc.gamesdk.log.Logger;
import cn.uc.gamesdk.pack.SdkPreferences;
import cn.uc.gamesdk.util.DeviceInfo;
import cn.uc.gamesdk.util.JsonUtil;
import cn.uc.gamesdk.util.StringUtil;

import org.json.JSONObject;

/**
 * 移动话费充值页面点击确认后的控制器。
 * 主要逻辑：
 * <li> 1.还未存储KUL信息:加载移动充值参数,成功则调用充值接口,失败则返回充值失败
 * <li> 2.已存储KUL信息:调用查询接口
 * <li> ---------> 返回1,返回充值失败
 * <li> ---------> 返回0,后台下载认证程序后再充值,并提示客户等待1-2分钟;15分钟内不重复下载
 * <li> ---------> 返回-1,更新KUL信息并保存,加载移动充值参数后充值
 */
public class CmccPayController {
	    
	    private static final String TAG = "CmccPayCtrl";
	    /**
	     * 需要付费的金额
	     */
	    private float amount;
	    
	    /**
	     * Used only to build the Toast texts shown after a background payment.
	     */
	    private String gameName;

	    /**
	     * 充值请求提交所需附加信息。
	     */
	    private PaymentInfo paymentInfo;

	    private Context context;
	    /**
	     * 支付结果的sdk数据
	     */
	    private SdkResponse payResult = null;
	    
	    /**
	     * A null pInfo is replaced by an empty PaymentInfo, so pay() never hands null payment data
	     * to CmccPayUtil.pay.
	     */
	    public CmccPayController(Context ctx, float amount, PaymentInfo pInfo,String mGameName) {
	        this.context = ctx;
	        this.amount = amount;
	        this.paymentInfo = pInfo;
	        this.gameName = mGameName;
	        
	        if (this.paymentInfo == null) {
	            this.paymentInfo = new PaymentInfo();
	        }
	    }
	    
	    /**
	     * 调用充值方法并返回充值结果
	     * */
	    public SdkResponse pay()
	    {
	        // The background thread keeps using this same instance, so its setKul and saveKul
	        // calls act on the object whose loadPayConfig and pay follow.
	        CmccPayUtil cmccPayUtil = new CmccPayUtil(this.context);
	        //如果还未存储过认证信息
	        if (cmccPayUtil.checkSavedKul() == -1)
	        {
	            //加载移动充值参数
	            if (cmccPayUtil.loadPayConfig() == -1)
	            {
	                // A successful response starts a session through UcidLoginManager, as the
	                // background path also does. No dispatchPay is made here, so the caller acts
	                // on the returned response.
	                payResult = cmccPayUtil.pay(amount,paymentInfo);
	                //充值验证请求成功
	               if (payResult.isSuccess())
	               {
	            	   UcidLoginManager.startSessionFromResponse(context,payResult);
	               }
	            }
	            else
	            {
	                payResult = SdkResponse.failure(-8, "充值失败,请稍候再次尝试");
	                String errMsg = "提示信息：充值失败,请稍候再次尝试。\r\n";
            	    errMsg += "失败步骤：成功获取已保存KUL信息后,登录步骤。\r\n";
            	    Logger.error(TAG, "pay", "cmcc auth error", errMsg);
	            }
	           
	            
	        }
	        else
	        {
	            //如果已经存储过移动认证信息,则先检查认证信息是否可用
	            int queryResult = cmccPayUtil.queryKul();
	            //如果该信息不可用,则提示充值失败,请稍后重试,并结速充值过程
	            if (queryResult == 1)
	            {
	                // A failed check ends the payment with code -8 and does not fall back to a
	                // download.
	                payResult = SdkResponse.failure(-8, "充值失败,请稍候再次尝试");
	                String errMsg = "提示信息：充值失败,请稍候再次尝试。\r\n";
	    	        errMsg += "失败步骤：调用查询接口时验证失败或者查询接口网络出现问题。\r\n";
	    	        Logger.error(TAG, "pay", "cmcc auth error", errMsg);
	            }
	            else if (queryResult == 0)
	            {
	            	//在后台线程中下载认证参数,下载完成后再充值
	                Thread thread = new Thread(new Runnable() {
	                    @Override
	                    public void run() {
	                    	// Stamping the current time marks a download as running, and pay()
	                    	// compares this stamp against 15 minutes. Both branches below reset it
	                    	// to -1, so the next attempt is not blocked.
	                    	SdkPreferences.setCmccAuthTime(context,System.currentTimeMillis());
	                        GameConfig kulInfo = cmccPayUtil.getKul();
	                        // The downloader is built from the saved auth data's download URL,
	                        // refer URL and key, and it also holds the auth object. On success,
	                        // its getKul result is copied back and saved.
	                        CmccAuthDownloader downloader = new CmccAuthDownloader(kulInfo.getDownUrl(), context,
	                        		kulInfo.getReferUrl(),kulInfo.getPayKey());
	                        downloader.setKul(cmccPayUtil.getKul());
	                        String errMsg = "提示信息：充值失败,请稍候再次尝试。\r\n";
	                        final String failText = "非常抱歉,您的本次充值失败,请您稍后再次尝试（游戏名称："+gameName+",充值"+StringUtil.formatAmount(amount)+"元）";
	                        //获取授权程序结束后延时一段时间后再进行充值
	                        int downResult = downloader.download();
	                        if (downResult == -1) //如果下载成功
	                        {
	                        	 cmccPayUtil.setKul(downloader.getKul());
			                     //保存KUL信息
			                     cmccPayUtil.saveKul();
			                     try
			                     {
			                         // Waits for the auth program before paying, e.g. delayLogin
			                         // 5 gives 5000 ms. If the sleep is interrupted, the payment
			                         // still goes ahead.
			                         Thread.sleep(cmccPayUtil.getKul().getDelayLogin()*1000);
			                     }
			                     catch (InterruptedException e1)
			                     {
			                     }
			                     String contentText;
			                     if (cmccPayUtil.loadPayConfig()== -1)
			                     {
			                    	 // This runs after pay() has returned, so it only updates the
			                    	 // field; the caller already holds the pending response.
			                    	 payResult = cmccPayUtil.pay(amount, paymentInfo);    	 
						    	     if (payResult.isSuccess())
						    	     {
						    	        contentText = "您的充值请求已提交,正在处理中。请2-3分钟后查看游戏帐户（游戏名称："+gameName+",充值"+StringUtil.formatAmount(amount)+"元）";
						    	        UcidLoginManager.startSessionFromResponse(context,payResult);
						    	        // The order sent to the pay listener carries the amount,
						    	        // pay way 1021 with its display name, and the orderId read
						    	        // from the response's JSON data, or "" if that key is
						    	        // absent.
						    	        OrderInfo oi=new OrderInfo();
						    	        oi.setOrderAmount(amount);
						    	        oi.setPayWay(1021);
						    	        oi.setPayWayName("中国移动手机话费充值");
						    	        oi.setOrderId(JsonUtil.optString((JSONObject) payResult.getData(), "orderId", ""));
						    	        CallbackDispatcher.dispatchPay(SdkStatusCodes.SUCCESS, oi);
						    	     }
						    	     else
						    	     {
						    	        errMsg +="失败步骤：成功获取已保存KUL信息后,登录步骤。\r\n";
						    	        Logger.error(TAG, "pay thread", "cmcc auth error", errMsg);
						    	        CallbackDispatcher.dispatchPay(UCGameSDKStatusCode.FAIL, null);
						    	        contentText = failText;
						    	     }
			                    }
			                    else
			                    {
			                        // Reached when the download succeeded but loadPayConfig did
			                        // not. The pay listener gets FAIL with no order.
			                        errMsg += "出错步骤：下载鉴权出错,出错的具体步骤为："+downResult+"\r\n";
			                        Logger.error(TAG, "pay thread", "cmcc auth error", errMsg);
			                        CallbackDispatcher.dispatchPay(UCGameSDKStatusCode.FAIL, null);
			                        contentText = failText;
			                    }
			                    //获取结束,将时间标志设置为-1
			                    SdkPreferences.setCmccAuthTime(context,-1);
			                  //获取结束,显示提示信息
			                    final String finalContentText = contentText;
			                    // Toast needs a looper thread, so the message is posted to the
			                    // main thread instead of being shown from this worker.
			                    GlobalState.mainHandler.post(new Runnable() {
			                        @Override
			                        public void run() {
			                            Toast.makeText(context, finalContentText, Toast.LENGTH_SHORT).show();
			                        }
			                    });
	                        }
	                        else
	                        {
	                        	//获取结束,将时间标志设置为-1
				                SdkPreferences.setCmccAuthTime(context,-1);
				                // A failed download reports FAIL to the pay listener and shows the
				                // failure text.
				                CallbackDispatcher.dispatchPay(UCGameSDKStatusCode.FAIL, null);
				                GlobalState.mainHandler.post(new Runnable() {
				                    @Override
				                    public void run() {
				                        Toast.makeText(context, failText, Toast.LENGTH_SHORT).show();
				                    }
				                });
	                        }
	                    }
	                });
	                
	                //15分钟内不重复下载认证程序
	                boolean bRepeatSubmit = false;
	                // The thread is built before this check and only started when allowed. For
	                // example, a stamp 10 minutes old gives 600000 ms, which is not above 900000,
	                // so nothing starts and the -8 repeat message is returned. A stamp of -1 or 0
	                // starts the thread at once.
	                long lastCmccAuthDownloadTime = SdkPreferences.getCmccAuthTime(context);
	                if (lastCmccAuthDownloadTime > 0) {
	                	//如果大于15分钟再拉一次
	                	if (System.currentTimeMillis() - lastCmccAuthDownloadTime > 15 * 60 * 1000) 
	                	{
	                		 thread.start();
	                	} else {
	                        bRepeatSubmit = true;
	                    }
	                } else {
	                	thread.start();
	                }
	                if (bRepeatSubmit)
	                {
	                	payResult = SdkResponse.failure(-8, "充值提交失败。上次充值正在处理中,请不要重复提交。建议您15分钟后再次尝试。");
	                }
	                else
	                {
	                	// This -7 pending response is returned right after the thread starts. The
	                	// real outcome arrives later through dispatchPay and a Toast.
	                	payResult = SdkResponse.pending(-7, "充值过程可能需要1-2分钟,请您稍候。您可以返回游戏,但暂时不要退出游戏,避免充值失败。\n如充值成功,您将收到短信扣费通知。请以短信扣费结果为准。");
	                }
	            }
	            else if (queryResult == -1)
	            {
	                // The device's phone number replaces the stored one only when it is non-empty,
	                // and the updated auth data is saved before the pay config is loaded.
	                GameConfig kul = cmccPayUtil.getKul();
	                String phoneString = DeviceInfo.getPhoneNumber(context);
	                if (phoneString != null && phoneString.length() > 0)
	                {
	                    kul.setMobileNum(phoneString);
	                }
	                //两项超时均设为30秒
	                kul.setConnectTimeout(30);
	                kul.setReadTimeout(30);
	                //保存KUL信息
	                cmccPayUtil.saveKul();
	                //接着往下执行充值方法
	                if (cmccPayUtil.loadPayConfig() == -1)
                    {
	                	//已成功加载了配置,开始执行充值
		                payResult = cmccPayUtil.pay(amount,paymentInfo);
                    }
                    else
                    {
                        payResult = SdkResponse.failure(-8, "充值失败,请稍候再次尝试");
                        String errMsg = "提示信息：充值失败,请稍候再次尝试。\r\n";
                        errMsg += "失败步骤：通过查询接口成功获取KUL信息后,登录步骤。\r\n";
                        Logger.error(TAG, "pay thread", "cmcc auth error", errMsg);
                    }
	            }
	        }
	        return payResult;
	    }

}
