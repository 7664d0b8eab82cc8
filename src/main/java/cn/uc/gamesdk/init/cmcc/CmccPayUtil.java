package cn.uc.gamesdk.init.cmcc;

import android.content.Context;

import cn.uc.gamesdk.api.ParamKeys;
import cn.uc.gamesdk.api.SdkHttpWorker;
import cn.uc.gamesdk.api.SdkResponse;
import cn.uc.gamesdk.api.request.CmccAuthQueryRequest;
import cn.uc.gamesdk.api.request.CmccPayRequest;
import cn.uc.gamesdk.common.GlobalState;
import cn.uc.gamesdk.data.GameConfig;
import cn.uc.gamesdk.info.PaymentInfo;
import cn.uc.gamesdk.log.Logger;
import cn.uc.gamesdk.storage.cmcc.CmccAuthStore;
import cn.uc.gamesdk.util.DeviceInfo;
import cn.uc.gamesdk.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 移动话费充值的工具：按IMSI保存的KUL记录（K=payKey, U=userAgent, L=loginUrl）、
 * 查询接口、登录步骤和充值接口。Results: -1 done, 0 see each method, 1 failed.
 */
public class CmccPayUtil {
	private static final String TAG = "CmccPayUtil";
	public static final String SERVICE_QUERY = "pay.cmcc.query";
	public static final String SERVICE_PAY = "pay.cmcc.pay";

	private Context context;
	private CmccAuthStore store;
	private GameConfig kul;
	/** The login step's result: loginKey and payUserId. */
	private JSONObject loginResult = new JSONObject();

	public CmccPayUtil(Context ctx) {
		this.context = ctx;
		this.store = new CmccAuthStore(ctx);
	}

	/**
	 * -1: no record is saved for this IMSI; a new one is saved, so that later payments query it.
	 * 0: the saved record is held.
	 */
	public int checkSavedKul() {
		// The IMSI is the record's key: lookup here and saving in saveKul both go by it.
		String imsi = DeviceInfo.getSubscriberId(context);
		kul = store.queryByImsi(imsi);
		if (kul != null) {
			return 0;
		}
		// A fresh record holds only the IMSI and phone number. Its K/U/L values come later from
		// queryKul or the downloader.
		kul = new GameConfig();
		kul.setImsi(imsi);
		kul.setMobileNum(DeviceInfo.getPhoneNumber(context));
		// saveKul adds a row only for a non-empty IMSI. Without an IMSI the new record exists only
		// in memory.
		saveKul();
		return -1;
	}

	/**
	 * Asks the server about the saved record. -1: usable, with the K/U/L values it gives; 0: the
	 * operator's auth program must be downloaded first (from the downUrl it gives); 1: refused or
	 * no answer.
	 */
	public int queryKul() {
		CmccAuthQueryRequest data = new CmccAuthQueryRequest();
		data.setSid(GlobalState.sid);
		// kul must already be set, by checkSavedKul or setKul.
		data.setPhone(kul.getMobileNum());
		SdkResponse response = SdkHttpWorker.post(context, SERVICE_QUERY, data);
		if (!response.isSuccess() || !(response.getData() instanceof JSONObject)) {
			return 1;
		}
		JSONObject d = (JSONObject) response.getData();
		// Each value the reply lacks keeps the record's current value. A partial reply overwrites
		// only what it carries.
		kul.setPayKey(d.optString(ParamKeys.KEY_PAY_KEY, kul.getPayKey()));
		kul.setUserAgent(d.optString(ParamKeys.KEY_UA, kul.getUserAgent()));
		kul.setLoginUrl(d.optString(ParamKeys.KEY_LOGIN_URL, kul.getLoginUrl()));
		kul.setDownUrl(d.optString(ParamKeys.KEY_DOWN_URL, kul.getDownUrl()));
		kul.setReferUrl(d.optString(ParamKeys.KEY_REFER_URL, kul.getReferUrl()));
		kul.setDelayDown(d.optInt(ParamKeys.KEY_DELAY_DOWN, kul.getDelayDown()));
		kul.setDelayLogin(d.optInt(ParamKeys.KEY_DELAY_LOGIN, kul.getDelayLogin()));
		// A missing result counts as 1, and so does any value other than -1 or 0.
		int result = d.optInt(ParamKeys.KEY_RESULT, 1);
		return (result == -1 || result == 0) ? result : 1;
	}

	/**
	 * The login step: logs in at the record's login URL with its K and U values, and keeps the
	 * result for pay(). A record with no login URL has nothing to log in to and pays without.
	 * -1: done; 1: failed.
	 */
	public int loadPayConfig() {
		// Reset first, so a skipped or failed login never leaves an older loginKey for pay().
		loginResult = new JSONObject();
		if (StringUtil.isEmpty(kul.getLoginUrl())) {
			return -1;
		}
		try {
			// The K value goes as parameter key, with no refer. A reply other than 200 fails the
			// step, and so does a body that is not a JSON object.
			String body = CmccAuthDownloader.get(context, kul, kul.getLoginUrl(), kul.getPayKey(), null);
			if (body == null) {
				return 1;
			}
			loginResult = new JSONObject(body);
			return -1;
		} catch (JSONException e) {
			Logger.warn(TAG, "loadPayConfig", "login failed: " + e);
			return 1;
		}
	}

	/** Sends the phone-bill payment to the server. */
	public SdkResponse pay(float amount, PaymentInfo info) {
		CmccPayRequest data = new CmccPayRequest();
		data.setSid(GlobalState.sid);
		data.setPayAmount(amount);
		data.setPayKey(kul.getPayKey());
		// With no login result, both login values are sent as null.
		data.setLoginKey(loginResult.optString("loginKey", null));
		data.setPayUserId(loginResult.optString("payUserId", null));
		data.setPhone(kul.getMobileNum());
		data.setCallbackInfo(info.getCustomInfo());
		data.setRoleId(info.getRoleId());
		data.setRoleName(info.getRoleName());
		data.setGrade(info.getGrade());
		return SdkHttpWorker.post(context, SERVICE_PAY, data);
	}

	public GameConfig getKul() {
		return this.kul;
	}

	public void setKul(GameConfig kul) {
		this.kul = kul;
	}

	/** Saves the record under its IMSI: updates the saved one, or adds it. */
	public void saveKul() {
		// Update comes first, and a row is added only when none matched. This method never stores
		// the same IMSI twice.
		if (store.updateByImsi(kul) == 0 && !StringUtil.isEmpty(kul.getImsi())) {
			store.save(kul);
		}
	}
}
