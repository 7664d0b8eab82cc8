/*
 * Handles UCID and game-account login, registration, password change and session refresh against
 * the SDK's HTTP API, and keeps the results in GlobalState and in local history stores. login
 * picks one of two paths by account type: a UCID login posted straight to the server, or a
 * game-account login that first asks the game's own handler and then has the server verify the sid
 * it returns. On success, each path records the account locally, starts a session timer and
 * reports through CallbackDispatcher. register only stores the server's reply in static pending
 * fields, so saveRegisteredUcid must be called after a successful register to apply them. The
 * session timer posts a refresh shortly before expiry, and each successful refresh restarts the
 * timer.
 */
package cn.uc.gamesdk.init;

import android.content.Context;

import cn.uc.gamesdk.GameUserLoginResult;
import cn.uc.gamesdk.UCGameSDKStatusCode;
import cn.uc.gamesdk.account.model.LoginInfo;
import cn.uc.gamesdk.account.model.UserProfile;
import cn.uc.gamesdk.api.SdkHttpWorker;
import cn.uc.gamesdk.api.SdkListener;
import cn.uc.gamesdk.api.SdkResponse;
import cn.uc.gamesdk.api.request.ChangePasswordRequest;
import cn.uc.gamesdk.api.request.LoginRequest;
import cn.uc.gamesdk.api.request.NullRequest;
import cn.uc.gamesdk.api.request.RefreshLoginRequest;
import cn.uc.gamesdk.api.request.RegisterRequest;
import cn.uc.gamesdk.api.request.UcidVerifyRequest;
import cn.uc.gamesdk.common.CallbackDispatcher;
import cn.uc.gamesdk.common.GlobalState;
import cn.uc.gamesdk.storage.account.UserDao;
import cn.uc.gamesdk.storage.dao.GameUserHistoryDao;
import cn.uc.gamesdk.storage.dao.UcidHistoryDao;
import cn.uc.gamesdk.data.AccountRecord;
import cn.uc.gamesdk.data.LoginRecord;
import cn.uc.gamesdk.data.UserSession;
import cn.uc.gamesdk.log.Logger;
import cn.uc.gamesdk.pack.SdkPreferences;
import cn.uc.gamesdk.storage.StorageFactory;
import cn.uc.gamesdk.util.JsonUtil;
import cn.uc.gamesdk.util.StringUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UcidLoginManager {

	/**
	 * JSON key that every reply read in this file uses for the session id.
	 */
	public static final String	sidKey			= "";

	/**
	 * This and the pending fields below hold the last successful register reply until
	 * saveRegisteredUcid reads them. They are never cleared, so calling it again reapplies the
	 * same values.
	 */
	private static String		pendingGameName	= null;

	private static String		pendingSid		= null;

	private static int			pendingUcid		= 0;

	private static int			pendingTimeout	= 0;

	private static int			pendingIsAlpha	= 0;

	private static String		pendingPassword = null;

	/* 通用登录方法，如果是游戏老账户登录，则调用游戏回调 */
	public static SdkResponse login(Context ctx, LoginInfo loginVo) {
		SdkResponse loginResponse = null;
		Logger.debug("", "login", "");
		// Type 0 is a UCID account and type 1 is a game's own account. Any other value leaves the
		// response null, so callers must handle null.
		if (loginVo.getAccountType() == 0) {
			loginResponse = ucidLogin(ctx, loginVo);
		} else if (loginVo.getAccountType() == 1) {
			loginResponse = gameLogin(ctx, loginVo);
		} else {
			Logger.debug("", "login", "");
		}
		return loginResponse;
	}

	/* ucid帐号登录 */
	private static SdkResponse ucidLogin(Context ctx, LoginInfo loginVo) {
		LoginRequest loginData = new LoginRequest();
		loginData.setName(loginVo.getAccount());
		loginData.setPassword(loginVo.getPassword());
		SdkResponse response = SdkHttpWorker.post(ctx,"ucid.user.login", loginData);
		// History is read before any write, so containsLoginRecord and the wrong-password branch
		// compare against the stored state as it was before this login.
		UcidHistoryDao ucidHistoryDao = StorageFactory.getUcidHistoryDao(ctx);
		ArrayList<LoginRecord> histories = ucidHistoryDao.queryAll();
		if (response.isSuccess()) {
			JSONObject jsonObj = (JSONObject) response.getData();
			try {
				// getInt and getString throw when ucid, gameName, the sid, timeout or isAlpha is
				// missing, which skips every later step, including the history writes and the
				// callback. nickName uses optString, so it may be absent.
				GlobalState.ucid = jsonObj
						.getInt("ucid");
				GlobalState.gameName = jsonObj
						.getString("gameName");
				GlobalState.nickName = jsonObj
						.optString("nickName");
				String sid = jsonObj.getString(sidKey);
				int timeout = jsonObj.getInt("timeout");
				// The timer starts before isAlpha is checked, so the session is kept alive even
				// when no login callback is fired.
				startSessionTimer(ctx, sid, timeout);
				int isAlpha = jsonObj.getInt("isAlpha");
				/* 构造本次登录的历史记录 */
				LoginRecord ucidHistory = new LoginRecord();
				String account = loginVo.getAccount();
				ucidHistory.setAccount(account);
				if (loginVo.isRememberPwd()) {
					ucidHistory.setPassword(loginVo.getPassword());
				} else {
					ucidHistory.setPassword("");
				}
				ucidHistory.setLastLoginTime(System.currentTimeMillis());
				// The random-password state in memory comes from the stored entry before this
				// login overwrites it below.
				LoginRecord curUcidHistory = findUcidHistory(account, ctx);
				if (curUcidHistory != null) {
					GlobalState.isRandomPassword = curUcidHistory.isRandomPassword();
					GlobalState.randomPassword = curUcidHistory.getPassword();
				} else {
					GlobalState.isRandomPassword = false;
					GlobalState.randomPassword = "";
				}
				// The random flag stays true only if a stored record for this account, matched
				// case-insensitively, has the same password and is already flagged random. For
				// example, stored ("Abc", "x1", random) followed by a remembered login as "abc"
				// with "x1" keeps the flag true, while not remembering the password stores "" and
				// clears it.
				ucidHistory.setRandomPassword(containsLoginRecord(ucidHistory.getAccount(), ucidHistory.getPassword(), histories));
				/* 写入本地数据库 */
				saveUcidHistory(ucidHistory, ctx);
				// Writes the separate 1.x user table. Its result is ignored.
				saveUcidRecord(loginVo, ctx);
				/* isAlpha为0时，设置loggedIn的值并通知外部登录成功 */
				if (isAlpha == 0) {
					GlobalState.loggedIn = true;
					CallbackDispatcher.dispatchLogin(UCGameSDKStatusCode.SUCCESS,
							response.getMessage());
				}
			} catch (JSONException e) {
				Logger.error("", "ucLogin", "SDK INNER API call error", "解析响应json数据出错");
			}
		}else if(response.getCode()==SdkResponse.CODE_WRONG_PASSWORD){
			// Uses the list queried before the post. The matching record is rewritten with its
			// random flag cleared.
			LoginRecord ucidLoginHistory = findHistoryByAccount(loginVo.getAccount(), histories);
			if(ucidLoginHistory!=null){
				ucidLoginHistory.setRandomPassword(false);
				saveUcidHistory(ucidLoginHistory,ctx);
			}
		}
		Logger.debug("", "ucLogin", "执行ucid登录，用户名："+loginVo.getAccount()+""+response.getCode()+""+response.getCode());
		// The response is returned in every case, including a JSON parse failure after a
		// successful post.
		return response;
	}

	/* ucid登录成功后，记录老账户下的ucid登录历史记录 */
	private static boolean saveUcidRecord(LoginInfo loginVo, Context ctx) {
		Logger.debug("", "saveUcidRecord", "更新1.x的ucid登录历史");
		UserSession oldUcidHistory = new UserSession();
		oldUcidHistory.setUsername(loginVo.getAccount());
		// The full password is stored whatever the remember flag says. That flag only sets
		// autoLogin to 1 or 0.
		oldUcidHistory.setPassword(loginVo.getPassword());
		oldUcidHistory.setLastLogin(System.currentTimeMillis());
		if (loginVo.isRememberPwd()) {
			oldUcidHistory.setAutoLogin(1);
		} else {
			oldUcidHistory.setAutoLogin(0);
		}
		UserDao ucidHisDao = StorageFactory.getUserDao(ctx);
		// Inserts when no username matches case-insensitively, otherwise updates.
		if (!containsOldAccount(loginVo.getAccount(),ucidHisDao.queryAllUsers())) {
			return ucidHisDao.saveUser(oldUcidHistory);
		} else {
			return ucidHisDao.updateUser(oldUcidHistory);
		}
	}
	
	/* 判断登录历史记录是否存在本地，账号密码和随机密码标识相同的记录*/
	private static boolean containsLoginRecord(String account,String password, ArrayList<LoginRecord> histories) {
		for (int i = 0; i < histories.size(); i++) {
			// The account is compared case-insensitively and the password exactly, and the record
			// must already be flagged random.
			if (account.equalsIgnoreCase(histories.get(i).getAccount())&&histories.get(i).getPassword().equals(password)&&histories.get(i).isRandomPassword()) {
				return true;
			}
		}
		return false;
	}

	/* 根据账号查找本地的UCID登录历史记录 */
	private static LoginRecord findUcidHistory(String account, Context ctx) {
		LoginRecord item = null;
		UcidHistoryDao ucidHistoryDao = StorageFactory.getUcidHistoryDao(ctx);
		ArrayList<LoginRecord> histories = ucidHistoryDao.queryAll();
		int len = histories.size();
		// Returns the first case-insensitive match, or null when none exists.
		for (int i = 0; i < len; i++) {
			if (account.equalsIgnoreCase(histories.get(i).getAccount())) {
				item = histories.get(i);
				break;
			}

		}
		return item;
	}

	/* 写入本地数据库，UCID账号登录历史记录 */
	private static boolean saveUcidHistory(LoginRecord history, Context ctx) {
		boolean saved = false;
		// Every save through here also sets the stored account type to 0, including saves from
		// changePassword, saveRegisteredUcid and syncUcidHistory.
		SdkPreferences.setUserAccountType(ctx,
				0);
		Logger.debug("", "saveUcidRecord", "");
		UcidHistoryDao ucidHistoryDao = StorageFactory.getUcidHistoryDao(ctx);
		ArrayList<LoginRecord> ucidLoginHistories = ucidHistoryDao.queryAll();
		// Inserts when no account matches case-insensitively. Otherwise it updates, and counts the
		// save only if at least one row changed.
		if (!containsAccount(history.getAccount(), ucidLoginHistories)) {
			saved = ucidHistoryDao.save(history);
		} else {
			int i = ucidHistoryDao.update(history);
			if (i > 0) {
				saved = true;
			}

		}
		return saved;
	}

	/* 判断是否已经记录过该ucid登录历史记录 */
	private static boolean containsAccount(String account,
			ArrayList<LoginRecord> ucidLoginHistories) {
		for (int i = 0; i < ucidLoginHistories.size(); i++) {
			if (account.equalsIgnoreCase(ucidLoginHistories.get(i).getAccount())) {
				return true;
			}
		}
		return false;
	}

	/* 按账号查找登录历史记录 */
	private static LoginRecord findHistoryByAccount(String account,
			ArrayList<LoginRecord> ucidLoginHistories) {
		for (int i = 0; i < ucidLoginHistories.size(); i++) {
			if (account.equalsIgnoreCase(ucidLoginHistories.get(i).getAccount())) {
				return ucidLoginHistories.get(i);
			}
		}
		return null;
	}

	/* 判断是否已经记录过该1.x老账户历史记录 */
	private static boolean containsOldAccount(String account, ArrayList<UserSession> ucidLoginHistories) {
		for (int i = 0; i < ucidLoginHistories.size(); i++) {
			if (account.equalsIgnoreCase(ucidLoginHistories.get(i).getUsername())) {
				return true;
			}
		}
		return false;
	}

	/* 游戏老账户登录 */
	private static SdkResponse gameLogin(Context ctx, LoginInfo loginVo) {
		SdkResponse response;
		// The game must have registered a game-user login handler. Without one, the result is a
		// failure with code -5.
		if (CallbackDispatcher.getGameUserLogin() != null) {
			GameUserLoginResult result = CallbackDispatcher.getGameUserLogin().process(loginVo.getAccount(), loginVo.getPassword());
			Logger.debug("", "gameLogin", "使用游戏老账号进行登录，游戏老账号登录结果是："+(result != null ? result.getLoginResult() : null));
			if (result != null) {
				String sid = result.getSid();
				switch (result.getLoginResult()) {
				case UCGameSDKStatusCode.SUCCESS:
					// A SUCCESS result with an empty sid, a failed verify or a parse error leaves
					// the switch through break and ends in the empty response built below.
					if (sid != null && sid.length() > 0) {
						UcidVerifyRequest data = new UcidVerifyRequest();
						data.setSid(sid);
						// The game's sid is exchanged for a UCID session. The server's reply
						// replaces sid before the timer starts.
						response = SdkHttpWorker.post(ctx,"ucid.bind.verify", data);
						if (response.isSuccess()) {
							JSONObject jsonObj = (JSONObject) response.getData();
							try {
								sid = jsonObj.getString(sidKey);
								int timeout = jsonObj.getInt("timeout");
								String gameName = jsonObj.getString("gameName");
								int ucid = jsonObj.getInt("ucid");
								String randomPassword = jsonObj.getString("password");
								startSessionTimer(ctx, sid, timeout);
								// The nickname is the game account name, not a value from the
								// server.
								GlobalState.nickName = loginVo.getAccount();
								GlobalState.ucid = ucid;
								GlobalState.gameName = gameName;
								/* 将登录后的随机密码信息写到内存 */
								boolean isRandomPassword;
								// A non-empty password in the reply marks a random password for
								// the bound UCID.
								if (!StringUtil.isEmpty(randomPassword)) {
									isRandomPassword = true;
								} else {
									isRandomPassword = false;
								}
								if (isRandomPassword) {
									GlobalState.isRandomPassword = true;
									GlobalState.randomPassword = randomPassword;
								} else {
									GlobalState.isRandomPassword = false;
									GlobalState.randomPassword = "";
								}
								/* 写入本地数据库 */
								saveGameUserRecord(loginVo, ctx, ucid,
										randomPassword, isRandomPassword);
								/* 游戏老账号登录成功后，记录登录方式 */
								SdkPreferences.setUserAccountType(ctx, 1);
								/* 成功登录后，设置loggedIn的值，通知外部登录成功 */
								GlobalState.loggedIn = true;
								/* 登录成功 */
								CallbackDispatcher.dispatchLogin(UCGameSDKStatusCode.SUCCESS, response.getMessage());
								Logger.debug("", "gameLogin", "");
								return response;
							} catch (JSONException e) {
								Logger.error("", "gameLogin", "SDK INNER API call error", "");
							}
						}
						Logger.debug("", "gameLogin", ""+response.getCode());
					}
					break;
				case UCGameSDKStatusCode.LOGIN_GAME_USER_AUTH_FAIL:
					// Auth failure and network failure both map to CODE_NO_RESPONSE with an empty
					// message. Only other result codes get the network text.
					return SdkResponse.failure(SdkResponse.CODE_NO_RESPONSE, "");
				case UCGameSDKStatusCode.LOGIN_GAME_USER_NETWORK_FAIL:
					return SdkResponse.failure(SdkResponse.CODE_NO_RESPONSE, "");
				default:
					return SdkResponse.failure(SdkResponse.CODE_NO_RESPONSE, "网络没有响应，请稍后再试");
				}
			}
			Logger.debug("", "gameLogin", "");
			// Reached when the handler returns null or the SUCCESS path did not return.
			response = SdkResponse.createEmpty(ctx, "");
		} else {
			Logger.error("", "gameLogin", "SDK INNER API call error", "游戏没有实现游戏老账号登录接口，请开发人员检查");
			response = SdkResponse.failure(-5,
					"游戏没有实现游戏老账号登录接口，请开发人员检查");
		}
		return response;
	}

	/* 游戏老账户登录成功后，记录老账户记录到本地数据库中 */
	private static void saveGameUserRecord(LoginInfo loginVo, Context ctx,
			int ucid, String randomPassword, boolean isRandomPassword) {
		Logger.debug("", "saveGameUserRecord","");
		UcidHistoryDao ucidDao = StorageFactory.getUcidHistoryDao(ctx);
		ArrayList<LoginRecord> ucidHistoryLst = ucidDao.queryAll();
		// UCID history for a game account is keyed by the numeric ucid as a string; for example,
		// ucid 12345 is stored as account "12345".
		LoginRecord dbHistory = findHistoryByAccount(String.valueOf(ucid), ucidHistoryLst);
		if (dbHistory != null) {
			dbHistory.setAccount(String.valueOf(ucid));
			dbHistory.setLastLoginTime(System.currentTimeMillis());
			// Without a new random password, the stored password is kept but no longer flagged
			// random.
			if (isRandomPassword) {
				dbHistory.setPassword(randomPassword);
				dbHistory.setRandomPassword(isRandomPassword);
			} else {
				if (dbHistory.isRandomPassword()) {
					dbHistory.setRandomPassword(false);
				}
			}
			ucidDao.update(dbHistory);
		} else {
			LoginRecord ucidHistory = new LoginRecord();
			ucidHistory.setAccount(String.valueOf(ucid));
			ucidHistory.setLastLoginTime(System.currentTimeMillis());
			if (isRandomPassword) {
				ucidHistory.setPassword(randomPassword);
				ucidHistory.setRandomPassword(true);
			} else {
				ucidHistory.setRandomPassword(false);
			}
			// Calls the DAO directly rather than saveUcidHistory, so the account type is not reset
			// to 0 here.
			ucidDao.insert(ucidHistory);
		}
		Logger.debug("", "saveGameUserRecord","");
		GameUserHistoryDao gameUserHistoryDao = StorageFactory.getGameUserHistoryDao(ctx);
		ArrayList<AccountRecord> histories = gameUserHistoryDao.queryAll();
		AccountRecord gameUserhistory = new AccountRecord();
		gameUserhistory.setAccount(loginVo.getAccount());
		// The game password is kept only when remember is set, and the bound ucid links the record
		// to the UCID entry above.
		if (loginVo.isRememberPwd()) {
			gameUserhistory.setPassword(loginVo.getPassword());
		} else {
			gameUserhistory.setPassword("");
		}
		gameUserhistory.setBindedUcid(String.valueOf(ucid));
		gameUserhistory.setLastLoginTime(System.currentTimeMillis());
		if (containsGameUserAccount(loginVo.getAccount(), histories)) {
			gameUserHistoryDao.update(gameUserhistory);
		} else {
			gameUserHistoryDao.insert(gameUserhistory);
		}
		SdkPreferences.setUserAccountType(ctx, 1);
	}

	/* 判断游戏老账户是否已经登录过 */
	private static boolean containsGameUserAccount(String account, ArrayList<AccountRecord> gameUserLoginHistories) {
		for (int i = 0; i < gameUserLoginHistories.size(); i++) {
			// Unlike the UCID lookups, the game account match is case-sensitive.
			if (account.equals(gameUserLoginHistories.get(i).getAccount())) {
				return true;
			}
		}
		return false;
	}

	/* 注册请求 */
	public static SdkResponse register(Context ctx, UserProfile registerVo) {
		RegisterRequest registerData = toRegisterData(registerVo);
		SdkResponse response = SdkHttpWorker.post(ctx,"ucid.user.register", registerData);
		if (response.isSuccess()) {
			JSONObject jsonObj = (JSONObject) response.getData();
			try {
				String sid = jsonObj.getString(sidKey);
				int timeout = jsonObj.getInt("timeout");
				int ucid = jsonObj.getInt("ucid");
				String gameName = jsonObj.getString("gameName");
				int isAlpha = jsonObj.getInt("isAlpha");
				// Only stores the reply. GlobalState, the session and the history stay unchanged
				// until saveRegisteredUcid runs. pendingPassword is the password that was sent.
				pendingGameName = gameName;
				pendingSid = sid;
				pendingUcid = ucid;
				pendingTimeout = timeout;
				pendingIsAlpha = isAlpha;
				pendingPassword = registerData.getPassword();
			} catch (JSONException e) {
				Logger.error("", "register", "SDK INNER API call error", "解析响应json数据出错");
			}
		}
		return response;
	}
	
	/*注册完成后更新Ucid登陆历史*/
	public static boolean saveRegisteredUcid(Context ctx) {
		// Relies on an earlier successful register. Otherwise the pending values are 0 and null,
		// and startSessionTimer returns early on the null sid.
		GlobalState.ucid =  pendingUcid;
		GlobalState.gameName = pendingGameName;
		/* 创建会话 */
		startSessionTimer(ctx, pendingSid, pendingTimeout);
		GlobalState.loggedIn = true;
		LoginRecord history = new LoginRecord();
		// Keyed by the ucid string, like the game-account path, not by the registered name.
		history.setAccount(String.valueOf(pendingUcid));
		history.setPassword(pendingPassword);
		history.setRandomPassword(false);
		history.setLastLoginTime(System.currentTimeMillis());
		/* 通知注册或登录成功 */
		CallbackDispatcher.dispatchLogin(UCGameSDKStatusCode.SUCCESS, "");
		// The callback has already fired, so the returned value reflects only the history write.
		return saveUcidHistory(history, ctx);
	}

	/* 将外部输入的注册数据转化成为可以解析成json的数据 */
	private static RegisterRequest toRegisterData(UserProfile vo) {
		RegisterRequest data = new RegisterRequest();
		data.setEmail(vo.getEmail());
		data.setPassword(vo.getPassword());
		data.setName(vo.getName());
		data.setNickName(vo.getNickName());
		data.setMobile(vo.getMobile());
		return data;
	}

	private static Timer sessionTimer = null;

	/* 启动定时器 */
	public static void startSessionTimer(final Context ctx, final String sid,
			int timeout) {
		// A null or empty sid leaves GlobalState.sid and any running timer untouched.
		if (sid == null || sid.length() <= 0) {
			return;
		}
		GlobalState.sid = sid;
		// Cancelling the previous timer keeps at most one refresh pending.
		if (sessionTimer != null) {
			/* 停用计数器 */
			sessionTimer.cancel();
			sessionTimer = null;
		}
		sessionTimer = new Timer();
		TimerTask refreshLoginTask = new TimerTask() {
			@Override
			public void run() {
				/* 申请主线程的handler，并发送任务 */
				GlobalState.mainHandler.post(new Runnable() {
					@Override
					public void run() {
						refreshLogin(ctx);
					}
				});

			}
		};
		// The delay is one minute short of the timeout; for example, a timeout of 1800 s gives
		// 1,800,000 − 60,000 = 1,740,000 ms.
		sessionTimer.schedule(refreshLoginTask, timeout * 1000 - 1000 * 60);
	}

	/* 从响应中取出sid和超时时间，有效时启动会话 */
	public static void startSessionFromResponse(Context ctx,
			SdkResponse response) {
		if (response != null && response.isSuccess()) {
			JSONObject jsonObj = (JSONObject) response.getData();
			// The opt accessors turn a missing field into "" or 0, so an incomplete reply skips
			// the timer instead of throwing. A timeout above 0 is also required here.
			String sid = JsonUtil.optString(jsonObj, sidKey, "");
			int timeout = JsonUtil.optInt(jsonObj, "timeout", 0);
			if (sid != null && sid.length() > 0 && timeout > 0) {
				startSessionTimer(ctx, sid, timeout);
			}
		}
	}
	
	/* 刷新登录 */
	private static void refreshLogin(final Context ctx) {
		RefreshLoginRequest refreshLoginData = new RefreshLoginRequest();
		// Sends whatever sid is current in GlobalState. The reply is handled in the listener, not
		// by the caller.
		refreshLoginData.setSid(GlobalState.sid);
		SdkHttpWorker.postAsync(ctx,"ucid.user.refreshLogin", refreshLoginData,new SdkListener() {
					@Override
					public void onResponse(SdkResponse response) {
						if (response.isSuccess()) {
							JSONObject jsonObj = (JSONObject) response
									.getData();
							try {
								// Success restarts the timer with the new sid and timeout, which
								// keeps the cycle going. Any failure only logs, and the cycle
								// stops because no new timer is scheduled.
								String sid = jsonObj.getString(sidKey);
								int timeout = jsonObj.getInt("timeout");
								/* 更新会话 */
								startSessionTimer(ctx, sid, timeout);
							} catch (JSONException e) {
								Logger.error("", "refreshLogin", "SDK INNER API call error", "");
							}
						} else {
							Logger.error("", "refreshLogin", "SDK INNER API call error", "");
						}
					}
				});
	}

	/* 修改密码请求 */
	public static SdkResponse changePassword(Context ctx, String oldPassword,String newPassword) {
		ChangePasswordRequest changePasswordData = new ChangePasswordRequest();
		// Sends the current sid together with the old and new passwords.
		changePasswordData.setSid(GlobalState.sid);
		changePasswordData.setPassword(oldPassword);
		changePasswordData.setNewPassword(newPassword);
		SdkResponse response = SdkHttpWorker.post(ctx,"ucid.user.changePassword", changePasswordData);
		if (response.isSuccess()) {
			/* 修改密码成功后,尝试创建会话 */
			startSessionFromResponse(ctx, response);
			/* 修改密码成功后,设置loggedIn的值 */
			GlobalState.loggedIn = true;
			LoginRecord history = new LoginRecord();
			// The history entry is keyed by the current ucid and now holds the new password,
			// flagged as not random.
			history.setAccount(String.valueOf(GlobalState.ucid));
			history.setPassword(newPassword);
			history.setRandomPassword(false);
			history.setLastLoginTime(System.currentTimeMillis());
			saveUcidHistory(history, ctx);
			GlobalState.isRandomPassword = false;
			GlobalState.randomPassword = "";
		}
		return response;
	}

	/* 同步服务器上的ucid随机密码历史记录到本地 */
	public static boolean syncUcidHistory(Context ctx) {
		NullRequest data = new NullRequest();
		SdkResponse response = SdkHttpWorker.post(ctx,"ucid.user.ucidHistory",data);
		Logger.debug("", "syncUcidHistoryRemote", ""+response.isSuccess()+""+response.getCode());
		if(response.isSuccess()){
			JSONObject jbResult = (JSONObject) response.getData();
			// A reply without a "uids" array still counts as success.
			JSONArray ucidsJArray = JsonUtil.optJSONArray(jbResult, "uids",null);
            if (ucidsJArray != null) {
                for (int i = 0; i< ucidsJArray.length(); i++) {
                    JSONObject jbUcid = null;
                    try {
                    	// A non-object element only prints the exception, leaving jbUcid null.
                    	jbUcid = ucidsJArray.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String ucid = JsonUtil.optString(jbUcid, "ucid", "");
                    String password = JsonUtil.optString(jbUcid, "password", "");
                    // Entries without a ucid are skipped. Each kept entry is inserted or updated
                    // by account, and is flagged random when its password is non-empty.
                    if (ucid != null && ucid.length() > 0) {
                    	LoginRecord ucidHistory = new LoginRecord();
                    	ucidHistory.setAccount(ucid);
						ucidHistory.setPassword(password);
						ucidHistory.setLastLoginTime(System.currentTimeMillis());
						if (password != null && password.length() > 0) {
							ucidHistory.setRandomPassword(true);
						} else {
							ucidHistory.setRandomPassword(false);
						}
						saveUcidHistory(ucidHistory, ctx);
                    }
                }
            }
            // Returns true for any successful reply, however many entries were saved.
            return true;
		}else{
			return false;
		}
	}
}
