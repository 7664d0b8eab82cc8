/*
 * Manages the web UI resource projects stored on the device. It sets them up from bundled assets,
 * checks them against recorded file times, applies pending updates, schedules downloads and opens
 * the web activity. initializeResources is the startup path. With no valid project it copies
 * assets through initializeHtml, falling back to a synchronous download and unzip. With a valid
 * project it checks integrity, then applies a pending update, starts a foreground download or
 * schedules a timed background check. The static flags updating and pendingTask in
 * ResourceUpdater, plus updateEnabled here, coordinate listeners and gate every download path.
 */
package cn.uc.gamesdk.resource;

import android.content.Context;
import android.content.Intent;

import cn.uc.gamesdk.api.CodeCallback;
import cn.uc.gamesdk.api.SdkResponse;
import cn.uc.gamesdk.common.GlobalState;
import cn.uc.gamesdk.data.download.DownloadEntry;
import cn.uc.gamesdk.data.download.RexFile;
import cn.uc.gamesdk.data.download.RexProject;
import cn.uc.gamesdk.log.Logger;
import cn.uc.gamesdk.pack.SdkPreferences;
import cn.uc.gamesdk.storage.StorageFactory;
import cn.uc.gamesdk.storage.dao.FileDao;
import cn.uc.gamesdk.storage.dao.NodeDao;
import cn.uc.gamesdk.storage.dao.ProjectDao;
import cn.uc.gamesdk.util.CommonUtil;
import cn.uc.gamesdk.util.FileUtil;
import cn.uc.gamesdk.util.Listener;
import cn.uc.gamesdk.util.StringUtil;
import cn.uc.gamesdk.view.SdkWebActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Rex控制类。资源的初始化、下载、更新及html入口页面的打开都在这。
 */
public class RexUiController {
	public static final String LOG_TAG = "UIRexCtrl";
	private static final long ONE_HOUR_MILLIS = 1000l * 60 * 60;
	/**
	 * Set by initializeResources and notified at its end, or by checkUpdateAsync when isInit is
	 * true.
	 */
	public static UiConfigCallback uiRexCtrlListener = null;
	public static int updateFreq = -1;
	public static boolean initUpdateAvailable = true;
	/**
	 * When false, syncCheckUpdate and checkDownload perform no download at all.
	 */
	public static boolean updateEnabled = true;

	/**
	 * While an update runs, the listener is parked in pendingTask instead of being called,
	 * replacing any listener parked earlier. Otherwise the parked slot is cleared and the listener
	 * runs at once on the caller's thread. Synchronized on the class so parking and clearing do
	 * not interleave.
	 */
	public static synchronized void setRexDownloadListener(final UiConfigCallback rexDownloadListener) {
		if (ResourceUpdater.updating) {
			ResourceUpdater.pendingTask = rexDownloadListener;
		} else {
			ResourceUpdater.pendingTask = null;
			rexDownloadListener.onComplete();
		}
	}

	/**
	 * Returns the updating flag as it stands: true while an update is in progress.
	 */
	public static boolean isUpdating() {
		return ResourceUpdater.updating;
	}

	public static final String HTML_ENTRY_KEY = "ui_html_entry_key";

	/**
	 * Starts SdkWebActivity in webview mode with the entry key. NEW_TASK lets a non-activity
	 * context start it, and SINGLE_TOP with CLEAR_TOP reuses an existing instance after removing
	 * activities above it.
	 */
	public static void openHtmlEntry(final Context ctx, String htmlEntryKey) {
		Intent intent = new Intent(ctx, SdkWebActivity.class);
		intent.putExtra(HTML_ENTRY_KEY, htmlEntryKey);
		intent.putExtra(SdkWebActivity.ACTIVITY_WORK_TYPE, SdkWebActivity.ACTIVITY_WORK_TYPE_WEBVIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ctx.startActivity(intent);
	}

	public static final String URL_KEY = "ui_url_key";
	public static final String LOGIN_PAGE = "login";
	public static final String PAY_PAGE = "pay";
	public static final String USER_CENTER_PAGE = "user_center";

	/**
	 * Same launch as openHtmlEntry, but it also carries an explicit URL extra next to the entry
	 * key.
	 */
	public static void openUrl(Context ctx, String url, String htmlEntryKey) {
		Intent intent = new Intent(ctx, SdkWebActivity.class);
		intent.putExtra(URL_KEY, url);
		intent.putExtra(HTML_ENTRY_KEY, htmlEntryKey);
		intent.putExtra(SdkWebActivity.ACTIVITY_WORK_TYPE, SdkWebActivity.ACTIVITY_WORK_TYPE_WEBVIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ctx.startActivity(intent);
	}

	/**
	 * Same launch as openHtmlEntry, but with the wap-pay work type instead of plain webview.
	 */
	public static void openHtmlEntryInPlace(Context ctx, String htmlEntryKey) {
		Intent intent = new Intent(ctx, SdkWebActivity.class);
		intent.putExtra(HTML_ENTRY_KEY, htmlEntryKey);
		intent.putExtra(SdkWebActivity.ACTIVITY_WORK_TYPE, SdkWebActivity.ACTIVITY_WORK_TYPE_WEBVIEW_WAP_PAY);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ctx.startActivity(intent);
	}

	public static final int WORK_TYPE_FULL = 4;

	/**
	 * Opens the activity in resource-update mode with the init action. REORDER_TO_FRONT also
	 * brings an existing instance forward.
	 */
	public static void startFrontDownload(Context ctx, int sdkOperType) {
		Logger.debug(LOG_TAG, "frontDownloadAndUnzip", "前台下载与更新");

		Intent i = new Intent(ctx, SdkWebActivity.class);
		i.putExtra(SdkWebActivity.ACTIVITY_WORK_TYPE, SdkWebActivity.ACTIVITY_WORK_TYPE_REX_UPDATE);
		i.putExtra(SdkWebActivity.SDK_REX_ACTION, SdkWebActivity.SDK_REX_ACTION_INIT);
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		ctx.startActivity(i);
	}

	public static void clearAllRexData(Context ctx) {
		Logger.update(LOG_TAG, "checkInitialized", "资源模块－检查初始化－初始化和更新被屏蔽isInitUpdateVailable＝false，资源被重置");
		// Covers projects on both storage kinds, the SD card and internal storage.
		clearRexData(ctx, true);
		clearRexData(ctx, false);
		ProjectDao rexProjDao = StorageFactory.getRexProjectDao(ctx);
		NodeDao rexNodeDao = StorageFactory.getRexNodeDao(ctx);
		FileDao rexFileDao = StorageFactory.getRexFileDao(ctx);
		// Only after the files are gone are all project, node and file rows removed, including
		// projects clearRexData did not cover.
		rexProjDao.clearAll();
		rexNodeDao.clearAll();
		rexFileDao.clearAll();
		// Entry configuration is rebuilt only after all three tables are empty.
		UiRexConfig.initUiEntryConf(ctx);
	}

	/**
	 * 检查Rex是否已初始化，如未初始化，则进行初始化（解压assets中的资源）。
	 * 
	 * @param ctx context
	 */
	public static boolean initializeResources(final Context ctx, final boolean beUsingSDCard, int initUpdateFreq, UiConfigCallback listener) {
		// The foreground-download branch returns at 175 without calling this listener;
		// checkUpdateAsync with isInit true calls it instead. On every other branch it is called
		// at 184, so it must not be null there.
		uiRexCtrlListener = listener;
		// Resets the shared updater state so a stale flag or parked listener from an earlier run
		// does not affect setRexDownloadListener.
		ResourceUpdater.updating = false;
		ResourceUpdater.pendingTask = null;
		// Server-supplied update frequencies start a timed download check only when no download is
		// running and no project is waiting to be unzipped.
		SdkResponse.setUpdateFreqListener(new CodeCallback() {
			@Override
			public void onResult(int updateFreq) {
				if (!ResourceUpdater.updating && !hasPendingRexProject(ctx, beUsingSDCard)) {
					checkDownload(ctx, updateFreq, beUsingSDCard);
				} else {
					Logger.update(LOG_TAG, "handle", "资源模块－更新频率监听－资源已在下载或者已有更新，对此更新频率不做任何操作");
				}
			}
		});
		Logger.update(LOG_TAG, "checkInitialized", "资源模块－检查初始化开始");
		ProjectDao rexProjDao = StorageFactory.getRexProjectDao(ctx);
		RexProject curRexProj = rexProjDao.findValidProject(beUsingSDCard);
		if (null == curRexProj) {
			Logger.update(LOG_TAG, "checkInitialized", "资源模块－检查初始化－未初始化" + ",执行初始化");
			// If the asset copy fails, partial data is cleared and a synchronous download runs
			// with no current project, followed by an unzip. If the download also fails, nothing
			// is installed, but the listener is still called at 184.
			if (!initializeHtml(ctx, beUsingSDCard)) { //  如果初始化不成功，走联网下载这条路
				Logger.update(LOG_TAG, "checkInitialized", "资源模块－检查初始化－执行初始化失败，请求服务器实时执行下载更新");
				clearRexData(ctx, beUsingSDCard);
				if (ResourceUpdater.checkDownload(ctx, beUsingSDCard, null)) {
					Logger.update(LOG_TAG, "checkInitialized", "资源模块－检查初始化－执行初始化失败，请求服务器实时执行下载成功");
					if (ResourceUnzipUpdater.syncCheckUpdate(ctx, beUsingSDCard)) {
						Logger.update(LOG_TAG, "checkInitialized", "资源模块－检查初始化－执行初始化失败，请求服务器实时执行更新成功");
					} else {
						Logger.error(LOG_TAG, "checkInitialized", "resource manager error", "资源模块－检查初始化－没有资源项目，请求下载也失败，你这是坑爹啊～～");
					}
				}
			}
		} else { //  已经初始化了，检查完整性，决定更新方式
			Logger.update(LOG_TAG, "checkInitialized", "资源模块－检查初始化－有效资源项目：" + StringUtil.describe(curRexProj));
			// Looked up before the integrity check but used only if that check passes.
			RexProject upProj = rexProjDao.findPendingUpdate();
			boolean isRexProjIntegrity = checkRexProjIntegrity(ctx, curRexProj);
			if (!isRexProjIntegrity) { //  校验不通过。删除重来，把本地文件删掉重解压。
				// Wipes the tampered files and recopies the bundled assets; any pending update is
				// not applied on this run.
				resetRexData(ctx, beUsingSDCard);
				Logger.update(LOG_TAG, "checkInitialized", "资源模块－检查初始化－完整性校验失败" + StringUtil.describe(curRexProj));
			} else { //  校验通过。优先解压，否则前台下载，反之才是联网检查更新
				Logger.update(LOG_TAG, "checkInitialized", "资源模块－检查初始化－完整性校验成功" + StringUtil.describe(curRexProj));
				if (null != upProj) { //  解压
					Logger.update(LOG_TAG, "checkInitialized", "资源模块－检查初始化－需要更新的资源项目：" + StringUtil.describe(upProj));
					boolean isUpdateSucc = ResourceUnzipUpdater.updateRexProject(ctx, upProj);
					if (isUpdateSucc) { //  更新成功
						Logger.update(LOG_TAG, "checkInitialized", "资源模块－检查初始化－更新成功：" + StringUtil.describe(upProj));
					} else { //  更新失败，直接删除重来。
						Logger.update(LOG_TAG, "checkInitialized", "资源模块－检查初始化－更新失败：" + StringUtil.describe(upProj));
						// A failed unzip falls back to the bundled assets in the same way as a
						// failed integrity check.
						resetRexData(ctx, beUsingSDCard);
					}
				} else { //  不需要解压。
					// A foreground download happens only when no SDK page is showing and the
					// initial frequency is 0, meaning update every time.
					if (!GlobalState.sdkPageShowing && 0 == initUpdateFreq) { //  前台下载。
						Logger.update(LOG_TAG, "checkInitialized", "资源模块－检查初始化－前台更新：" + StringUtil.describe(curRexProj));
						startFrontDownload(ctx, 1);
						return true;
					}
					//  联网检查
					Logger.update(LOG_TAG, "checkInitialized", "资源模块－检查初始化－检查下载：" + StringUtil.describe(curRexProj));
					// Otherwise the download is subject to the hour-based time gate in
					// checkDownload.
					checkDownload(ctx, initUpdateFreq, beUsingSDCard);
				}
			}
		}
		UiRexConfig.initUiEntryConf(ctx);
		uiRexCtrlListener.onComplete();
		return true;
	}

	/**
	 * Both listeners run on the new worker thread, not the caller's thread; listener must be
	 * non-null.
	 */
	public static void checkUpdateAsync(final Context ctx, final boolean isInit, final boolean beUsingSDCard, final UiConfigCallback listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				syncCheckUpdate(ctx, beUsingSDCard);
				listener.onComplete();
				if (isInit && uiRexCtrlListener != null) {
					uiRexCtrlListener.onComplete();
				}
			}
		}).start();
	}

	/**
	 * Returns false when updates are disabled or when the unzip fails, after falling back to
	 * assets. A false result from ResourceUpdater.checkDownload skips the unzip and still returns
	 * true.
	 */
	public static boolean syncCheckUpdate(Context ctx, boolean beUsingSDCard) {
		if (!updateEnabled) {
			UiRexConfig.initUiEntryConf(ctx);
			Logger.update(LOG_TAG, "syncCheckUpdate", "资源模块－更新评率为零-没有启用更新机制");
			return false;
		}
		ProjectDao rexProjDao = new ProjectDao(ctx);
		RexProject curValidProj = rexProjDao.findValidProject(beUsingSDCard);
		Logger.update(LOG_TAG, "downloadUpdateRightNow", "资源模块－更新评率为零－立即下载更新");
		if (ResourceUpdater.checkDownload(ctx, beUsingSDCard, curValidProj)) {
			Logger.update(LOG_TAG, "downloadUpdateRightNow", "资源模块－更新评率为零－立即下载更新， 下载成功");
			boolean isUpdateSucc = ResourceUnzipUpdater.syncCheckUpdate(ctx, beUsingSDCard);
			if (isUpdateSucc) {
				Logger.update(LOG_TAG, "downloadUpdateRightNow", "资源模块－更新评率为零－解压");
			} else {
				// Resetting discards the half-applied update and restores the bundled asset
				// project.
				resetRexData(ctx, beUsingSDCard);
				UiRexConfig.initUiEntryConf(ctx);
				return false;
			}
		}
		UiRexConfig.initUiEntryConf(ctx);
		return true;
	}

	/**
	 * If the recopy fails, a second clear removes the directories and node and file rows of the
	 * partly copied project; project rows remain.
	 */
	public static void resetRexData(Context ctx, boolean beUsingSDCard) {
		clearRexData(ctx, beUsingSDCard);
		if (!initializeHtml(ctx, beUsingSDCard)) {
			clearRexData(ctx, beUsingSDCard);
		}
	}

	/**
	 * True when findPendingUpdate reports any project awaiting an update.
	 */
	public static boolean hasPendingRexProject(Context ctx, boolean beUsingSDCard) {
		ProjectDao rexProjDao = new ProjectDao(ctx);
		return null != rexProjDao.findPendingUpdate();
	}

	/**
	 * The listener is called on the worker thread whatever the unzip result.
	 */
	public static void unzipUpdateAsync(final Context ctx, final boolean beUsingSDCard, final UiConfigCallback listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ResourceUnzipUpdater.syncCheckUpdate(ctx, beUsingSDCard);
				listener.onComplete();
			}
		}).start();
	}

	public static void checkDownload(final Context ctx, final int updateFreq, final boolean beUsingSDCard) {
		if (!updateEnabled) {
			return;
		}
			Logger.update(LOG_TAG, "checkDownload", "资源模块－检查下载－开始执行");
			// This method reads the last update time but does not write it.
			long rexLastUpdateTime = SdkPreferences.getRexLastUpdateTime(ctx);
			long currentTimeMillis = System.currentTimeMillis();
			Logger.update(LOG_TAG, "checkDownload", "资源模块－检查下载－上次更新时间：" + rexLastUpdateTime + ",当前更新频率：" + updateFreq + "(小时), 当前系统时间：" + currentTimeMillis);
			// Proceeds when the clock went backwards or the elapsed time exceeds updateFreq hours.
			// Example: with updateFreq 24 the window is 86,400,000 ms, so an update 10 hours ago
			// (36,000,000 ms) returns here. With 0, any positive elapsed time passes, and a
			// negative updateFreq lets every elapsed time pass. The int-by-long product is
			// computed as long.
			if (!(currentTimeMillis - rexLastUpdateTime < 0 || currentTimeMillis - rexLastUpdateTime > updateFreq * ONE_HOUR_MILLIS)) {
				Logger.update(LOG_TAG, "checkDownload", "资源模块－检查下载－更新频率未满足下载更新条件");
				return;
			}
			// The download runs off the caller's thread, and its result is only logged.
			new Thread(new Runnable() {
				@Override
				public void run() {
					ProjectDao rexProjDao = StorageFactory.getRexProjectDao(ctx);
					RexProject currValidProj = rexProjDao.findValidProject(beUsingSDCard);
					boolean isDownloadSucc = ResourceUpdater.checkDownload(ctx, beUsingSDCard, currValidProj, updateFreq);
					if (isDownloadSucc) {
						Logger.update(LOG_TAG, "checkDownload", "资源模块－检查下载－下载成功, 检查对应的有效资源项目：" + StringUtil.describe(currValidProj));
					}
				}
			}).start();
	}

	public static String getHtmlEntryPath(Context context, String uiHtmlEntryKey) {
		return UiRexConfig.getEntryPath(context, uiHtmlEntryKey);
	}


	/**
	 * Deletes the UI root directory of each matching project, then its files and nodes; the
	 * project rows themselves stay.
	 */
	public static void clearRexData(Context ctx, boolean beUsingSDCard) {
		Logger.update(LOG_TAG, "clearRexData", "资源模块－清理资源数据库-清理条件，sd卡是否可用＝" + beUsingSDCard);
		ProjectDao rexProjDao = StorageFactory.getRexProjectDao(ctx);
		NodeDao rexNodeDao = StorageFactory.getRexNodeDao(ctx);
		FileDao rexFileDao = StorageFactory.getRexFileDao(ctx);
		// Only projects whose storage matches beUsingSDCard are affected.
		ArrayList<RexProject> rexProjs = rexProjDao.findAllProjects(beUsingSDCard);
		ArrayList<Long> rexProjIds = new ArrayList<Long>(rexProjs.size());
		Iterator<RexProject> i = rexProjs.iterator();
		while (i.hasNext()) {
			RexProject rexProj = i.next();
			rexProjIds.add(rexProj.getId());
			// The directory is chosen from the project's own storage flag.
			FileUtil.deleteFile(UiRexConfig.getUiRootDir(ctx, rexProj.isUsingSD()));
		}
		rexFileDao.deleteByProjectIds(rexProjIds);
		rexNodeDao.deleteByProjectIds(rexProjIds);
	}

	/* 校验资源项目是否完整可用 */
	private static boolean checkRexProjIntegrity(Context ctx, RexProject rexProj) {
		NodeDao rexNodeDao = StorageFactory.getRexNodeDao(ctx);
		FileDao rexFileDao = StorageFactory.getRexFileDao(ctx);
		// Collects the file records of every node that belongs to the project.
		ArrayList<DownloadEntry> nodeList = rexNodeDao.findNodesByProject(rexProj);
		ArrayList<RexFile> rexFileList = new ArrayList<RexFile>();
		for (int i = 0, len = nodeList.size(); i < len; i++) {
			DownloadEntry rexNode = nodeList.get(i);
			rexFileList.addAll(rexFileDao.findFilesByNode(rexNode));
		}
		Logger.update(LOG_TAG, "rexProjIntegrityCheck", "资源模块－完整性校验－数据库rexnode节点列表：" + StringUtil.describe(rexNodeDao.findAll()));
		Logger.update(LOG_TAG, "rexProjIntegrityCheck", "资源模块－完整性校验－校验节点列表：" + StringUtil.describe(nodeList));
		Logger.update(LOG_TAG, "rexProjIntegrityCheck", "资源模块－完整性校验－数据库rexfile表所有文件" + StringUtil.describe(rexFileDao.findAll()));
		Logger.update(LOG_TAG, "rexProjIntegrityCheck", "资源模块－完整性校验－文件记录" + StringUtil.describe(rexFileList));
		boolean integrityCheckSucc = true;
		// Stops at the first mismatch. A project with no file records passes, because the flag
		// stays true.
		for (RexFile rexFile : rexFileList) {
			long dbLastModified = rexFile.getLastModified();
			// Requires exact millisecond equality with the value saved by initializeHtml. For
			// example, a stored 1000 against 2000 on disk fails.
			long fileLastModified = FileUtil.getLastModified(rexFile.getPath());
			if (dbLastModified != fileLastModified) {
				integrityCheckSucc = false;
				Logger.error(LOG_TAG, "rexProjIntegrityCheck", "resource manager error", "资源完整性校验失败， 文件被修改， 文件路径＝" + rexFile.getPath() + "," + " 文件名="
						+ rexFile.getRexFileName() + ",修改时间:" + dbLastModified + "(数据库) vs " + fileLastModified);
				break;
			}
		}
		Logger.update(LOG_TAG, "rexProjIntegrityCheck", ("资源模块－完整性校验-校验结果 ＝" + integrityCheckSucc));
		return integrityCheckSucc;
	}

	/*
	 * 把assets中的初始资源项目拷贝到目标目录，并保存项目、节点及文件的数据库记录
	 */
	protected static boolean initializeHtml(Context ctx, boolean beUsingSDCard) {
		// Without an asset project, initialization fails.
		RexProject initialRexProj = UiRexConfig.loadAssetRexProj(ctx);
		if (null != initialRexProj) {
			String initialRexProjNbr = initialRexProj.getRexProjNbr();
			String assetProjFolderName = UiRexConfig.getAssetRexProjPath(initialRexProjNbr);
			String dstRexProjAbsPath = UiRexConfig.getRexProjPath(ctx, initialRexProjNbr, beUsingSDCard);
			Logger.update(LOG_TAG, "initializeHtml", "资源模块－检查初始化－执行初始化，拷贝文件，资源项目asset目录源路径：" + assetProjFolderName + "，目的路径：" + dstRexProjAbsPath);
			long startTime = System.currentTimeMillis();
			@SuppressWarnings("unused")
			long endTime = System.currentTimeMillis();
			ArrayList<DownloadEntry> rexNodeList = initialRexProj.getRexNodeList();
			boolean isCopySucc = false;
			// Maps each node number to the files copied for it, which the per-node listener fills
			// during the copy.
			final HashMap<String, ArrayList<File>> nodeNbrFileMap = new HashMap<String, ArrayList<File>>(4);
			// Stops at the first failed copy. With an empty node list isCopySucc stays false, so
			// the method returns false.
			for (int i = 0, len = rexNodeList.size(); i < len; i++) {
				String rexNodeNbr = rexNodeList.get(i).getRexNodeNbr();
				String assetNodeFolderName = assetProjFolderName + File.separator + rexNodeNbr;
				String dstRexNodeAbsPath = dstRexProjAbsPath + File.separator + rexNodeNbr;
				final ArrayList<File> fileList = new ArrayList<File>();
				Listener<File> filePasteListener = new Listener<File>() {

					@Override
					public void onFileCopied(File copiedFile) {
						fileList.add(copiedFile);
					}
				};
				isCopySucc = CommonUtil.copyAssetsFolder(ctx.getAssets(), assetNodeFolderName, dstRexNodeAbsPath, filePasteListener);
				nodeNbrFileMap.put(rexNodeNbr, fileList);
				if (!isCopySucc) {
					Logger.update(LOG_TAG, "initializeHtml", "资源模块－检查初始化－执行初始化失败，文件操作异常");
					break;
				}
			}
			endTime = System.currentTimeMillis();
			Logger.update(LOG_TAG, "initializeHtml", "资源模块－检查初始化－执行初始化，拷贝文件耗时=" + ((float) (endTime - startTime)) / 1000.0f + "s");

			if (isCopySucc) {
				Logger.update(LOG_TAG, "initializeHtml", "资源模块－检查初始化－执行初始化成功，保存资源项目及资源节点数据库记录");
				HashMap<String, Long> nodeNbrIdMap = new HashMap<String, Long>(4);

				ProjectDao rexProjDao = StorageFactory.getRexProjectDao(ctx);
				NodeDao rexNodeDao;
				FileDao rexFileDao;
				startTime = System.currentTimeMillis();
				Logger.update(LOG_TAG, "initializeHtml", "资源模块－检查初始化－执行初始化成功，保存数据库记录， 资源项目绝对路径：" + dstRexProjAbsPath);
				// The project row is saved first; node rows then reference initialRexProj.getId()
				// read after the save.
				initialRexProj.setUsingSD(beUsingSDCard);
				initialRexProj.setValid(true);
				initialRexProj.setState(RexProject.STATE_NORMAL);
				initialRexProj.setLastModified(FileUtil.getLastModified(dstRexProjAbsPath));
				rexProjDao.save(initialRexProj);

				Iterator<DownloadEntry> nodeIterator = rexNodeList.iterator();
				long rexNodeId;
				rexNodeDao = StorageFactory.getRexNodeDao(ctx);
				while (nodeIterator.hasNext()) {
					DownloadEntry n = nodeIterator.next();
					n.setRexProjId(initialRexProj.getId());
					n.setValid(true);
					n.setLastModified(FileUtil.getLastModified(dstRexProjAbsPath + File.separator + n.getRexNodeNbr()));
					// A -1 result returns false immediately, leaving the project row and earlier
					// nodes stored for callers such as resetRexData to clear.
					rexNodeId = rexNodeDao.insert(n);
					if (rexNodeId == -1) {
						return false;
					}
					nodeNbrIdMap.put(n.getRexNodeNbr(), rexNodeId);
				}
				// Builds one RexFile per copied file from its on-disk time and path;
				// checkRexProjIntegrity later compares against exactly these times.
				Iterator<String> keyIterator = nodeNbrIdMap.keySet().iterator();
				rexFileDao = StorageFactory.getRexFileDao(ctx);
				while (keyIterator.hasNext()) {
					String rexNodeNbr = keyIterator.next();
					rexNodeId = nodeNbrIdMap.get(rexNodeNbr);
					Iterator<File> fileIterator = nodeNbrFileMap.get(rexNodeNbr).iterator();
					ArrayList<RexFile> rexFileList = new ArrayList<RexFile>();
					while (fileIterator.hasNext()) {
						File f = fileIterator.next();
						RexFile rexFile = new RexFile();
						rexFile.setLastModified(f.lastModified());
						rexFile.setPath(f.getAbsolutePath());
						rexFile.setValid(true);
						rexFile.setRexNodeId(rexNodeId);
						rexFile.setRexFileName(f.getName());
						rexFileList.add(rexFile);
					}
					// Each node's file records are inserted as one batch.
					rexFileDao.insertAll(rexFileList);
				}
				endTime = System.currentTimeMillis();
				Logger.update(LOG_TAG, "initializeHtml", "资源模块－检查初始化－执行初始化成功，保存数据库耗时＝" + ((float) (endTime - startTime)) / 1000.0f + "s");
			} else {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}
}
