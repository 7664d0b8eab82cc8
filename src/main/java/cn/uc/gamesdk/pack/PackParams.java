/*
 * Reads channel parameters from the UCGameConfig.ini asset once and serves the channel id from
 * them. On first use getParam fills a static map: each line is Base64-decoded, passed through
 * SecurityUtil.md5Hex and split at the first "=" into key and value. getChannelId then returns the
 * cached channelId, or "JY_2" when that value is missing or empty.
 */
package cn.uc.gamesdk.pack;

import android.content.Context;

import cn.uc.gamesdk.log.Logger;
import cn.uc.gamesdk.security.Base64Util;
import cn.uc.gamesdk.security.SecurityUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class PackParams {

	private static final String TAG = "PackParamIni";

	private static String configFileName = "UCGameConfig.ini";

	private static HashMap<String, String> paramCache = null;

	public static String getChannelId(Context ctx) {
		String channelId = "JY_2";
		String channelIdString = getParam(ctx, "channelId");
		if (channelIdString != null && channelIdString.length() > 0) {
			channelId = channelIdString;
		}
		return channelId;
	}

	private static String getParam(Context ctx, String key) {
		if (paramCache == null) {
			// The map is assigned before reading, so if reading fails it stays empty or partly
			// filled, and later calls never read the file again.
			paramCache = new HashMap<String, String>();
			BufferedReader buffReader = null;
			try {
				InputStream stream = ctx.getAssets().open(configFileName);
				InputStreamReader reader = new InputStreamReader(stream);
				buffReader = new BufferedReader(reader, 1024);
				String line;
				while ((line = buffReader.readLine()) != null) {
					line = new String(Base64Util.decode(line));
					line = SecurityUtil.md5Hex(line);
					String[] keyValue = line.split("=", 2);
					// Lines without "=" are skipped, and when a key repeats, the first value read
					// is the one kept.
					if (2 == keyValue.length && !paramCache.containsKey(keyValue[0])) {
						paramCache.put(keyValue[0], keyValue[1]);
					}
				}
			} catch (IOException e) {
				Logger.warn(TAG, "getPackParam", "解析打包渠道参数信息错误");
			} catch (Exception e) {
				Logger.error(TAG, "getPackParam", "parse json or int problem", "解析打包渠道参数信息错误");
			} finally {
				if (buffReader != null) {
					try {
						buffReader.close();
					} catch (IOException e) {
					}
				}
			}
		}
		// A missing key gives "" rather than null, which getChannelId treats the same as an empty
		// value.
		return paramCache.get(key) != null ? paramCache.get(key) : "";
	}

}
