/*
 * Exposes payment actions to the web bridge. execute maps an action name to a handler, and each
 * handler reads or updates shared payment state in GlobalState and wraps its outcome through
 * ServiceResultConverter. getPaymentInfo serializes the current PaymentInfo. payNotifyCp turns the
 * page's order parameters into an OrderInfo for WapPayManager. cmccPay runs a CmccPayController
 * with the shared context and payment info, and exitSdk closes the hosting activity. isSynch
 * reports every action except the one named by METHOD_CMCC_PAY as synchronous.
 */
package cn.uc.gamesdk.service;

import cn.uc.bridge.service.BridgeService;
import cn.uc.bridge.service.ServiceResult;
import cn.uc.gamesdk.api.SdkResponse;
import cn.uc.gamesdk.common.GlobalState;
import cn.uc.gamesdk.init.CmccPayController;
import cn.uc.gamesdk.init.WapPayManager;
import cn.uc.gamesdk.log.Logger;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口用的服务类
 */
public class PayService extends BridgeService {
	public final static String CLASS_NAME = "PayService";
	public final static String METHOD_GET_PAYMENT_INFO = "getPaymentInfo";
	public final static String METHOD_PAY_NOTIFY_CP = "payNotifyCp";
	public final static String METHOD_CMCC_PAY = "";
	public final static String METHOD_EXIT_SDK = "exitSdk";

	@Override
	/**
	 * 外部调用
	 */
	public ServiceResult execute(String action, JSONObject paramObj,
			String callbackId) {
		// Actions are checked in this order, and an action that matches none of the constants
		// returns null instead of a ServiceResult.
		if (METHOD_GET_PAYMENT_INFO.equals(action)) {
			return getPaymentInfo();
		} else if (METHOD_PAY_NOTIFY_CP.equals(action)) {
			return payNotifyCp(paramObj);

		} else if (METHOD_CMCC_PAY.equals(action)) {
			return cmccPay(paramObj);
		} else if (METHOD_EXIT_SDK.equals(action)) {
			return exitSdk();
		}
		return null;
	}

	@Override
	public boolean isSynch(String action) {
		// cmccPay returns its response through toAsyncSuccessResult, so its action alone is
		// reported as asynchronous here.
		return ! METHOD_CMCC_PAY.equals(action);
	}

	public ServiceResult getPaymentInfo() {
		PaymentInfo paymentInfo = GlobalState.paymentInfo;
		// When no payment info has been stored, a fresh PaymentInfo is serialized instead, so the
		// caller still receives every key, filled with that object's defaults.
		if (paymentInfo == null) {
			paymentInfo = new PaymentInfo();
		}
		JSONObject retObj = new JSONObject();
		try {
			retObj.put("roleId", paymentInfo.getRoleId());
			retObj.put("roleName", paymentInfo.getRoleName());
			retObj.put("grade", paymentInfo.getGrade());
			retObj.put("callbackInfo", paymentInfo.getCustomInfo());
			retObj.put("callbackUrl", "");
			retObj.put("allowContinuousPay", paymentInfo.isAllowContinuousPay());

			retObj.put("amount", paymentInfo.getAmount());
		} catch (JSONException ex) {
			Logger.error(CLASS_NAME, "getPaymentInfo", "json exception", "",
					ex);
			// Any JSON failure returns an error result whose msg names this method, rather than a
			// partly filled object.
			return ServiceResultConverter.toErrorResult(METHOD_GET_PAYMENT_INFO,
					ex);
		}
		return ServiceResultConverter.toSyncSuccessResult(retObj);
	}

	public ServiceResult payNotifyCp(JSONObject paramObj) {
		OrderInfo orderInfo = new OrderInfo();
		orderInfo.setOrderId(paramObj.optString("orderId"));
		// Missing keys fall back to org.json defaults: optDouble gives NaN, which stays NaN as a
		// float, optInt gives 0 and optString gives an empty string.
		orderInfo.setOrderAmount((float) paramObj
				.optDouble("orderAmount"));
		orderInfo.setPayWay(paramObj.optInt("payWay"));
		orderInfo.setPayWayName(paramObj.optString("payWayName"));
		int code = paramObj.optInt("code");
		WapPayManager.handleCreateResult(orderInfo, code);
		// Success is reported whatever WapPayManager does with the order and code.
		return ServiceResultConverter.toSyncSuccessResult(null);
	}

	public ServiceResult cmccPay(JSONObject paramObj) {
		// A missing payAmount becomes 0.
		int payAmount = paramObj.optInt("payAmount");

		// 获取支付信息
		PaymentInfo paymentInfo = GlobalState.paymentInfo;
		CmccPayController payController = new CmccPayController(
				GlobalState.context, payAmount, paymentInfo,
				GlobalState.gameName);
		SdkResponse response = payController.pay();
		// The controller's response JSON is returned as-is, without the data/success/msg envelope
		// used by synchronous results.
		return ServiceResultConverter.toAsyncSuccessResult(response.toJsonObject());
	}

	private ServiceResult exitSdk() {
		// Ends the hosting bridge activity through the inherited ctx, and then reports success
		// with no data.
		ctx.endActivity();
		return ServiceResultConverter.toSyncSuccessResult(null);
	}
}
