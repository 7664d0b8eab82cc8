/*
 * Holds one project: a boxed id, project number, modification time, an SD-card flag, its list of
 * DownloadEntry nodes, a state code, validity, and a map from names to ApiNodeInfo. The list and
 * the map are kept by reference.
 */
package cn.uc.gamesdk.data.download;

import cn.uc.gamesdk.account.model.ApiNodeInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class RexProject {

	/**
	 * State values for the state field: a project in use, or one downloaded and waiting to be
	 * applied; the default 0 matches neither of them.
	 */
	public final static int STATE_NORMAL = 1;
	public final static int STATE_PENDING_UPDATE = 2;
	
	/**
	 * Boxed and null until setId runs; see getId.
	 */
	private Long id;
	/**
	 * 信息组编号
	 */
	private String rexProjNbr;
	/**
	 * 外联节点的时间戳
	 */
	private long lastModified;
	/**
	 * 是否使用SD卡
	 */
	private boolean usingSD;
	/**
	 * 外联节点的定义信息
	 */
	private ArrayList<DownloadEntry> rexNodeList;
	/**
	 * 使用状态
	 */
	private int state;
	/**
	 * 是否有效
	 */
	private boolean valid;
	/**
	 * 服务API调用点
	 */
	private HashMap<String, ApiNodeInfo> clientApiNodeMap;
	
	/**
	 * Returns the stored map itself, so changes made through it affect this project.
	 */
	public HashMap<String, ApiNodeInfo> getClientApiNodeMap() {
		return clientApiNodeMap;
	}

	public void setClientApiNodeMap(HashMap<String, ApiNodeInfo> initClientApiNodeMap) {
		this.clientApiNodeMap = initClientApiNodeMap;
	}

	public Long getId() {
		// With assertions enabled, reading the id before setId fails here; without them, null is
		// returned.
		assert (id != null);
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public boolean isUsingSD() {
		return usingSD;
	}

	public void setUsingSD(boolean usingSD) {
		this.usingSD = usingSD;
	}

	public ArrayList<DownloadEntry> getRexNodeList() {
		return rexNodeList;
	}

	/**
	 * Stores the caller's list without copying, so the caller and this project share it.
	 */
	public void setRexNodeList(ArrayList<DownloadEntry> rexNodeList) {
		this.rexNodeList = rexNodeList;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean isValid) {
		this.valid = isValid;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getRexProjNbr() {
		return rexProjNbr;
	}

	public void setRexProjNbr(String rexProjNbr) {
		this.rexProjNbr = rexProjNbr;
	}
}
