/*
 * Works out where the SDK's HTML interface pages live and maps each client api to the entry page
 * it opens. initUiEntryConf fills the two static fields baseUrl and uiEntryMap, either from a
 * valid stored project found through the DAOs or from the bundled asset file init_rexproj.xml.
 * getEntryPath joins those two fields, so its paths are meaningful only after initUiEntryConf has
 * returned true. loadAssetRexProj parses the asset XML into a whole project, and
 * loadAssetClientApiNodeMap reads only its clientapi tags. isRexNodesFitClientApi checks a
 * candidate node list against that asset mapping, and the remaining helpers build directory
 * strings.
 */
package cn.uc.gamesdk.resource;

import android.content.Context;
import android.os.Environment;

import cn.uc.gamesdk.common.GlobalState;
import cn.uc.gamesdk.data.download.DownloadEntry;
import cn.uc.gamesdk.data.download.RexProject;
import cn.uc.gamesdk.account.model.ApiNodeInfo;
import cn.uc.gamesdk.log.Logger;
import cn.uc.gamesdk.storage.StorageFactory;
import cn.uc.gamesdk.storage.dao.NodeDao;
import cn.uc.gamesdk.storage.dao.ProjectDao;
import cn.uc.gamesdk.util.CommonUtil;
import cn.uc.gamesdk.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 初始界面项目配置类<br/>
 * 界面项目以根据api接口的调用对资源节点进行组织<br/>
 * 界面资源项目中包含若干api，界面资源节点，节点入口文件，节点资源文件<br/>
 * 资源管理模块通过此类管理初始界面项目相关操作<br/>
 * 
 */
public class UiRexConfig {

	private static final String LOG_TAG = "UIRexCtrlConf";

	/** 初始界面资源项目配置文件路径 **/
	private static final String REX_PROJ_CONFIG_PATH = "ucgamesdk/config/init_rexproj.xml";

	private static final String XML_TAG_PROJECT = "project";
	private static final String XML_TAG_NODE = "node";
	private static final String XML_TAG_CLIENT_API = "clientapi";

	/** sdk根目录 **/
	private static final String ROOT_DIR_NAME = "ucgamesdk";
	/** 存放html界面的目录 **/
	private static final String UI_DIR_NAME = "ui";
	/** 存放临时界面节点文件的目录 **/
	private static final String UI_TEMP_DIR_NAME = "uitemp";
	/** html文件后缀常量 **/
	private static final String HTM_SUFFIX = ".htm";
	private static final String HTML_SUFFIX = ".html";

	private static final int MAP_INITIAL_CAPACITY = 3;

	/** api对应的html界面，key=clientapi，结构：资源节点编号/html **/
	private static HashMap<String, String> uiEntryMap = new HashMap<String, String>(
			MAP_INITIAL_CAPACITY);

	/** 客户端界面根路径 **/
	private static String baseUrl = "";

	/** 获取URL **/
	public synchronized static String getEntryPath(Context context,
			String uiEntryKey) {
		return baseUrl + File.separator + uiEntryMap.get(uiEntryKey);
	}

	/**
	 * 获取客户端项目根路径
	 * 
	 * @param context
	 * @param rexProjNbr
	 * @param sdStatus
	 */
	public static String getRexProjPath(Context context, String rexProjNbr,
			boolean sdStatus) {
		// Project directories sit one level under the UI root, e.g. project "P1" gives
		// "<filesDir>/ucgamesdk/ui/P1".
		return getUiRootDir(context, sdStatus) + File.separator + rexProjNbr;
	}

	/**
	 * 获取客户端界面根目录<br/>
	 * 目前始终存放在data分区，sdStatus不生效
	 * 
	 * @param context
	 * @param sdStatus
	 */
	public static String getUiRootDir(Context context, boolean sdStatus) {
		String rexProjAbsPath = null;
		// SD卡存储分支已停用
		if (false) {
			rexProjAbsPath = CommonUtil.getSdCardPath()
					+ File.separator
					+ ROOT_DIR_NAME
					+ GlobalState.gameParams.getGameId()
					+ File.separator + UI_DIR_NAME;
		} else {
			rexProjAbsPath = context.getFilesDir().getAbsolutePath()
					+ File.separator + ROOT_DIR_NAME + File.separator
					+ UI_DIR_NAME;
		}
		return rexProjAbsPath;
	}

	/**
	 * 获取界面资源命名空间，即在assets目录下的界面根目录
	 * 
	 * @param rexProjNbr
	 */
	public static String getAssetRexProjPath(String rexProjNbr) {
		return ROOT_DIR_NAME + File.separator + UI_DIR_NAME + File.separator
				+ rexProjNbr;
	}
	
	/**
	 * 获取临时节点文件路径<br/>
	 * 为节点id在对应游戏目录下的uitemp路径
	 * 
	 * @param context
	 * @param rexNode
	 */
	public static String getUiTempPath(Context context, DownloadEntry rexNode) {
		File sdCardDir = Environment.getExternalStorageDirectory();
		// A node with no package file has no temp path, so null is returned.
		if (StringUtil.isEmpty(rexNode.getFile())) {
			return null;
		}
		String tmpPath = null;
		if (sdCardDir != null && sdCardDir.canWrite()) {
			tmpPath = sdCardDir.getAbsolutePath() + File.separator + ROOT_DIR_NAME
					+ File.separator
					+ GlobalState.gameParams.getGameId() + File.separator
					+ UI_TEMP_DIR_NAME + File.separator + rexNode.getFile();
		} else {
			tmpPath = context.getFilesDir().getAbsolutePath()
					+ File.separator + ROOT_DIR_NAME + File.separator
					+ UI_TEMP_DIR_NAME + File.separator + rexNode.getFile();
		}
		return tmpPath;
	}

	/**
	 * 初始化UI入口和节点配置
	 * 
	 */
	public static boolean initUiEntryConf(Context context) {
		ArrayList<DownloadEntry> nodeList = null;
		HashMap<String, ApiNodeInfo> clientApiMap = null;
		ProjectDao rexProjDao = StorageFactory.getRexProjectDao(context);
		// A project stored in the database takes precedence, and the bundled asset project is used
		// only when no valid project is found.
		RexProject rexProj = rexProjDao
				.findValidProject(CommonUtil.isSdCardMounted());
		if (null != rexProj) {
			NodeDao rexNodeDao = StorageFactory
					.getRexNodeDao(context);
			nodeList = rexNodeDao.getRexNodes(rexProj);
			// Even for a stored project, the api-to-node mapping comes from the asset XML, while
			// the node entries come from storage.
			clientApiMap = loadAssetClientApiNodeMap(context);
			baseUrl = "file://"
					+ getRexProjPath(context, rexProj.getRexProjNbr(),
							rexProj.isUsingSD());
		} else {
			rexProj = loadAssetRexProj(context);
			if (null == rexProj) {
				Logger.update(LOG_TAG, "initUIHtmlEntryConf",
						"资源模块－初始化界面配置-失败，初始化资源项目为空");
				return false;
			}
			nodeList = rexProj.getRexNodeList();
			clientApiMap = rexProj.getClientApiNodeMap();
			baseUrl = "file:///android_asset/"
					+ getAssetRexProjPath(rexProj.getRexProjNbr());
		}
		HashMap<String, String> nodeEntrysMap = new HashMap<String, String>();
		String nodeEntry;
		// A null node list leaves nodeEntrysMap empty, so every api entry is built with a null
		// entry value.
		if (null != nodeList) {
			for (DownloadEntry rexNode : nodeList) {
				nodeEntry = rexNode.getEntry();
				String rexNodeNbr = rexNode.getRexNodeNbr();
				nodeEntrysMap.put(rexNodeNbr, nodeEntry);
			}
		}
		String clientApiNbr;
		// uiEntryMap is not cleared first, so keys from an earlier call that are absent from this
		// mapping keep their old values.
		Iterator<String> clientApiNodeArrayIt = clientApiMap.keySet().iterator();
		while (clientApiNodeArrayIt.hasNext()) {
			clientApiNbr = clientApiNodeArrayIt.next();
			ApiNodeInfo apiConfVo = clientApiMap.get(clientApiNbr);
			String entryNodeNbr = apiConfVo.getEntryNodeNbr();
			nodeEntry = nodeEntrysMap.get(entryNodeNbr);
			final String hash = apiConfVo.getHash();
			// The hash is appended straight after the entry with no separator, e.g. node "n1",
			// entry "index.html" and hash "#v2" give "n1/index.html#v2".
			uiEntryMap.put(clientApiNbr, new StringBuilder()
					.append(entryNodeNbr).append(File.separator)
					.append(nodeEntry).append(hash).toString());
		}
		Logger.update(LOG_TAG, "initUIHtmlEntryConf", "资源模块－初始化界面配置-界面html根路径："
				+ baseUrl);
		Logger.update(LOG_TAG, "initUIHtmlEntryConf",
				"资源模块－初始化界面配置-api到界面html的映射：" + StringUtil.mapToString(uiEntryMap));
		return true;
	}

	/**
	 * 载入初始资源项目
	 * 
	 * @param context
	 * @return 资源项目，项目未启用或解析失败时为空
	 */
	public static RexProject loadAssetRexProj(Context context) {

		RexProject project = new RexProject();
		HashMap<String, ApiNodeInfo> initClientApiNodeMap = new HashMap<String, ApiNodeInfo>();
		ArrayList<DownloadEntry> initRexNodeList = new ArrayList<DownloadEntry>();

		InputStream in = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setValidating(false);
			XmlPullParser xmlParser = factory.newPullParser();
			in = context.getAssets().open(REX_PROJ_CONFIG_PATH);
			xmlParser.setInput(in, null);
			int xmlEventType;
			while ((xmlEventType = xmlParser.next()) != XmlPullParser.END_DOCUMENT) {
				if (xmlEventType == XmlPullParser.START_TAG
						&& XML_TAG_PROJECT.equals(xmlParser.getName())) {
					// Project attribute 1 set to "false" disables the asset project and returns
					// null, and the finally block still closes the stream on this early return.
					if ("false".equals(xmlParser.getAttributeValue(1))) {
						return null;
					}
					// Attribute 0 of the project tag is the project number, so without a project
					// tag the number stays unset.
					project.setRexProjNbr(xmlParser.getAttributeValue(0));
				}

				if (xmlEventType == XmlPullParser.START_TAG
						&& XML_TAG_NODE.equals(xmlParser.getName())) {
					DownloadEntry rexNode = new DownloadEntry();
					// Node attributes are read by position as version, entry and node number.
					// Reordering the attributes in init_rexproj.xml silently changes which field
					// receives which value.
					rexNode.setVersion(xmlParser.getAttributeValue(0));
					rexNode.setEntry(xmlParser.getAttributeValue(1));
					rexNode.setRexNodeNbr(xmlParser.getAttributeValue(2));
					initRexNodeList.add(rexNode);
				}

				if (xmlEventType == XmlPullParser.START_TAG
						&& XML_TAG_CLIENT_API.equals(xmlParser.getName())) {
					// Attribute 0 is the api name. It is used as the map key, so a repeated api
					// name keeps only the last tag.
					String apiName = xmlParser.getAttributeValue(0);
					ApiNodeInfo clientApiVo = new ApiNodeInfo();
					clientApiVo.setApiName(apiName);
					clientApiVo.setEntryNodeNbr(xmlParser.getAttributeValue(1));
					clientApiVo.setHash(xmlParser.getAttributeValue(2));
					initClientApiNodeMap.put(apiName, clientApiVo);
				}
			}
			// The lists are attached only after the whole document has parsed, and a parse or IO
			// error returns null instead of a partly filled project.
			project.setRexNodeList(initRexNodeList);
			project.setClientApiNodeMap(initClientApiNodeMap);
		} catch (XmlPullParserException e1) {
			Logger.error(LOG_TAG, "getAssetsRexProj",
					"resource manager error", "解析xml文件错误", e1);
			return null;
		} catch (IOException e) {
			Logger.error(LOG_TAG, "getAssetsRexProj",
					"resource manager error", "解析xml文件错误", e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignored
				}
			}
		}
		return project;
	}

	/**
	 * 获取initApiNodeMap,从asset中的init_rexproj.xml文件里获取数据
	 * 
	 * @param context
	 */
	public static HashMap<String, ApiNodeInfo> loadAssetClientApiNodeMap(
			Context context) {

		HashMap<String, ApiNodeInfo> initClientApiNodeMap = new HashMap<String, ApiNodeInfo>();

		InputStream in = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setValidating(false);
			XmlPullParser xmlParser = factory.newPullParser();
			in = context.getAssets().open(REX_PROJ_CONFIG_PATH);
			xmlParser.setInput(in, null);

			int xmlEventType;
			while ((xmlEventType = xmlParser.next()) != XmlPullParser.END_DOCUMENT) {
				if (xmlEventType == XmlPullParser.START_TAG
						&& XML_TAG_CLIENT_API.equals(xmlParser.getName())) {
					String apiName = xmlParser.getAttributeValue(0);
					ApiNodeInfo clientApiVo = new ApiNodeInfo();
					clientApiVo.setApiName(apiName);
					clientApiVo.setEntryNodeNbr(xmlParser.getAttributeValue(1));
					clientApiVo.setHash(xmlParser.getAttributeValue(2));
					initClientApiNodeMap.put(apiName, clientApiVo);
				}
			}
		} catch (XmlPullParserException e1) {
			Logger.error(LOG_TAG, "getAssetsClientApiNodeMap",
					"resource manager error", "解析xml文件错误", e1);
			// On a parse or IO error the map holds whatever clientapi tags were read before the
			// failure, so callers get a partial or empty map and never null.
			return initClientApiNodeMap;
		} catch (IOException e) {
			Logger.error(LOG_TAG, "getAssetsClientApiNodeMap",
					"resource manager error", "解析xml文件错误", e);
			return initClientApiNodeMap;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignored
				}
			}
		}
		return initClientApiNodeMap;
	}

	/**
	 * clientApi与资源节点的映射校验<br/>
	 * O(n)
	 * 
	 * @param context
	 * @param rexNodeList
	 * @return true表示符合，false表示不符合
	 */
	public static boolean isRexNodesFitClientApi(Context context,
			ArrayList<DownloadEntry> rexNodeList) {
		// client api数据，得到的是已组装后的Map
		HashMap<String, ApiNodeInfo> clientApiMap = loadAssetClientApiNodeMap(context);
		// / clientApi节点编号集合
		HashSet<String> clientApiNodeNbrSet = new HashSet<String>();

		// The api names are discarded and only the set of distinct entry node numbers is kept, so
		// several apis that share one node add a single requirement.
		Iterator<String> clientApiNodeArrayIt = clientApiMap.keySet().iterator();
		while (clientApiNodeArrayIt.hasNext()) {
			String clientApiName = clientApiNodeArrayIt.next();
			ApiNodeInfo clientApiVo = clientApiMap.get(clientApiName);
			clientApiNodeNbrSet.add(clientApiVo.getEntryNodeNbr());
		}

		// 实际资源数据，得到的是节点编号集合和节点编号到节点entry的映射
		HashSet<String> rexNodeNbrSet = new HashSet<String>(rexNodeList.size());
		int rexNodelistSize = rexNodeList.size();
		HashMap<String, DownloadEntry> rexNodeMap = new HashMap<String, DownloadEntry>(
				rexNodelistSize);
		String rexNodeNbr;
		for (DownloadEntry rn : rexNodeList) {
			rexNodeNbr = rn.getRexNodeNbr();
			// If two nodes share a number, the set keeps one copy and rexNodeMap keeps the later
			// node, so only that node's entry is checked below.
			rexNodeNbrSet.add(rn.getRexNodeNbr());
			rexNodeMap.put(rexNodeNbr, rn);
		}

		// 对组织好的资源数据进行检验，如果clientApi资源节点集合是资源节点集合的子集（相交于clientApi节点集合）则为True
		if (rexNodeNbrSet.containsAll(clientApiNodeNbrSet)) {
			// 验证客户端api对应的资源节点 html文件是否完备
			for (String caNbr : clientApiNodeNbrSet) {
				// get never returns null here because containsAll has already confirmed that every
				// required node number is present. The entry then needs a value and a page suffix,
				// so "main.htm" and "main.html" pass while "main.php" fails.
				String rexNodeEntry = rexNodeMap.get(caNbr).getEntry();
				if (null == rexNodeEntry) {
					Logger.debug(LOG_TAG, "isRexNodesFitClientApi",
							"资源更新－客户端api资源节点映射关系校验－节点代码＝(" + caNbr
									+ ")入口不能为空");
					return false;
				}
				// 入口文件须以html或htm结尾
				if (!(rexNodeEntry.endsWith(HTML_SUFFIX)
						|| rexNodeEntry.endsWith(HTM_SUFFIX))) {
					Logger.debug(LOG_TAG, "isRexNodesFitClientApi",
							"资源更新－客户端api资源节点映射关系校验－节点代码＝(" + caNbr
									+ ")入口文件必须以html，htm结尾");
					return false;
				}
			}
			// With no clientapi tags in the asset (an empty required set), containsAll is true,
			// the loop does nothing and the list is accepted.
			return true;
		} else {

			// Reaching this branch means at least one api entry node is missing from the candidate
			// list.
			Logger.debug(LOG_TAG, "isRexNodesFitClientApi",
					"资源更新－客户端api资源节点映射关系校验－如果进行更新，将导致节点缺失");
			return false;
		}
	}
}
