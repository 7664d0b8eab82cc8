/*
 * Applies a pending update to one stored resource project. syncCheckUpdate asks storage for the
 * project to update and hands it to updateRexProject; if that fails, it wipes the resource data
 * and re-initializes it. updateRexProject makes two passes over the project's node tasks. The
 * first pass unpacks add/update packages into per-node directories and deletes the directories of
 * removed nodes, collecting each node's extracted files and its json file in two maps. The second
 * pass runs only if every unpack succeeded: it writes node and file records, applies the file
 * deletions listed in each node's json, and drops the records of removed nodes. Both outcomes
 * reset the project state and clear the task list.
 */
package cn.uc.gamesdk.resource;

import android.content.Context;

import cn.uc.gamesdk.data.download.DownloadEntry;
import cn.uc.gamesdk.data.download.RexChange;
import cn.uc.gamesdk.data.download.RexFile;
import cn.uc.gamesdk.data.download.RexProject;
import cn.uc.gamesdk.log.Logger;
import cn.uc.gamesdk.storage.StorageFactory;
import cn.uc.gamesdk.storage.dao.NodeDao;
import cn.uc.gamesdk.storage.dao.ProjectDao;
import cn.uc.gamesdk.storage.dao.FileDao;
import cn.uc.gamesdk.storage.dao.TaskDao;
import cn.uc.gamesdk.util.CommonUtil;
import cn.uc.gamesdk.util.FileUtil;
import cn.uc.gamesdk.util.Listener;
import cn.uc.gamesdk.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 压缩包更新处理器（现在只处理一个正在检查更新或其他阶段的项目） **/
public class ResourceUnzipUpdater {

	private static final String ACTION_DELETE = "D";

	public static final String LOG_TAG = "UIRexUnzip";

	/** 对一个资源项目进行更新处理 **/
	protected static boolean updateRexProject(Context ctx, RexProject toUpProj) {
		// Result flag. Each add/update task in the first pass overwrites it, and a false value
		// stops that pass at once. Delete tasks never change it. The second pass can set it false
		// on a json error, but that pass keeps going.
		boolean isOperAllSucc = true;

		long rexProjId = toUpProj.getId();
		// 获取当前资源项目的编号
		String toUpRexProjNbr = toUpProj.getRexProjNbr();
		// Each node is unpacked into a subdirectory named by its node number under this path.
		String rexProjAbsPath = UiRexConfig.getRexProjPath(ctx,
				toUpRexProjNbr, toUpProj.isUsingSD()); // 获取存储的路径
		// 获取当前资源项目需要进行更新的节点信息
		TaskDao rexNodeTaskDao = new TaskDao(ctx);
		ArrayList<RexChange> rexNodeTaskList = rexNodeTaskDao.getTasks(toUpProj);
		// With no tasks, the project is marked valid and normal and true is returned, without
		// touching any files.
		if (rexNodeTaskList.size() == 0) { // 如果没有要更新的信息
			Logger.debug(LOG_TAG, "toUpdateRexProj", "资源模块－执行解压更新－：即将更新的资源节点任务列表为空, 检查生成任务列表的代码");
			ProjectDao rexProjDao = StorageFactory.createProjectDao(ctx);
			// 更新项目信息
			toUpProj.setValid(true);
			toUpProj.setState(RexProject.STATE_NORMAL);
			// 更新项目记录
			rexProjDao.update(toUpProj);

			return true;
		}
		Logger.debug(LOG_TAG, "toUpdateRexProj", "资源模块－执行解压更新－数据库所有节点任务列表：" + StringUtil.toLogString(rexNodeTaskDao.getAllTasks()));
		Logger.debug(LOG_TAG, "toUpdateRexProj", "资源模块－执行解压更新－节点任务列表：" + StringUtil.toLogString(rexNodeTaskList));

		// 需要进行更新
		Iterator<RexChange> rexNodeTaskIterator = rexNodeTaskList.iterator();

		// nodeJsonMap：nodeNbr-->new File(rexProjectPath+"/"+nodeNbr+"/node.json")
		final HashMap<String, File> nodeJsonMap = new HashMap<String, File>(0x4);
		// 资源节点文件列表
		// key：rexNodeNbr -->ArrayList<File>
		final HashMap<String, ArrayList<File>> nodeFileListMap = new HashMap<String, ArrayList<File>>(
				0x4);

		String oper; // 操作标志

		String rexNodeNbr;
		RexChange rexNodeTask;
		// A break here skips every later task, so those nodes get no entry in nodeFileListMap and
		// none of their packages are unpacked.
		while (rexNodeTaskIterator.hasNext()) {

			rexNodeTask = rexNodeTaskIterator.next();
			oper = rexNodeTask.getOper();
			rexNodeNbr = rexNodeTask.getRexNodeNbr();
			// Filled by the unzip listener below. Json files are routed to nodeJsonMap instead. If
			// a node number appears in two tasks, the later put replaces the earlier list.
			final ArrayList<File> fileList = new ArrayList<File>();

			// 获取当前节点解压的路径
			final String toUnzipPath = rexProjAbsPath + File.separator
					+ rexNodeNbr + File.separator;
			// 如果标志位A（添加）以及标志位U（更新）
			if ("A".equals(oper) || "U".equals(oper)) {
				// 从rex change数据结构中获取的下载的节点文件路径
				String downPath = rexNodeTask.getDownPath();
				// An empty download path means there is nothing to unpack. The task still counts
				// as a success, and the second pass saves the node record with an empty file list.
				if (!StringUtil.isEmpty(downPath)) { // 如果获取到的下载路径非空

					final File downFile = new File(downPath);
					// 打印 判断路径是否存在
					Logger.debug(
							LOG_TAG,
							"toUpdateRexProj",
							"执行解压更新：添加或者更新节点 节点临时文件path＝"
									+ downPath);
					// A missing temporary package counts as a failure and ends the first pass.
					if (downFile.exists()) {
						try {
							// The anonymous listener can only read a final local, so the loop
							// variable is copied here.
							final String nodeNbr = rexNodeNbr;

							// 解压downFile到toUnzipPath（监听获得nodeJsonMap与fileList两个容器）
							isOperAllSucc = FileUtil
									.unzip(new FileInputStream(downPath),
											toUnzipPath,
											new Listener<File>() {

												@Override
												public void onFileCopied(
														File obj) {
													// Any name ending in "json" is taken as the node
													// descriptor. If several match, the last one copied
													// wins, and none of them is recorded as a plain
													// file.
													if (obj != null
															&& obj.getName()
																	.endsWith(
																			"json")) {
														nodeJsonMap.put(nodeNbr,
																obj);
													} else {
														fileList.add(obj);
													}
												}

											});
						} catch (FileNotFoundException e) {
							Logger.debug(LOG_TAG, "toUpdateRexProj", "执行解压更新：解压失败，解压时候找不到路径");
							isOperAllSucc = false;

						} finally {
							Logger.debug(LOG_TAG, "toUpdateRexProj",
									"执行解压更新：删除临时文件 path＝" + downFile.getPath());
							// Runs whether unzip returned or threw, so the temporary package is
							// removed in both cases.
							downFile.delete(); // 删除该临时文件
						}
					} else {
						isOperAllSucc = false;
					}
				} else {
					// Resets the flag for this task, as described for the empty-path case above.
					isOperAllSucc = true;
				}

				if (!isOperAllSucc) {
					// 跳出循环
					break;
				}
			}

			// Deleting the node directory also removes any child nodes stored beneath it. No json
			// is read for a deleted node.
			if ("D".equals(oper)) {
				FileUtil.delete(toUnzipPath); // 删除该节点包括（它的子节点）
				Logger.debug(LOG_TAG, "toUpdateRexProj", "执行解压更新：删除节点，删除路径 ＝ "
						+ toUnzipPath);
			}

			// 放入节点文件列表映射
			nodeFileListMap.put(rexNodeNbr, fileList);

		}
		Logger.debug(LOG_TAG, "toUpdateRexProj", "执行解压更新：节点文件列表＝"
				+ StringUtil.toLogString(nodeFileListMap));

		// 如果资源文件解压和删除成功了
		ProjectDao rexProjDao = StorageFactory.createProjectDao(ctx);
		// Database records are written only after every package has unpacked, so a failed unpack
		// leaves the stored node and file records untouched.
		if (isOperAllSucc) {
			Logger.debug(LOG_TAG, "toUpdateRexProj", "执行解压更新：文件解压成功，存储数据库数据");
			NodeDao rexNodeDao = StorageFactory.createNodeDao(ctx);
			FileDao rexFileDao = StorageFactory.getRexFileDao(ctx);

			// 再次遍历节点任务表
			rexNodeTaskIterator = rexNodeTaskList.iterator();
			while (rexNodeTaskIterator.hasNext()) {
				rexNodeTask = rexNodeTaskIterator.next();
				oper = rexNodeTask.getOper();
				rexNodeNbr = rexNodeTask.getRexNodeNbr();

				if ("U".equals(oper) || "A".equals(oper)) {
					DownloadEntry rexNode = new DownloadEntry();
					rexNode.setRexNodeNbr(rexNodeNbr); // 节点的编号从task表中取
					rexNode.setValid(true); // 有效的
					rexNode.setRexProjId(rexProjId); // 所隶属的项目编号
					String oldVersion = rexNode.getVersion();
					rexNode.setVersion(rexNodeTask.getNewVer()); // 资源节点新的版本号
					rexNode.setEntry(rexNodeTask.getEntry()); // 资源节点新的入口文件

					// The id read next becomes the foreign key of this node's file records.
					rexNodeDao.save(rexNode);
					long rexNodeId = rexNode.getId();
					Logger.debug(
							LOG_TAG,
							"toUpdateRexProj",
							"执行解压更新－存储数据库－节点更新 old＝"
									+ oldVersion + ", new=" + rexNodeTask.getNewVer());

					// 处理解压得到的文件列表
					if (nodeFileListMap.get(rexNodeNbr) != null) { // 如果该节点有文件列表的话
						// Each extracted non-json file becomes a record holding its absolute path
						// and modification time.
						Iterator<File> fileIterator = nodeFileListMap.get(rexNodeNbr)
								.iterator();
						while (fileIterator.hasNext()) {
							File file = fileIterator.next();
							RexFile rexFile = new RexFile();
							rexFile.setLastModified(file.lastModified());
							rexFile.setPath(file.getAbsolutePath());
							rexFile.setValid(true);
							rexFile.setRexNodeId(rexNodeId);
							rexFile.setRexFileName(file.getName());

							rexFileDao.save(rexFile);
						}
					}

					// 根据该节点所对应的node.json文件,把该节点信息存库
					File nodeJsonfile = nodeJsonMap.get(rexNodeNbr);
					if (nodeJsonfile != null && nodeJsonfile.exists()) { // 非空判断 -
																			// 存在

						 String nodeJsonStr = null;
						try {
							nodeJsonStr = FileUtil.readFile(nodeJsonfile);
							Logger.debug(LOG_TAG, "toUpdateRexProj", "执行解压更新：node.json文件内容＝"
									+ nodeJsonStr);

							final JSONObject nodeJsonObj = new JSONObject(nodeJsonStr);

							// Expected shape: {"files":[{"file":"./img/a.png","action":"D"}]}. For
							// node "n1" that entry strips "./" and resolves to
							// rexProjAbsPath/n1/img/a.png.
							JSONArray jsonArr = (JSONArray) nodeJsonObj
									.get("files");
							int len = jsonArr.length();
							for (int j = 0; j < len; j++) {
								JSONObject jsonObj = jsonArr.getJSONObject(j);
								String nodeFilePath = jsonObj.getString("file");
								String nodeFileAction = jsonObj.getString("action");
								if (nodeFilePath.startsWith("./")) {  // 去掉开头的"./"
									nodeFilePath = nodeFilePath.substring("./".length());
								} 
								// 操作是删除的处理
								if ("D".equals(nodeFileAction)) {  // 如果操作是删除
									String toDelPath = rexProjAbsPath
											+ File.separator
											+ rexNodeNbr
											+ File.separator
											+ nodeFilePath;
									// 根据节点ID与删除路径
									RexFile toDelRexFile = rexFileDao.findFile(rexNodeId, toDelPath);
									// A lookup finds the record only when this built path equals
									// the path stored for the file. A file without a record is
									// only logged, and the file on disk is left in place.
									if(toDelRexFile != null) {
										FileUtil.delete(toDelPath); // 删除文件
										rexFileDao.delete(toDelRexFile);
									} else {
										Logger.debug(LOG_TAG, "toUpdateRexProj",
												"执行解压更新：删除的文件在数据库找不到记录 rexNodeNbr= " + rexNodeNbr + 
												",toDelPath = " + toDelPath);
									}								
								}
							}

							// The descriptor is deleted only after all of its entries are applied.
							// On an exception it stays on disk.
							nodeJsonfile.delete(); // 删除该json文件

							Logger.debug(LOG_TAG, "toUpdateRexProj",
									"执行解压更新：node.json文件执行成功");

						} catch (IOException e) {
							Logger.error(LOG_TAG, "toUpdateRexProj",
									"resource manager error",
									"FileUtil readFile异常。文件找不到或者读取异常", e); 
							// The loop continues after a json error, and the project is still
							// marked normal below. Yet the method returns false, so
							// syncCheckUpdate then wipes and re-initializes all resource data.
							isOperAllSucc = false;
						} catch (JSONException e) {
							Logger.error(LOG_TAG, "toUpdateRexProj",
									"resource manager error", "node.json解析异常");			
							isOperAllSucc = false;
						}
					} else {
						Logger.warn(
								LOG_TAG,
								"toUpdateRexProj",
								"执行解压更新：rexNodeNbr="
										+ rexNodeNbr + "找不到对应的node.json文件");
					}

				}

				// The record found here is passed to delete, and its id is then used to drop every
				// file record of the node.
				if ("D".equals(oper)) { // 处理需要删除的节点
					DownloadEntry rexNode =  rexNodeDao.findNode(rexProjId, rexNodeNbr);
					rexNodeDao.delete(rexNode);
					rexFileDao.deleteByNodeId(rexNode.getId());
				}
			}

			// 更新项目状态
			toUpProj.setValid(true);
			toUpProj.setState(RexProject.STATE_NORMAL);
			rexProjDao.update(toUpProj);

			// Takes no project argument; the task table is emptied so the same tasks are not
			// replayed on the next check.
			rexNodeTaskDao.clearTasks(); // 清除所有的节点任务表

		} else {
			Logger.debug(LOG_TAG, "toUpdateRexProj", "执行解压更新：文件解压失败，");
			// A project that was valid before keeps serving its previous content and returns to
			// normal. A project that never became valid is removed.
			if (toUpProj.isValid()) { // 标识为有效项目
				toUpProj.setState(RexProject.STATE_NORMAL); // 重设状态,更新
				rexProjDao.update(toUpProj);
			} else {
				// 删除该项目
				rexProjDao.delete(toUpProj);
			}

			// 清除节点任务表
			rexNodeTaskDao.clearTasks();
		}
		Logger.debug(LOG_TAG, "toUpdateRexProj",
				"执行解压更新：方法结束当前有效资源项目：" + StringUtil.toLogString(rexProjDao.getValidProjects(CommonUtil.isSdCardMounted())));
		Logger.debug(LOG_TAG, "toUpdateRexProj",
				"执行解压更新：方法结束当前所有资源项目：" + StringUtil.toLogString(rexProjDao.getAllProjects()));
		return isOperAllSucc;
	}

	/** 同步调用检查解压更新任务－寻找可以要进行更新并且更新的项目 **/
	public static boolean syncCheckUpdate(Context ctx, boolean beUsingSDCard) {
		// When updates are disabled, nothing is read and the entry configuration is not rebuilt.
		if (!RexUiController.updateEnabled) {
			Logger.debug(LOG_TAG, "syncCheckUpdate", "执行解压更新-没有启用更新机制");
			return false; // 检查是否支持更新机制，不支持的话直接返回
		}
		boolean isUr = false;
		ProjectDao rexProjDao = StorageFactory.createProjectDao(ctx);
		// 找出数据库中需要进行更新的项目
		RexProject toUpProj = rexProjDao.getProjectToUpdate();
		if (toUpProj != null) {
			if (updateRexProject(ctx, toUpProj)) {
				isUr = true;

			} else {
				// 删除解压失败的项目数据
				RexUiController.clearRexData(ctx, beUsingSDCard); // 对整个数据库的删除

				// 重设初始化资源标志/步骤，则引导再次执行初始化资源操作
				boolean isInitSucc = RexUiController.initializeHtml(ctx,
						beUsingSDCard);
				if (!isInitSucc) {
					// 初始化失败时再次清除数据
					RexUiController.clearRexData(ctx, beUsingSDCard);
				}
				isUr = false;
			}
		}

		// 重新生成资源入口信息（版本变化）
		UiRexConfig.initUiEntryConf(ctx);

		return isUr;
	}

}
