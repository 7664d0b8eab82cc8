/*
 * Persists SDK state in one private SharedPreferences file: update status and time, password,
 * charge channel, login result, si, per-card details, account type, feedback drafts, balance and a
 * transparency flag. Each method taking a Context opens the file lazily through initPrefs and
 * keeps it in the static prefs field. Setters are synchronized on the class and write with commit,
 * while getters return a default when the key is absent. getEditor relies on that earlier
 * initialization having happened.
 */
package cn.uc.gamesdk.pack;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import cn.uc.gamesdk.log.Logger;

/**
 * 对配置文件的读取
 */
public class SdkPreferences {

	private static final String TAG = "SdkPreference";
	

	private static final String KEY_REX_LAST_UPDATE_TIME = "cn.uc.gamesdk.rex.lastupdatetime";
	private static final String KEY_REX_IS_DOWNLOADING = "cn.uc.gamesdk.rex.isdownloading";

	/**
	 * Name of the preferences file, opened with MODE_PRIVATE so only this app's user id can access
	 * it.
	 */
	private static final String PREF_NAME = "cn.uc.gamesdk.pref";
	private static final String KEY_USER_PASSWORD = "cn.uc.gamesdk.userpassword";
	private static final String KEY_CMCC_LOGIN_RESULT = "cn.uc.gamesdk.cmcc.pay.loginresult";
	private static final String KEY_CHARGE_CHANNEL = "cn.uc.gamesdk.chargechannel";
	private static final String KEY_CMCC_AUTH_TIME = "cn.uc.gamesdk.cmcc.download.authentication.time";
	private static final String KEY_SI = "cn.uc.gamesdk.si";
	/**
	 * Combined with a card id to form one key per card, e.g. card 3 uses
	 * "cn.uc.gamesdk.cardtypedetail.3".
	 */
	private static final String KEY_CARD_TYPE_DETAIL_PREFIX = "cn.uc.gamesdk.cardtypedetail.";
	private static final String KEY_FEEDBACK_CONTENT = "cn.uc.gamesdk.feedback.content";
	private static final String KEY_FEEDBACK_PHONE = "cn.uc.gamesdk.feedback.phone";
	private static final String KEY_UPOINT_BALANCE = "cn.uc.gamesdk.upoint.balance";
	private static final String KEY_USE_TRANSPARENT = "cn.uc.gamesdk.usetransparent";
	private static final String KEY_USER_ACCOUNT_TYPE = "cn.uc.gamesdk.useraccounttype";
	
	/**
	 * Opened once and shared by every method; once it is set, the Context passed on later calls is
	 * ignored.
	 */
	private static SharedPreferences prefs = null;

	/**
	 * Synchronized so that callers racing past their own unsynchronized null check still open the
	 * file only once; the second caller finds prefs already set.
	 */
	private synchronized static void initPrefs(Context ctx) {
		if (prefs == null) {
			prefs = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		}
	}
	
	/**
	 * Reads the flag written by setRexDownloading, false when it was never written.
	 */
	public static boolean isRexDownloading(Context ctx){
		if(prefs == null){
			initPrefs(ctx);
		}
		boolean isDownloading = false;
		if(prefs != null){
			isDownloading = prefs.getBoolean(KEY_REX_IS_DOWNLOADING, false);
		}
		return isDownloading;
	}
	
	public synchronized static void setRexDownloading(Context ctx,boolean isDownloading){
		if(prefs == null){
			initPrefs(ctx);
		}
		Editor e = prefs.edit();
		e.putBoolean(KEY_REX_IS_DOWNLOADING, isDownloading);
		// commit writes synchronously on the calling thread; its success result is not checked.
		e.commit();
	}
	
	public static long getRexLastUpdateTime(Context ctx){
		if(prefs == null){
			initPrefs(ctx);
		}

		// Stays 0 until setRexLastUpdateTime has stored a value.
		long lastUpdateTime = 0;
		if(prefs != null){
			lastUpdateTime = prefs.getLong(KEY_REX_LAST_UPDATE_TIME, 0);
		}
		
		return lastUpdateTime;
	}
	
	public synchronized static void setRexLastUpdateTime(Context ctx, long time){
		if (prefs == null) {
			initPrefs(ctx);
		}
		Editor e = prefs.edit();
		e.putLong(KEY_REX_LAST_UPDATE_TIME, time);
		e.commit();
	}

	/**
	 * Returns null until some Context-taking method has opened the file; changes made through the
	 * returned editor are saved only when the caller commits or applies them.
	 */
	public static Editor getEditor() {
		return prefs == null ? null : prefs.edit();
	}

	public synchronized static void setCmccAuthTime(Context ctx, long timestamp) {
		if (prefs == null) {
			initPrefs(ctx);
		}
		Editor e = prefs.edit();
		e.putLong(KEY_CMCC_AUTH_TIME, timestamp);
		e.commit();
	}

	public static long getCmccAuthTime(Context ctx) {
		if (prefs == null) {
			initPrefs(ctx);
		}
        long time = 0;
		if (prefs != null) {
			time = prefs.getLong(KEY_CMCC_AUTH_TIME, 0);
		}
		return time;
	}

	/**
	 * The password is written exactly as given; passing null removes the key, so getUserPassword
	 * then returns null.
	 */
	public synchronized static void setUserPassword(Context ctx, String password) {
		if (prefs == null) {
			initPrefs(ctx);
		}
		Editor e = prefs.edit();
		e.putString(KEY_USER_PASSWORD, password);
		e.commit();
	}

	public static String getUserPassword(Context ctx) {
		if (prefs == null) {
			initPrefs(ctx);
		}
		String pwd = null;
		if (prefs != null) {
			pwd = prefs.getString(KEY_USER_PASSWORD, null);
		}
		return pwd;
	}

	public synchronized static void setChargeChannel(Context ctx,
			String chargeChannel) {
		if (prefs == null) {
			initPrefs(ctx);
		}
		Editor e = prefs.edit();
		e.putString(KEY_CHARGE_CHANNEL, chargeChannel);
		e.commit();
	}

	public static String getChargeChannel(Context ctx) {
		if (prefs == null) {
			initPrefs(ctx);
		}

		String channel = null;
		if (prefs != null) {
			channel = prefs.getString(KEY_CHARGE_CHANNEL, null);
		}
		return channel;
	}

	public synchronized static void setCmccLoginResult(Context ctx,
			String jsonString) {
		if (prefs == null) {
			initPrefs(ctx);
		}
		Editor e = prefs.edit();
		e.putString(KEY_CMCC_LOGIN_RESULT, jsonString);
		e.commit();
	}

	public static String getCmccLoginResult(Context ctx) {
		if (prefs == null) {
			initPrefs(ctx);
		}

		String result = null;
		if (prefs != null) {
			result = prefs.getString(KEY_CMCC_LOGIN_RESULT, null);
		}
		return result;
	}

	/**
	 * True whenever any si string has been stored, even an empty one; setSi with null removes the
	 * key and makes this false.
	 */
	public static boolean isSiApplied(Context ctx) {
		String si = getSi(ctx);
		Logger.debug(TAG, "isSiApplied", "si=" + si);
		return si != null;
	}

	public synchronized static void setSi(Context ctx, String si) {
		if (prefs == null) {
			initPrefs(ctx);
		}
		Editor e = prefs.edit();
		e.putString(KEY_SI, si);
		e.commit();
	}

	public static String getSi(Context ctx) {
		if (prefs == null) {
			initPrefs(ctx);
		}

		String si = null;
		if (prefs != null) {
			si = prefs.getString(KEY_SI, null);
		}

		return si;
	}
	
	public synchronized static void setCardTypeDetail(Context ctx, String detail, int cardId) {
		if (prefs == null) {
			initPrefs(ctx);
		}
		Editor e = prefs.edit();
		// Each card id has its own key, so details for different cards do not overwrite each
		// other.
		e.putString(KEY_CARD_TYPE_DETAIL_PREFIX + String.valueOf(cardId), detail);
		e.commit();
	}
	
	public static String getCardTypeDetail(Context ctx, int cardId) {
		if (prefs == null) {
			initPrefs(ctx);
		}
		
		String cardName = null;
		if (prefs != null) {
			cardName = prefs.getString(KEY_CARD_TYPE_DETAIL_PREFIX + String.valueOf(cardId), null);
		}
		return cardName;
	}
	
	public synchronized static void setUserAccountType(Context ctx, int accountType) {
		if (prefs == null) {
			initPrefs(ctx);
		}
		Editor e = prefs.edit();
		e.putInt(KEY_USER_ACCOUNT_TYPE, accountType);
		e.commit();
	}

	public static int getUserAccountType(Context ctx) {
		if (prefs == null) {
			initPrefs(ctx);
		}

		// Returns 0 when no account type was stored.
		int type = 0;
		if (prefs != null) {
			type = prefs.getInt(KEY_USER_ACCOUNT_TYPE, 0);
		}
		return type;
	}
	
	public synchronized static void setFeedbackContent(Context ctx, String content) {
		if (prefs == null) {
			initPrefs(ctx);
		}
		Editor e = prefs.edit();
		e.putString(KEY_FEEDBACK_CONTENT, content);
		e.commit();
	}

	public static String getFeedbackContent(Context ctx) {
		if (prefs == null) {
			initPrefs(ctx);
		}

		// The empty-string start value is replaced by getString's null default, so this returns
		// null, not an empty string, when nothing was saved.
		String content = "";
		if (prefs != null) {
			content = prefs.getString(KEY_FEEDBACK_CONTENT, null);
		}
		return content;
	}
	
	public synchronized static void setFeedbackPhone(Context ctx, String phone) {
		if (prefs == null) {
			initPrefs(ctx);
		}
		Editor e = prefs.edit();
		e.putString(KEY_FEEDBACK_PHONE, phone);
		e.commit();
	}

	public static String getFeedbackPhone(Context ctx) {
		if (prefs == null) {
			initPrefs(ctx);
		}

		// As with getFeedbackContent, the result is null when no phone was saved.
		String content = "";
		if (prefs != null) {
			content = prefs.getString(KEY_FEEDBACK_PHONE, null);
		}
		return content;
	}
	
	public synchronized static void setUpointBalance(Context ctx, int balance) {
		if (prefs == null) {
			initPrefs(ctx);
		}
		Editor e = prefs.edit();
		e.putInt(KEY_UPOINT_BALANCE, balance);
		e.commit();
	}
	
	public static int getUpointBalance(Context ctx) {
		if (prefs == null) {
			initPrefs(ctx);
		}

		// Defaults to 0 when never stored, which looks the same as a stored zero.
		int balance = 0;
		if (prefs != null) {
			balance = prefs.getInt(KEY_UPOINT_BALANCE, 0);
		}
		return balance;
	}

	public synchronized static void setUseTransparent(Context ctx, boolean isUse) {
		if (prefs == null) {
			initPrefs(ctx);
		}
		Editor e = prefs.edit();
		e.putBoolean(KEY_USE_TRANSPARENT, isUse);
		e.commit();
	}
	
	/**
	 * Defaults to false until setUseTransparent has stored a value.
	 */
	public static boolean isUseTransparent(Context ctx) {
		if (prefs == null) {
			initPrefs(ctx);
		}

		boolean isUseTransparent = false;
		if (prefs != null) {
			isUseTransparent = prefs.getBoolean(KEY_USE_TRANSPARENT, false);
		}
		return isUseTransparent;
	}
}
