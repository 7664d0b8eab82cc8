/*
 * Null-tolerant readers for org.json objects. Each returns the caller's default when the object is
 * null, the key is absent, or the value cannot be converted to the requested type, printing the
 * JSONException in that last case. Conversion follows org.json's getters, so optInt reads the
 * string "12" as 12 and the double 3.7 as 3.
 */
package cn.uc.gamesdk.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	static public String optString(JSONObject jsonObject, String key, String defaultValue) {
		if (jsonObject == null || !jsonObject.has(key)) {
			return defaultValue;
		}

		try {
			String value = jsonObject.getString(key);
			// getString returns a JSON null as the text "null", so that text in any case maps to
			// the default, and so does a genuine string value "NULL".
			return value.equalsIgnoreCase("null") ? defaultValue : value;
		} catch (JSONException jsone) {
			jsone.printStackTrace();
			return defaultValue;
		}
	}

	static public int optInt(JSONObject jsonObject, String key, int defaultValue) {
		if (jsonObject == null || !jsonObject.has(key)) {
			return defaultValue;
		}

		try {
			return jsonObject.getInt(key);
		} catch (JSONException jsone) {
			jsone.printStackTrace();
			return defaultValue;
		}
	}

	static public long optLong(JSONObject jsonObject, String key, long defaultValue) {
		if (jsonObject == null || !jsonObject.has(key)) {
			return defaultValue;
		}
		
		try {
			return jsonObject.getLong(key);
		} catch (JSONException jsone) {
			jsone.printStackTrace();
			return defaultValue;
		}
	}

	static public boolean optBoolean(JSONObject jsonObject, String key, boolean defaultValue) {
		if (jsonObject == null || !jsonObject.has(key)) {
			return defaultValue;
		}

		// getBoolean also accepts the strings "true" and "false" in any case; other values throw
		// and give the default.
		try {
			return jsonObject.getBoolean(key);
		} catch (JSONException jsone) {
			jsone.printStackTrace();
			return defaultValue;
		}
	}

	static public double optDouble(JSONObject jsonObject, String key, double defaultValue) {
		if (jsonObject == null || !jsonObject.has(key)) {
			return defaultValue;
		}

		try {
			return jsonObject.getDouble(key);
		} catch (JSONException jsone) {
			jsone.printStackTrace();
			return defaultValue;
		}
	}

	static public JSONObject optJSONObject(JSONObject jsonObject, String key, JSONObject defaultValue) {
		if (jsonObject == null || !jsonObject.has(key)) {
			return defaultValue;
		}

		// A key holding a non-object value, including JSON null, throws and yields the default.
		try {
			return jsonObject.getJSONObject(key);
		} catch (JSONException jsone) {
			jsone.printStackTrace();
			return defaultValue;
		}
	}

	static public JSONArray optJSONArray(JSONObject jsonObject, String key, JSONArray defaultValue) {
		if (jsonObject == null || !jsonObject.has(key)) {
			return defaultValue;
		}

		try {
			return jsonObject.getJSONArray(key);
		} catch (JSONException jsone) {
			jsone.printStackTrace();
		}

		return defaultValue;
	}
}
