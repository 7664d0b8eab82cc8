/*
 * Checks a server for a newer set of resource nodes for the local project, downloads the node
 * files that differ, and records per-node change tasks for later use. checkDownload posts the
 * local project number and node versions to the "update.match.check" service. If the returned
 * project number matches, syncNodes sorts nodes by number into add ("A"), update ("U") and delete
 * ("D") tasks. Otherwise every remote node becomes an add task for a newly saved project that is
 * not yet valid. Both paths end in downloadAndSetNodes, which fetches each file through
 * downloadPackage in order and stores the tasks only when every download succeeds. The static
 * updating and pendingTask fields, used inside a block synchronized on lock, let one check run at
 * a time and run a waiting callback when a check finishes.
 */
package cn.uc.gamesdk.resource;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.uc.gamesdk.api.RequestParams;
import cn.uc.gamesdk.api.SdkHttpWorker;
import cn.uc.gamesdk.api.SdkResponse;
import cn.uc.gamesdk.api.ServerUrls;
import cn.uc.gamesdk.update.match.UpdateMatchCheckData;
import cn.uc.gamesdk.update.match.UpdateMatchCheckNodesData;
import cn.uc.gamesdk.update.match.UpdateMatchDownData;
import cn.uc.gamesdk.data.download.DownloadEntry;
import cn.uc.gamesdk.data.download.RexChange;
import cn.uc.gamesdk.data.download.RexProject;
import cn.uc.gamesdk.log.Logger;
import cn.uc.gamesdk.pack.SdkPreferences;
import cn.uc.gamesdk.storage.StorageFactory;
import cn.uc.gamesdk.storage.dao.NodeDao;
import cn.uc.gamesdk.storage.dao.ProjectDao;
import cn.uc.gamesdk.storage.dao.TaskDao;
import cn.uc.gamesdk.util.StringUtil;
import cn.uc.gamesdk.util.net.HttpConnection;
import cn.uc.gamesdk.security.SecurityUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 资源（Rex）更新检查与下载。
 */
public class ResourceUpdater {
	
	public static final String TAG = "UIRexDownload";
	/**
	 * True while a check body runs; a call that sees it set skips the request and returns false.
	 */
	protected static boolean updating = false;
	/**
	 * A callback whose onComplete runs once, at the end of the next check that gets through the
	 * locked block, and is then cleared.
	 */
	protected static UiConfigCallback pendingTask = null;
	/**
	 * Monitor that serializes the check body, including the network round trip done inside it.
	 */
	private static final Object lock = new Object();
	
	protected static boolean checkDownload(Context context, boolean beUsingSDCard, RexProject rexProj) {
		// Passes -1 as the update frequency, which the longer overload stores in
		// RexUiController.updateFreq.
		return checkDownload(context, beUsingSDCard, rexProj, -1);
	}
	
	/**
	 * Returns true only when every needed download succeeded and the tasks were saved. It returns
	 * false when the check is skipped, the request fails, the JSON is malformed, nothing changed,
	 * the client API check fails, or a download fails.
	 */
	protected static boolean checkDownload(Context context, boolean beUsingSDCard, RexProject rexProj, int updateFrequency) {
		boolean downloading = false;
		ProjectDao rexProjDao = StorageFactory.getRexProjectDao(context);
		// The unlocked test avoids waiting on the lock when a check is running or a project is
		// already waiting to be applied.
		if (!updating && rexProjDao.getUpdatedProject() == null) {
			synchronized(lock) {
				// A check that ran while this one waited may have left a project to apply.
				if (rexProjDao.getUpdatedProject() != null) {
					// This return comes before updating is set, so no flag needs resetting here.
					return false;
				}
				// Set update frequency
				RexUiController.updateFreq = updateFrequency;
				updating = true;
				// send request to sdkserver
				UpdateMatchCheckData checkData = new UpdateMatchCheckData();
				// checkProjNbr stays null when there is no local project, so the equals test below
				// always fails and the full-download branch runs.
				String checkProjNbr = null;	
				ArrayList<DownloadEntry> checkValidNodes = null;
				if (rexProj != null) {
					checkProjNbr = rexProj.getRexProjNbr();
					NodeDao rexNodeDao = StorageFactory.getRexNodeDao(context);
					// These local nodes are reused later as the current side of the node-by-node
					// comparison.
					checkValidNodes = rexNodeDao.getValidNodes(rexProj);
					// 当前有效的节点列表
					Iterator<DownloadEntry> it = checkValidNodes.iterator();
					ArrayList<UpdateMatchCheckNodesData> nodes = new ArrayList<UpdateMatchCheckNodesData>();
					
					while (it.hasNext()) {
						DownloadEntry tmpRexNode = it.next();
						UpdateMatchCheckNodesData nodeData = new UpdateMatchCheckNodesData();
						nodeData.setNodeNbr(tmpRexNode.getRexNodeNbr());
						nodeData.setVersion(tmpRexNode.getVersion());
						nodes.add(nodeData);
					}
					
					checkData.setNodes(nodes);
					checkData.setProjectNbr(rexProj.getRexProjNbr());
				} else {
					Logger.debug(TAG, "updateMatchCheck", "资源模块－检查下载－本地不存在有效项目， checkRexProj＝null");
					// With no local project, the request carries an empty project number and no
					// node list.
					checkData.setProjectNbr("");
					checkData.setNodes(null);
				}
				Logger.debug(TAG, "updateMatchCheck", "资源模块－检查下载－请求sdkserver,service=update.match.check的data数据" + checkData.toJsonObject().toString());
				// The response is awaited here while the lock is held, so other callers block
				// until it returns.
				SdkResponse response = SdkHttpWorker.post(context, "update.match.check", checkData);
				Logger.debug(TAG, "updateMatchCheck", "资源模块－检查下载－请求sdkserver,service=update.match.check的响应=" + response.toJsonString());
				if (response.isSuccess()) {
					// A missing projectNbr or nodes key throws JSONException. The catch below
					// leaves downloading false.
					JSONObject dataJson = (JSONObject) response.getData();
					try {
						String project_nbr = dataJson.getString("projectNbr");
						JSONArray nodes = dataJson.getJSONArray("nodes");
						ArrayList<DownloadEntry> remoteRexNodeList = parseNodes(nodes);
						// A matching project number leads to an incremental sync; any other value
						// starts a fresh project.
						if (checkProjNbr != null && checkProjNbr.equals(project_nbr)) {
							Logger.debug(TAG, "updateMatchCheck", "资源模块－检查下载－资源项目代码一致，资源项目代码＝" + checkProjNbr + "，进行节点比对");
							// handl nodes including "A,U,D"
							if (syncNodes(context, rexProj, checkValidNodes, remoteRexNodeList)) {
								downloading = true;
							}
						} else {
							Logger.debug(TAG, "updateMatchCheck", "资源模块－检查下载－项目代码不一致，是新的资源项目，老项目代码＝" + checkProjNbr +  "新项目代码＝" + project_nbr);
							// The new project is saved as not valid before any download, and its
							// id links the tasks built below. If a later download fails, this row
							// stays and only the tasks are cleared.
							RexProject nRexProj = new RexProject();
							nRexProj.setRexProjNbr(project_nbr);
							nRexProj.setValid(false);
							nRexProj.setState(RexProject.STATE_NORMAL);
							nRexProj.setUsingSD(beUsingSDCard);
							long rexProjId = rexProjDao.save(nRexProj);
							Iterator<DownloadEntry> remoteIt = remoteRexNodeList.iterator();
							ArrayList<RexChange> rexNodeTaskList = new ArrayList<RexChange>();
							while (remoteIt.hasNext()) {
								DownloadEntry tmpRexNode = remoteIt.next();
								// The temp path is set both on the node, where downloadPackage
								// reads it, and on the task that records where the file went.
								String downloadPath = UiRexConfig.getUiTempPath(context, tmpRexNode);
								tmpRexNode.setDownPath(downloadPath);
								
								// 临时保存节点任务
								RexChange rexNodeTask = new RexChange();
								rexNodeTask.setRexProjId(rexProjId);
								rexNodeTask.setRexNodeNbr(tmpRexNode.getRexNodeNbr());
								rexNodeTask.setDownPath(downloadPath);
								rexNodeTask.setEntry(tmpRexNode.getEntry());
								rexNodeTask.setNewVer(tmpRexNode.getVersion());
								rexNodeTask.setOper("A");
								rexNodeTaskList.add(rexNodeTask);
							}
							
							// The whole remote set must satisfy the client API before anything
							// downloads. Otherwise nothing is downloaded.
							if (UiRexConfig.isRexNodesFitClientApi(context, remoteRexNodeList)) {
								// 执行下载
								if (downloadAndSetNodes(context, nRexProj, remoteRexNodeList, rexNodeTaskList)) {
									downloading = true;
								}
							} else {
								Logger.debug(TAG, "updateMatchCheck", "资源模块－检查下载－全量更新包无法满足客户端api要求");
							}
						}
					} catch (JSONException e) {
						Logger.error(TAG, "systemUpdate", "resource manager error", "json异常", e);
					}
				} else {
					Logger.debug(TAG, "updateMatchCheck", "资源模块－检查下载－请求失败, 消息＝" + response.getMessage());
				}
				// check end
				updating = false;
				// run pending callback task
				if (pendingTask != null) {
					pendingTask.onComplete();
					pendingTask = null;
				}
				
				// Recorded after every check that ran its body, whether the request, parse or
				// downloads succeeded or not.
				SdkPreferences.setRexLastUpdateTime(context, System.currentTimeMillis());
			}
		} else {
			Logger.debug(TAG, "checkDownload", "资源模块－检查下载－资源已在下载或有更新节点，不执行资源下载请求");
		}
		
		return downloading;
	}

	/**
	 * Each array element must have string fields nbr, ver, entry and file. Any missing key throws
	 * and aborts the whole check, not just that node.
	 */
	private static ArrayList<DownloadEntry> parseNodes(JSONArray nodes) throws JSONException {
		ArrayList<DownloadEntry> remoteRexNodeList = new ArrayList<DownloadEntry>();
		int len = nodes.length();
		for (int i = 0; i < len; i++) {
			JSONObject node = nodes.getJSONObject(i);
			String nbr = node.getString("nbr");
			String ver = node.getString("ver");
			String entry = node.getString("entry");
			String file = node.getString("file");
			DownloadEntry rexNode = new DownloadEntry();
			rexNode.setRexNodeNbr(nbr);
			rexNode.setVersion(ver);
			rexNode.setEntry(entry);
			rexNode.setFile(file);
			remoteRexNodeList.add(rexNode);
		}
		return remoteRexNodeList;
	}
	
	/**
	 * 
	 * 下载节点，并等待: 下载成功->保存节点修改任务，失败->清空修改任务; 
	 */
	private static boolean downloadAndSetNodes(Context context, RexProject rexProj, ArrayList<DownloadEntry> downloadingNodes, ArrayList<RexChange> rexNodeTaskList) {
		// The method returns downloading, which is true only in the success branch that saves the
		// tasks.
		boolean downloading = false;
		// Starts true, so an empty download list counts as success. For example, a sync with only
		// "D" tasks downloads nothing, saves its tasks and marks the project pending update.
		boolean downloadSuccess = true;
		// 执行下载
		Logger.debug(TAG, "downloadAndSetNodes", "资源模块－检查下载－执行下载，所需要下载的节点列表：" + StringUtil.listToString(downloadingNodes));
		Logger.debug(TAG, "downloadAndSetNodes", "资源模块－检查下载－执行下载，所需要保存的节点任务列表：" + StringUtil.listToString(rexNodeTaskList));
		Iterator<DownloadEntry> dIt = downloadingNodes.iterator();
		// Downloads run in list order and stop at the first failure; later nodes are not
		// attempted.
		while (dIt.hasNext()) {
			DownloadEntry rexNode = dIt.next();
			downloadSuccess = downloadPackage(context, rexNode);
			if (!downloadSuccess) {
				Logger.debug(TAG, "downloadAndSetNodes", "资源模块－检查下载－节点下载失败，节点代码＝" + rexNode.getRexNodeNbr());
				break;
			} else {
				Logger.debug(TAG, "downloadAndSetNodes", "资源模块－检查下载－节点下载成功，节点代码＝" + rexNode.getRexNodeNbr());
			}
		}
		
		// 保存节点任务到数据库
		TaskDao rexNodeTaskDao = new TaskDao(context);
		// On success every task is inserted before the project state is changed to
		// STATE_PENDING_UPDATE and saved.
		if (downloadSuccess) {
			Logger.debug(TAG, "downloadAndSetNodes", "资源模块－检查下载－全部节点下载完成，保存节点任务");
			Iterator<RexChange> rIt = rexNodeTaskList.iterator();
			while (rIt.hasNext()) {
				RexChange rexNodeTask = rIt.next();
				
				Logger.debug(TAG, "downloadAndSetNodes", "资源模块－检查下载－保存节点任务 rexnodenbr＝" + rexNodeTask.getRexNodeNbr() + ", rex_proj_id=" + rexNodeTask.getRexProjId());
				rexNodeTaskDao.insert(rexNodeTask);
			}
			
			ProjectDao rexProjDao = StorageFactory.getRexProjectDao(context);
			rexProj.setState(RexProject.STATE_PENDING_UPDATE);
			rexProjDao.save(rexProj);
			
			downloading = true;
		} else {
			Logger.debug(TAG, "downloadAndSetNodes", "资源模块－检查下载－部分节点下载失败，清空节点任务");
			// 清空节点任务
			rexNodeTaskDao.deleteAll();
			downloading = false;
		}
		
		return downloading;
	}
	
	/**
	 * 
	 * 从sdkserver管请求回来的node同步节点
	 * @param context 上下文
	 */
	private static boolean syncNodes(Context context, RexProject curRexProj, ArrayList<DownloadEntry> curRexNodeList, ArrayList<DownloadEntry> remoteRexNodeList) {
		boolean downloading = false;
		// Both lists are keyed by node number; a null list gives an empty map.
		HashMap<String, DownloadEntry> curRexNodeMap = toNodeMap(curRexNodeList);
		HashMap<String, DownloadEntry> remoteRexNodeMap = toNodeMap(remoteRexNodeList);
		
		// 合并节点列表中的所有key
		Set<String> allkeys = new HashSet<String>(curRexNodeMap.keySet());
		allkeys.addAll(remoteRexNodeMap.keySet());
		Iterator<String> it = allkeys.iterator();
	
		// 存储节点操作信息（增加、更新、删除）
		ArrayList<DownloadEntry> downloadingNodes = new ArrayList<DownloadEntry>();
		ArrayList<DownloadEntry> deleteNodes = new ArrayList<DownloadEntry>();
		ArrayList<RexChange> rexNodeTaskList = new ArrayList<RexChange>();
		ArrayList<DownloadEntry> preUpdatedRexNodeList = new ArrayList<DownloadEntry>();
		
		
		while (it.hasNext()) {
			String nodeNbr = it.next();
			DownloadEntry curRexNode = curRexNodeMap.get(nodeNbr);
			DownloadEntry remoteRexNode = remoteRexNodeMap.get(nodeNbr);
			// The key came from the union, so when the local node is absent the remote node must
			// be present.
			if (curRexNode == null) {
				Logger.debug(TAG, "updateMatchCheck", "资源模块－检查下载－资源节点比对，本地没有的节点：" + remoteRexNode.getRexNodeNbr());
				downloadingNodes.add(remoteRexNode);
				String downloadPath = UiRexConfig.getUiTempPath(context, remoteRexNode);
				remoteRexNode.setDownPath(downloadPath);
				preUpdatedRexNodeList.add(remoteRexNode);
				
				RexChange rexNodeTask = new RexChange();
				rexNodeTask.setRexProjId(curRexProj.getId());
				rexNodeTask.setRexNodeNbr(nodeNbr);
				rexNodeTask.setEntry(remoteRexNode.getEntry());
				rexNodeTask.setDownPath(downloadPath);
				rexNodeTask.setNewVer(remoteRexNode.getVersion());
				rexNodeTask.setOper("A");
				rexNodeTaskList.add(rexNodeTask);
			} else if (remoteRexNode == null) {
				// Delete tasks carry no entry, path or version. The node is left out of
				// preUpdatedRexNodeList, so the API check sees only the nodes that will exist
				// afterwards.
				deleteNodes.add(curRexNode);
				
				RexChange rexNodeTask = new RexChange();
				rexNodeTask.setRexProjId(curRexProj.getId());
				rexNodeTask.setRexNodeNbr(nodeNbr);
				rexNodeTask.setOper("D");
				rexNodeTaskList.add(rexNodeTask);
				Logger.debug(TAG, "updateMatchCheck", "资源模块－检查下载－资源节点比对，要删除的节点：" + curRexNode.getRexNodeNbr());
			} else if (!curRexNode.getVersion().equals(remoteRexNode.getVersion())){
				// 本地节点和服务节点版本不一致
				String downloadPath = UiRexConfig.getUiTempPath(context, remoteRexNode);
				remoteRexNode.setDownPath(downloadPath);
				
				downloadingNodes.add(remoteRexNode);
				preUpdatedRexNodeList.add(remoteRexNode);
				
				RexChange rexNodeTask = new RexChange();
				rexNodeTask.setRexProjId(curRexProj.getId());
				rexNodeTask.setEntry(remoteRexNode.getEntry());
				rexNodeTask.setRexNodeNbr(nodeNbr);
				rexNodeTask.setDownPath(downloadPath);
				rexNodeTask.setNewVer(remoteRexNode.getVersion());
				rexNodeTask.setOper("U");
				rexNodeTaskList.add(rexNodeTask);
				Logger.debug(TAG, "updateMatchCheck", "资源模块－检查下载－资源节点比对，节点版本不一致：老＝" + curRexNode.getRexNodeNbr() + ", 新＝" + remoteRexNode.getRexNodeNbr());
			} else {
				// 节点版本一致
				preUpdatedRexNodeList.add(remoteRexNode);
			}
		}
		
		// 收集到以上3种任务后，执行节点同步
		// 1.从服务器下载新节点和更新节点
		// 2.保存
		if (rexNodeTaskList.size() > 0) {
			if (UiRexConfig.isRexNodesFitClientApi(context, preUpdatedRexNodeList)) {
				if (downloadAndSetNodes(context, curRexProj, downloadingNodes, rexNodeTaskList)) {
					downloading = true;
				}
			} else {
				Logger.debug(TAG, "updateMatchCheck", "资源模块－检查下载－增量更新包无法满足客户端api要求");
				downloading = false;
			}
		} else {
			Logger.debug(TAG, "updateMatchCheck", "资源模块－检查下载－资源节点比对，节点版本一致，不再下载");
			downloading = false;
		}
		return downloading;
	}

	private static boolean downloadPackage(Context context, DownloadEntry rexNode) {
		boolean isSuccess = false;
		// The request names the file and the node's download key, and its serialized form is
		// encrypted before it is sent to the host URL.
		UpdateMatchDownData downData = new UpdateMatchDownData();
		downData.setFile(rexNode.getFile());
		downData.setDownKey(rexNode.getDownKey());
		RequestParams requestParams = new RequestParams(context, "update.package.down");
		requestParams.setData(downData);

		// The handler runs on the main looper and only logs progress. The result of this method
		// comes from the return value of startDownload, not from these messages.
		Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case HttpConnection.MSG_START:
					// 开始
					Logger.debug(TAG, "updatePackageDown", "资源模块－更新包下载－下载开始，下载文件大小＝" + msg.obj);
					break;
				case HttpConnection.MSG_PROGRESS:
					break;
				case HttpConnection.MSG_FINISHED:
					// 结束
					Logger.debug(TAG, "updatePackageDown", "资源模块－更新包下载－下载成功");
					break;
				default:
					Logger.debug(TAG, "updatePackageDown", "资源模块－更新包下载－下载出错");
					break;
				}
				return false;
			}
		});
		
		Logger.debug(TAG, "updatePackageDown", "资源模块－更新包下载－发起请求＝" + requestParams.toString());
		HttpConnection httpConnection = new HttpConnection(context);
		String downLoadPath = rexNode.getDownPath();
		String downLoadFileName = rexNode.getFile();
		// A node with an empty file name counts as downloaded without any transfer.
		if (StringUtil.isEmpty(downLoadFileName)) {
			isSuccess = true;
		}else{
			// A null download path leaves isSuccess false, so the caller stops downloading and
			// clears the tasks.
			if (downLoadPath == null) {
				Logger.debug(TAG, "updatePackageDown", "下载路径或者文件名为空downPath＝" +downLoadPath + ", filename="+downLoadFileName);
			}else{
				// The folder is everything before the last separator of the download path. The
				// file is written there under the server-supplied name, which getUiTempPath made
				// the last segment of the path.
				int index = downLoadPath.lastIndexOf(File.separator);
				// A path with no separator has no folder part and also yields false.
				if (index!=-1) {
					String downFilePath = downLoadPath.substring(0, index);
					Logger.debug(TAG, "updatePackageDown", "下载路径或者文件名downPath＝" +downLoadPath + ", filename="+downLoadFileName);
					// The download runs only when the server-supplied name resolves to a location
					// inside the target folder.
					if (isInsideFolder(downFilePath, downLoadFileName)) {
						isSuccess = httpConnection.startDownload(ServerUrls.getHostUrl(), SecurityUtil.encrypt(requestParams.toString()), handler, downFilePath, downLoadFileName);	
					} else {
						Logger.debug(TAG, "updatePackageDown", "下载文件名不在下载目录内downPath＝" +downLoadPath + ", filename="+downLoadFileName);
					}
				}
			}
		}
		return isSuccess;
	}
	
	/**
	 * Both paths are made canonical, which resolves "." and "..", so a name cannot reach outside
	 * the folder. For example, folder /d/tmp with "a.zip" gives /d/tmp/a.zip, which passes, while
	 * "../x" gives /d/x, which fails. Adding the separator to the prefix stops /d/tmpx from
	 * matching /d/tmp. An IOException counts as outside.
	 */
	private static boolean isInsideFolder(String folder, String fileName) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(folder, fileName).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	private static HashMap<String, DownloadEntry> toNodeMap(ArrayList<DownloadEntry> rexNodeList) {
		HashMap<String, DownloadEntry> nodeMap = null;
		if (rexNodeList != null) {
			nodeMap = new HashMap<String, DownloadEntry>(4);
			Iterator<DownloadEntry> it = rexNodeList.iterator();
			while (it.hasNext()) {
				DownloadEntry tmpRexNode = it.next();
				// If two entries share a node number, the later one replaces the earlier in the
				// map.
				nodeMap.put(tmpRexNode.getRexNodeNbr(), tmpRexNode);
			}
		} else {
			nodeMap = new HashMap<String, DownloadEntry>(0);
		}
		
		return nodeMap;
	}
	
}
