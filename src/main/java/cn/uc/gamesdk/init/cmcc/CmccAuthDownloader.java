package cn.uc.gamesdk.init.cmcc;

import android.content.Context;

import cn.uc.gamesdk.api.ParamKeys;
import cn.uc.gamesdk.data.GameConfig;
import cn.uc.gamesdk.log.Logger;
import cn.uc.gamesdk.util.StringUtil;
import cn.uc.gamesdk.util.net.HttpConnection;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载移动认证程序：从KUL记录给出的地址取得运营商的认证数据（新的K、U、L值）
 */
public class CmccAuthDownloader {
	private static final String TAG = "CmccAuthDownloader";
	/** Failed steps that download() returns; -1 means success. */
	public static final int STEP_RESPONSE = 2;
	public static final int STEP_DATA = 3;

	private String url;
	private Context context;
	private String referUrl;
	private String key;
	private GameConfig kul;

	/**
	 * @param url 认证数据地址（记录的downUrl）
	 * @param referUrl 作为参数refer发送（记录的referUrl）
	 * @param key 作为参数key发送（记录的K值）
	 */
	public CmccAuthDownloader(String url, Context ctx, String referUrl, String key) {
		this.url = url;
		this.context = ctx;
		this.referUrl = referUrl;
		this.key = key;
	}

	public void setKul(GameConfig kul) {
		this.kul = kul;
	}

	public GameConfig getKul() {
		return this.kul;
	}

	/** Fetches the auth data and takes its K/U/L values into the record. */
	public int download() {
		// kul must be set through setKul first. get() reads its U value, and a successful download
		// writes into it.
		String body = get(context, kul, url, key, referUrl);
		if (body == null) {
			return STEP_RESPONSE;
		}
		try {
			JSONObject data = new JSONObject(body);
			// All three values are read before any is written. A reply missing one leaves the
			// record wholly unchanged and never half updated.
			String k = data.getString(ParamKeys.KEY_PAY_KEY);
			String u = data.getString(ParamKeys.KEY_UA);
			String l = data.getString(ParamKeys.KEY_LOGIN_URL);
			kul.setPayKey(k);
			kul.setUserAgent(u);
			kul.setLoginUrl(l);
		} catch (JSONException e) {
			Logger.warn(TAG, "download", "bad auth data: " + e.getMessage());
			return STEP_DATA;
		}
		Logger.debug(TAG, "download", "auth data taken, imsi=" + kul.getImsi());
		return -1;
	}

	/**
	 * GET of url with the parameter key (and refer when given), sent with the record's U value as
	 * user agent. Returns the body of a 200 reply, else null.
	 */
	static String get(Context ctx, GameConfig kul, String url, String key, String refer) {
		HashMap<String, String> params = new HashMap<String, String>();
		// A null key is sent as an empty value, so the key parameter is always present.
		params.put("key", key == null ? "" : key);
		if (!StringUtil.isEmpty(refer)) {
			params.put("refer", refer);
		}
		// A record with no U value sends an empty user agent.
		HttpConnection http = new HttpConnection(ctx, kul.getUserAgent() == null ? "" : kul.getUserAgent());
		String body = http.httpGet(url, params);
		// Any status but 200 gives null, whatever the body held. Callers treat null as a failed
		// step.
		return http.getStatusCode() == 200 ? body : null;
	}
}
