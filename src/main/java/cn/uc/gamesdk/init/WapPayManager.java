/*
 * Creates a WAP payment order on the server and reports the outcome to the game through
 * CallbackDispatcher.dispatchPay. createWapOrder builds the request from the current sid and
 * stored payment info, posts it, and wraps a successful reply into an OrderInfo.
 * handleCreateResult then maps the response code to an SDK status and dispatches it, so the
 * callback fires once for each attempt, success or not.
 */
package cn.uc.gamesdk.init;

import cn.uc.gamesdk.UCGameSDKStatusCode;
import cn.uc.gamesdk.api.SdkHttpWorker;
import cn.uc.gamesdk.api.SdkResponse;
import cn.uc.gamesdk.api.request.ChargeRoundedRequest;
import cn.uc.gamesdk.common.CallbackDispatcher;
import cn.uc.gamesdk.common.GlobalState;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import org.json.JSONObject;

public class WapPayManager {

	public static final String	wapPayWay		= "";	// wap方式对应的支付方式名称
	public static final int	wapPayWayId = 0;

	/* 创建wap订单，成功时记录订单ID，并回调创建结果 */
	public static SdkResponse createWapOrder(float payAmount) {
		int pmtId = wapPayWayId;
		ChargeRoundedRequest data = new ChargeRoundedRequest();
		data.setPayAmount(payAmount);
		data.setPayWay(pmtId);
		data.setSid(GlobalState.sid);
		/* 未设置支付信息时，使用默认的支付信息 */
		PaymentInfo info = GlobalState.paymentInfo;
		// Without stored payment info, a new PaymentInfo supplies the default role and grade
		// values.
		if (info == null) {
			info = new PaymentInfo();
		}
		data.setGrade(info.getGrade());
		data.setRoleId(info.getRoleId());
		data.setRoleName(info.getRoleName());
		data.setCallbackInfo(info.getCustomInfo());
		/* 提交创建订单请求并解析接口返回数据 */
		SdkResponse response = SdkHttpWorker.post(GlobalState.context,"pay.page.wap.create", data);
		int resultCode = response.getCode();
		OrderInfo payInfo = null;
		// On failure payInfo stays null, and the callback receives no order.
		if (response.isSuccess()) {
			payInfo = new OrderInfo();
			payInfo.setOrderAmount(payAmount);
			JSONObject jbResult = (JSONObject) response.getData();
			payInfo.setOrderId((jbResult.optString("orderId")));
			payInfo.setPayWay(pmtId);
			payInfo.setPayWayName(wapPayWay);
		}
		handleCreateResult(payInfo, resultCode);
		return response;
	}
	
	/* 处理创建订单的返回结果 */
	public static void handleCreateResult(OrderInfo orderInfo, int code) {
		int result = UCGameSDKStatusCode.FAIL;
		// CODE_OK becomes SUCCESS and copies the pay way id and name into the pay type fields, so
		// it needs a non-null order. The other two listed codes map to NO_INIT and NO_LOGIN, and
		// any other code leaves FAIL.
		switch (code) {
		case SdkResponse.CODE_OK:
			result = UCGameSDKStatusCode.SUCCESS;
			orderInfo.setPayType(orderInfo.getPayWay());
			orderInfo.setPayTypeName(orderInfo.getPayWayName());
			break;
		case SdkResponse.CODE_NOT_INITIALIZED:
			result = UCGameSDKStatusCode.NO_INIT;
			break;
		case SdkResponse.CODE_LOGIN_REQUIRED:
			result = UCGameSDKStatusCode.NO_LOGIN;
			break;
		default:
			break;
		}
		CallbackDispatcher.dispatchPay(result, orderInfo);
	}
}
