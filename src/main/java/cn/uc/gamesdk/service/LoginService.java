/*
 * Serves the login page's bridge calls: execute routes an action name to a handler that calls
 * UcidLoginManager, the history DAOs or GlobalState and wraps the outcome with
 * ServiceResultConverter. login, register and changePassword wrap their SdkResponse with
 * toAsyncSuccessResult, while history, config, logout and notify handlers reply with sync results.
 * loginNotifyCp and logout change GlobalState.loggedIn, and loginNotifyCp also dispatches the
 * login callback. The static historyLoaded flag is shared by every instance so that
 * getLoginHistory syncs the ucid history from UcidLoginManager only until one sync succeeds.
 */
package cn.uc.gamesdk.service;

import cn.uc.bridge.service.BridgeService;
import cn.uc.bridge.service.ServiceResult;
import cn.uc.gamesdk.UCGameSDKStatusCode;
import cn.uc.gamesdk.init.UcidLoginManager;
import cn.uc.gamesdk.account.model.LoginInfo;
import cn.uc.gamesdk.account.model.UserProfile;
import cn.uc.gamesdk.api.SdkResponse;
import cn.uc.gamesdk.common.CallbackDispatcher;
import cn.uc.gamesdk.common.GlobalState;
import cn.uc.gamesdk.data.AccountRecord;
import cn.uc.gamesdk.data.LoginRecord;
import cn.uc.gamesdk.log.Logger;
import cn.uc.gamesdk.pack.SdkPreferences;
import cn.uc.gamesdk.storage.StorageFactory;
import cn.uc.gamesdk.storage.dao.GameUserHistoryDao;
import cn.uc.gamesdk.storage.dao.UcidHistoryDao;
import cn.uc.gamesdk.storage.account.UserDao;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginService extends BridgeService {
	public static final String CLASS_NAME = "LoginService";

	public static final String METHOD_DELETE_LOGIN_HISTORY = "deleteLoginHistory";
	public static final String METHOD_GET_LOGIN_HISTORY = "getLoginHistory";
	public static final String METHOD_GET_LOGIN_CONFIG = "getLoginConfig";
	public static final String METHOD_LOGIN = "login";
	public static final String METHOD_LOGOUT = "logout";
	public static final String METHOD_EXIT_SDK = "exitSdk";
	public static final String METHOD_REGISTER = "register";
	public static final String METHOD_DO_LOGIN_FOR_REGISTER = "doLoginForRegister";
	public static final String METHOD_CHANGE_PASSWORD = "changePassword";
	public static final String METHOD_LOGIN_NOTIFY_CP = "loginNotifyCp";

	/**
	 * Stays false until UcidLoginManager.syncUcidHistory reports success; while false, each
	 * request that finds an empty ucid history tries the sync again.
	 */
	private static boolean historyLoaded = false;

	@Override
	public ServiceResult execute(String action, JSONObject paramObj,
			String callbackId) {
		// The ifs have no else, but the action constants are distinct, so at most one handler
		// runs; an unknown action leaves result null, which is logged and returned as is.
		ServiceResult result = null;

		if (METHOD_GET_LOGIN_CONFIG.equals(action)) {
			result = this.getLoginConfig();
		}

		if (METHOD_GET_LOGIN_HISTORY.equals(action)) {
			result = this.getLoginHistory(paramObj);
		}

		if (METHOD_DELETE_LOGIN_HISTORY.equals(action)) {
			result = this.deleteLoginHistory(paramObj);
		}

		if (METHOD_LOGIN.equals(action)) {
			result = this.login(paramObj);
		}

		if (METHOD_REGISTER.equals(action)) {
			result = this.register(paramObj);
		}

		if (METHOD_DO_LOGIN_FOR_REGISTER.equals(action)) {
			result = this.doLoginForRegister(paramObj);
		}

		if (METHOD_EXIT_SDK.equals(action)) {
			result = this.exitSdk();
		}

		if (METHOD_LOGIN_NOTIFY_CP.equals(action)) {
			result = this.loginNotifyCp(paramObj);
		}
                
                if (METHOD_LOGOUT.equals(action)) {
			result = this.logout(paramObj);
		}
                
                if (METHOD_CHANGE_PASSWORD.equals(action)) {
			result = this.changePassword(paramObj);
		}

		Logger.debug(CLASS_NAME, action, result != null ? result.getMessage()
				: "action not result or action not found");

		return result;
	}

	@Override
	public boolean isSynch(String action) {
		// Returns false for login, register, changePassword and getLoginHistory, and for any
		// unknown action.
		return METHOD_DELETE_LOGIN_HISTORY.equals(action)
				|| METHOD_GET_LOGIN_CONFIG.equals(action)
				|| METHOD_EXIT_SDK.equals(action)
				|| METHOD_DO_LOGIN_FOR_REGISTER.equals(action)
				|| METHOD_LOGIN_NOTIFY_CP.equals(action)
                                || METHOD_LOGOUT.equals(action);
	}
        
        /**
         * Absent password fields arrive as "" via optString and are passed on unchanged.
         */
        private ServiceResult changePassword(JSONObject paramObj) {
		// 原密码
		String oldPassword = paramObj.optString("oldPassword");
		// 新密码
		String password = paramObj.optString("password");

		SdkResponse response = UcidLoginManager.changePassword(
				ctx.getContext(), oldPassword, password);

		return ServiceResultConverter.toAsyncSuccessResult(response.toJsonObject());
        }
        
        private ServiceResult logout(JSONObject paramObj) {
            
                // Only the in-memory session is cleared; stored history is untouched and no
                // callback is dispatched.
                GlobalState.sid = "";
                GlobalState.loggedIn = false;
        
		return ServiceResultConverter.toSyncSuccessResult(null);
        }

	private ServiceResult loginNotifyCp(final JSONObject paramObj) {
		// 错误码
		final int code = paramObj.optInt("code");
		// 错误信息
		final String msg = paramObj.optString("msg");
		if (code == 1) {
			// loggedIn is set before dispatching so the callback already sees the new state.
			GlobalState.loggedIn = true;
			CallbackDispatcher.dispatchLogin(UCGameSDKStatusCode.SUCCESS,
					msg);
		} else {
			GlobalState.loggedIn = false;
			CallbackDispatcher.dispatchLogin(UCGameSDKStatusCode.LOGIN_FAIL,
					msg);
		}

		return ServiceResultConverter.toSyncSuccessResult(null);
	}

	private ServiceResult exitSdk() {
		ctx.endActivity();
		return ServiceResultConverter.toSyncSuccessResult(null);
	}

	private ServiceResult doLoginForRegister(JSONObject paramObj) {
		// paramObj is ignored; the registration data comes from UcidLoginManager's own state.
		UcidLoginManager.saveRegisteredUcid(ctx.getContext());

		return ServiceResultConverter.toSyncSuccessResult(null);
	}

	private ServiceResult register(JSONObject paramObj) {
		// 昵称
		String nickName = paramObj.optString("nickName");
		// 密码
		String password = paramObj.optString("password");
		// 电子邮件
		String email = paramObj.optString("email");
		// 姓名
		String name = paramObj.optString("name");
		// 手机号
		String mobile = paramObj.optString("mobile");

		UserProfile data = new UserProfile();
		data.setNickName(nickName);
		data.setEmail(email);
		data.setMobile(mobile);
		data.setName(name);
		data.setPassword(password);

		SdkResponse response = UcidLoginManager.register(ctx.getContext(), data);

		return ServiceResultConverter.toAsyncSuccessResult(response.toJsonObject());
	}

	private ServiceResult login(JSONObject paramObj) {
		String account = null;
		String password = null;
		int accountType = -1;
		boolean rememberPassword = false;
		boolean isAutoLogin = false;

		ServiceResult result = null;
		try {
			account = paramObj.optString("account");
			password = paramObj.optString("password");
			accountType = paramObj.optInt("accountType");
			// getBoolean is the only call here that throws, so an absent or non-boolean
			// rememberPassword skips the login and returns an error; the other fields fall back to
			// "", 0 and false.
			rememberPassword = paramObj.getBoolean("rememberPassword");
			isAutoLogin = paramObj.optBoolean("isAutoLogin", false);

			LoginInfo loginVo = new LoginInfo();
			loginVo.setAccount(account);

			loginVo.setAccountType(accountType);

			loginVo.setPassword(password);

			loginVo.setRememberPwd(rememberPassword);

			loginVo.setAutoLogin(isAutoLogin);

			SdkResponse response = UcidLoginManager.login(ctx.getContext(),
					loginVo);
			result = ServiceResultConverter.toAsyncSuccessResult(response
					.toJsonObject());

		} catch (JSONException e) {
			Logger.error(CLASS_NAME, "login", "json exception", "");
			result = ServiceResultConverter.toErrorResult("login", e);
		}

		return result;
	}

	private ServiceResult deleteLoginHistory(JSONObject paramObj) {
		ServiceResult result = null;

		// 0 通用id登陆 1 游戏账户
		int accountType = paramObj.optInt("accountType");
		String account = paramObj.optString("account");
		switch (accountType) {
		case 0:
			// 删除历史
			UcidHistoryDao ucidHisDao = StorageFactory
					.getUcidHistoryDao(ctx.getContext());
			LoginRecord toDeleteUcidHistory = new LoginRecord();
			toDeleteUcidHistory.setAccount(account);
			ucidHisDao.deleteHistory(toDeleteUcidHistory);

			// Type 0 also removes the account from UserDao, so it is cleared from both stores.
			UserDao oldDao = new UserDao(ctx.getContext());
			oldDao.removeUser(account);

			result = ServiceResultConverter.toSyncSuccessResult(null);
			break;
		case 1:
			// 删除历史
			GameUserHistoryDao gameUserHisDao = StorageFactory
					.getGameUserHistoryDao(ctx.getContext());
			AccountRecord toDeleteGameUserHistory = new AccountRecord();
			toDeleteGameUserHistory.setAccount(account);
			gameUserHisDao.deleteHistory(toDeleteGameUserHistory);

			result = ServiceResultConverter.toSyncSuccessResult(null);
			break;
		default:
			// Any accountType other than 0 or 1 gets an error result and nothing is deleted.
			result = ServiceResultConverter.toErrorResult("");
		}

		return result;
	}

	private ServiceResult getLoginHistory(JSONObject paramObj) {
		ServiceResult result = null;

		// 0 通用id登陆 1 游戏（合作伙伴）账户
		int accountType = paramObj.optInt("accountType", 0);
		JSONArray jsonArr = new JSONArray();
		switch (accountType) {
		case 0:
			UcidHistoryDao ucidHisDao = StorageFactory
					.getUcidHistoryDao(ctx.getContext());
			ArrayList<LoginRecord> ucidHisList = ucidHisDao.getAllHistory();
			// An empty list triggers a one-off sync and a re-read; if the sync fails,
			// historyLoaded stays false and the next request retries.
			if (ucidHisList.size() == 0 && !historyLoaded) {
				historyLoaded = UcidLoginManager.syncUcidHistory(ctx
						.getContext());
				ucidHisList = ucidHisDao.getAllHistory();
			}
			for (int i = 0, len = ucidHisList.size(); i < len; i++) {
				LoginRecord ucidHis = ucidHisList.get(i);
				jsonArr.put(ucidHis.toJson());
			}
			result = ServiceResultConverter.toSyncSuccessResult(jsonArr);
			break;
		case 1:
			GameUserHistoryDao gameUserHisDao = StorageFactory
					.getGameUserHistoryDao(ctx.getContext());
			ArrayList<AccountRecord> gameUserHisList = gameUserHisDao
					.getAllHistory();
			// Game account history is returned as stored, with no sync step.
			for (int i = 0, len = gameUserHisList.size(); i < len; i++) {
				AccountRecord gameHistory = gameUserHisList.get(i);
				jsonArr.put(gameHistory.toJson());
			}
			result = ServiceResultConverter.toSyncSuccessResult(jsonArr);
			break;
		default:
			result = ServiceResultConverter.toErrorResult("");
		}

		return result;
	}

	private ServiceResult getLoginConfig() {
		JSONObject retObj = new JSONObject();
		try {
			// 上次login accountType 0 通用id登陆 1 游戏账户
			retObj.put("lastAccountType",
					SdkPreferences.getUserAccountType(ctx.getContext()));
			// 是否允许游戏帐号登陆 true 允许游戏帐号登陆 false 禁用游戏帐号登陆
			retObj.put("allowGameLogin",
					CallbackDispatcher.getGameUserLogin() != null);
			retObj.put("gameAccountTitle", GlobalState.gameAccountTitle);
		} catch (JSONException e) {
			Logger.error(CLASS_NAME, "getLoginConfig", "json exception", "",
					e);
			return ServiceResultConverter.toErrorResult("getLoginConfig",
					e);
		}

		return ServiceResultConverter.toSyncSuccessResult(retObj);
	}
}
