/*
 * Static Android helpers for the SDK: a process-wide crash handler that logs, shows a toast and
 * exits; recursive copying of an assets folder to storage with a per-file callback; opening a URL
 * or launching another installed app through intents; loading asset images as drawables or
 * density-scaled bitmaps; and checking for writable external storage. The bitmap loaders chain:
 * loadAssetBitmapDrawable calls loadScaledAssetBitmap, which calls loadAssetBitmap, which calls
 * loadAssetDrawable to open the stream. The only state kept is the default handler that
 * installCrashHandler sets.
 */
package cn.uc.gamesdk.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.Toast;

import cn.uc.gamesdk.common.GlobalState;
import cn.uc.gamesdk.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

public class CommonUtil {

	public static final String TAG = "CommonUtil";
	
	/**
	 * Replaces the default uncaught-exception handler for every thread. The passed context is
	 * captured and later used to start the home screen, while the toast uses GlobalState.context.
	 */
	static public void installCrashHandler(final Context context) {
		Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				ex.printStackTrace();
				try {
					final StringWriter result = new StringWriter();
					final PrintWriter printWriter = new PrintWriter(result);
					ex.printStackTrace(printWriter);
					printWriter.close();
					result.close();
					
					Logger.error(TAG, "handleUncaughtException", new Exception(ex));
					new Exception(ex).printStackTrace();
					
					// The toast runs on a fresh thread that prepares its own Looper, because Toast
					// needs one and the crashing thread, possibly the main one, can no longer pump
					// messages. Looper.loop keeps that thread alive so the toast can display.
					new Thread() {
						public void run() {
							try {
								Looper.prepare();
								Toast.makeText(GlobalState.context, "很抱歉，程序出现异常，即将退出。", Toast.LENGTH_LONG).show();
								Looper.loop();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
					
					// Waits three seconds so the toast has time to appear before the user is sent
					// to the home screen and the process ends.
					Thread.sleep(3000);
					Intent backToHome = new Intent(Intent.ACTION_MAIN);
					backToHome.addCategory(Intent.CATEGORY_HOME);
					// NEW_TASK is set because the captured context may not be an Activity.
					backToHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(backToHome);
					System.exit(0);
					android.os.Process.killProcess(android.os.Process.myPid());
				} catch (Exception e) {
					e.printStackTrace();
					Logger.error(TAG, "handleUncaughtException", e);
				}
			}
		};
		
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}
	
	/**
	 * Copies the assets tree under assetsFolderName into dstBasePath, mirroring subfolders. It
	 * calls listener once per written file when the listener is non-null and the write returned a
	 * file. It returns false on the first IOException, and files already written stay in place.
	 */
	static public boolean copyAssetsFolder(
			AssetManager assetManager, 
			String assetsFolderName, 
			String dstBasePath,
			Listener<File> listener) {
		try {
			FileUtil.makeDirs(dstBasePath);
			String[] subDirs = assetManager.list(assetsFolderName);
			for (String subDir : subDirs) {
				String tmpAssetsPath = assetsFolderName + File.separator + subDir;
				String tmpDstBasePath = dstBasePath + File.separator + subDir;

				// AssetManager.list returns an empty array for a file, so a non-empty listing
				// marks a subfolder to recurse into. For example, fonts/a.ttf lists nothing and is
				// copied, while fonts lists a.ttf and is recursed into.
				if (assetManager.list(tmpAssetsPath).length > 0) {
					copyAssetsFolder(assetManager, tmpAssetsPath, tmpDstBasePath, listener);
				} else {
					File tmpFile = FileUtil.writeToFile(assetManager.open(tmpAssetsPath), tmpDstBasePath, true);
					if (listener != null && tmpFile != null) {
						listener.onFileCopied(tmpFile);
					}
				}
			}
			return true;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			Logger.warn(TAG, "copyAssetsFile2OtherPath", "file copy error");
			return false;
		}
	}
	
	/**
	 * Hands the URL to whichever activity handles ACTION_VIEW. It returns false if parsing or
	 * starting fails, for example when no activity can handle the URI.
	 */
	static public boolean openDownloadUrl(Context ctx, String url){
        try {
                Uri downloadUrl = Uri.parse(url);
                Intent startDownload = new Intent(Intent.ACTION_VIEW, downloadUrl);
                ctx.startActivity(startDownload);
                return true;
        } catch (Exception e) {
            Logger.error(TAG,"startToDownloadApk","download file error", e.toString());
            return false;
    }
	}

	/**
	 * Starts the first launcher activity of an installed package. It returns false only when the
	 * package is not installed; if the package has no launcher activity, nothing is started and
	 * true is still returned.
	 */
	static public boolean launchApp(Context context, String packageName){
	    PackageManager pckMan = context.getPackageManager();
	    PackageInfo packageInfo = null;
	    try {
	        packageInfo = pckMan.getPackageInfo(packageName, 0);
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	        return false;
	    }
	    Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
	    resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	    resolveIntent.setPackage(packageInfo.packageName);
	    List<ResolveInfo> resolveInfoList = pckMan.queryIntentActivities(resolveIntent, 0);
	    ResolveInfo resolveinfo = resolveInfoList.isEmpty() ? null : resolveInfoList.iterator().next();
	    if (resolveinfo != null) {
	        String pkgName = resolveinfo.activityInfo.packageName;
	        String className = resolveinfo.activityInfo.name;
	        Intent intent = new Intent(Intent.ACTION_MAIN);
	        intent.addCategory(Intent.CATEGORY_LAUNCHER);
	        ComponentName cn = new ComponentName(pkgName, className);
	        intent.setComponent(cn);
	        context.startActivity(intent);
	    }
	    return true;
	}
	
	/**
	 * 加载asset文件夹中的图片进行显示
	 * @param fileName 相对于asset文件夹的路径和文件名
	 * @return BitmapDrawable
	 */
	static public BitmapDrawable loadAssetDrawable(Context context, String fileName) {
		// Stays null if opening the asset throws; loadAssetBitmap checks for that before reading
		// the bitmap.
		BitmapDrawable bitmapDrawable = null;
		try {
			InputStream bitmapStream = context.getAssets().open(fileName);
			bitmapDrawable = new BitmapDrawable(bitmapStream);
			bitmapStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmapDrawable;
	}
	
	static public BitmapDrawable loadAssetBitmapDrawable(Context context, String filePath) {
		BitmapDrawable bitmapDrawable = null;
		Bitmap bitmap = loadScaledAssetBitmap(context, filePath);
		bitmapDrawable = new BitmapDrawable(bitmap);
		return bitmapDrawable;
	}
	
	/**
	 * Treats the asset's pixel size as dp and scales it to the screen density, rounding to the
	 * nearest pixel; a missing asset gives null before any scaling.
	 */
	static public Bitmap loadScaledAssetBitmap(Context context, String filePath) {
		Bitmap bitmap = loadAssetBitmap(context, filePath);
		if (bitmap == null) {
			return null;
		}

		float density = context.getResources().getDisplayMetrics().density;
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();

		// Adding 0.5 before truncating rounds to nearest: a 20 px side at density 1.5 gives 30.5,
		// which becomes 30, and a 15 px side at 0.75 gives 11.75, which becomes 11.
		int finalWidth = (int) (bitmapWidth * density + 0.5f);
		int finalHeight = (int) (bitmapHeight * density + 0.5f);

		bitmap = Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeight, true);
		return bitmap;
	}
	
	static public Bitmap loadAssetBitmap(Context context, String fileName) {
		Bitmap bitmap = null;
		if (fileName != null) {
			BitmapDrawable tmpDrawable = loadAssetDrawable(context, fileName);
			if (tmpDrawable != null) {
				bitmap = tmpDrawable.getBitmap();
			}
		}
		return bitmap;
	}
	
	/**
	 * True only when the external storage state is MEDIA_MOUNTED and its root directory is
	 * writable.
	 */
	static public boolean isSdCardMounted() {
        File root = Environment.getExternalStorageDirectory();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && root.canWrite()) {
            return true;
        } else {
            return false;
        }
    }
	
	/**
	 * Uses the same test as isSdCardMounted and returns the absolute root path when it passes, or
	 * an empty string otherwise, so callers check for empty rather than null.
	 */
	static public String getSdCardPath() {
		File root = Environment.getExternalStorageDirectory();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && root.canWrite()) {
            return root.getAbsolutePath();
        } else {
        	return "";
        }
	}
}
