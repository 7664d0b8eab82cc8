package cn.uc.gamesdk.init.cmcc;

import android.content.Context;

import cn.uc.gamesdk.api.ParamKeys;
import cn.uc.gamesdk.data.GameConfig;
import cn.uc.gamesdk.log.Logger2;
import cn.uc.gamesdk.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载移动认证程序：从KUL记录给出的地址取得运营商的认证数据（新的K、U、L值）
 */
public class CmccAuthDownloader {
	private static final String TAG = "CmccAuthDownloader";
	/** Failed steps that download() returns; -1 means success. */
	public static final int STEP_CONNECT = 1;
	public static final int STEP_RESPONSE = 2;
	public static final int STEP_DATA = 3;

	private String url;
	private Context context;
	private String param;
	private String key;
	private GameConfig kul;

	/**
	 * @param url 认证数据地址（记录的downUrl）
	 * @param param 作为Referer发送（记录的referUrl）
	 * @param key 作为参数key发送（记录的K值）
	 */
	public CmccAuthDownloader(String url, Context ctx, String param, String key) {
		this.url = url;
		this.context = ctx;
		this.param = param;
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
		String body;
		try {
			body = get(kul, url, key, param);
		} catch (Exception e) {
			Logger2.warn(TAG, "download", "url=" + url + ", " + e);
			return STEP_CONNECT;
		}
		if (body == null) {
			return STEP_RESPONSE;
		}
		try {
			JSONObject data = new JSONObject(body);
			String k = data.getString(ParamKeys.KEY_PAY_KEY);
			String u = data.getString(ParamKeys.KEY_UA);
			String l = data.getString(ParamKeys.KEY_LOGIN_URL);
			kul.setPayKey(k);
			kul.setUserAgent(u);
			kul.setLoginUrl(l);
		} catch (JSONException e) {
			Logger2.warn(TAG, "download", "bad auth data: " + e.getMessage());
			return STEP_DATA;
		}
		Logger2.debug(TAG, "download", "auth data taken, imsi=" + kul.getImsi());
		return -1;
	}

	/**
	 * GET of url with the parameter key, sent with the record's U value as user agent and its
	 * timeouts. Returns the body of a 200 reply, else null.
	 */
	static String get(GameConfig kul, String url, String key, String referer) throws IOException {
		String full = url + (url.indexOf('?') < 0 ? "?" : "&") + "key="
				+ URLEncoder.encode(key == null ? "" : key, "UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(full).openConnection();
		try {
			conn.setConnectTimeout(kul.getConnectTimeout() * 1000);
			conn.setReadTimeout(kul.getReadTimeout() * 1000);
			if (!StringUtil.isEmpty(kul.getUserAgent())) {
				conn.setRequestProperty("User-Agent", kul.getUserAgent());
			}
			if (!StringUtil.isEmpty(referer)) {
				conn.setRequestProperty("Referer", referer);
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
