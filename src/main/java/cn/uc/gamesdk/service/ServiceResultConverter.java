/*
 * Builds the ServiceResult values that the bridge services return. Synchronous and error results
 * share one envelope: a JSON object with data, success and msg keys. An asynchronous success
 * passes the caller's JSON through unchanged. Every result carries ResultCode.OK, so callers tell
 * failure apart only by the success flag.
 */
package cn.uc.gamesdk.service;

import cn.uc.bridge.service.ServiceResult;
import cn.uc.gamesdk.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceResultConverter {
	public static final String CLASS_NAME = "ServiceResultConverter";
	private static final String DATA_KEY = "data";
	private static final String SUCCESS_KEY = "success";
	private static final String MSG_KEY = "msg";

	private static ServiceResult toServiceResult(boolean success, Object data,
			String msg) {
		JSONObject jsonObj = new JSONObject();
		try {
			// With org.json, putting a null value removes the key, so error results, which pass
			// null data, have no "data" key at all.
			jsonObj.put(DATA_KEY, data);
			jsonObj.put(SUCCESS_KEY, success);
			jsonObj.put(MSG_KEY, msg);
		} catch (JSONException e) {
			// A put failure is only logged, and the partly filled object is still returned.
			Logger.error(CLASS_NAME,
					"toServiceResult", "SDK INNER API call error", "");
		}
		// Errors also use ResultCode.OK, so the envelope's success flag is the only failure
		// signal.
		return new ServiceResult(ServiceResult.ResultCode.OK, jsonObj);
	}

	public static ServiceResult toSyncSuccessResult(Object data) {
		return toServiceResult(true, data, "");
	}

	public static ServiceResult toAsyncSuccessResult(JSONObject data) {
		return new ServiceResult(ServiceResult.ResultCode.OK, data);
	}

	public static ServiceResult toErrorResult(String msg) {
		return toServiceResult(false, null, msg);
	}

	public static ServiceResult toErrorResult(String methodName, Exception e) {
		// For example, methodName "getPaymentInfo" and exception message "x" give
		// "Method=getPaymentInfo,Error=x".
		String msg = "Method=" + methodName + ",Error=" + e.getMessage();
		return toErrorResult(msg);
	}

	public static String toErrorResultStr(String methodName, Exception e) {
		String msg = "Method=" + methodName + ",Error=" + e.getMessage();
		// Returns the string form of the ServiceResult object, not only its JSON envelope.
		return toErrorResult(msg).toString();
	}

	public static ServiceResult toActionNotFoundResult(String serviceName,
			String action) {
		// For example, service "PayService" and action "foo" give "Service=PayService,Action=foo
		// not found".
		String msg = "Service=" + serviceName + ",Action=" + action
				+ " not found";
		return toErrorResult(msg);
	}

}
