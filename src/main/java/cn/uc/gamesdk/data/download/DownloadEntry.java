/*
 * Holds one download node's record: ids, modification time, validity, download key, directory and
 * path, file name, node number, entry flag and version. All fields are set and read directly
 * through plain getters and setters.
 */
package cn.uc.gamesdk.data.download;

public class DownloadEntry {

	/**
	 * Two kind codes, 0 and 1; 0 is also the default of an unset int.
	 */
	public final static int KIND_FIRST = 0;
	public final static int KIND_SECOND = 1;
	/**
	 * 主键
	 */
	private long id;

	/**
	 * 节点所属信息组ID
	 */
	private long rexProjId;
	/**
	 * 最后修改时间
	 */
	private long lastModified;
	/**
	 * 是否有效
	 */
	private boolean valid;
	/**
	 * 节点下载键
	 */
	private String downKey;
	/**
	 * 节点下载目录
	 */
	private String downDir;
	/**
	 * 节点下载路径
	 */
	private String downPath;
	/**
	 * 文件名称
	 */
	private String file;
	/**
	 * 节点号
	 */
	private String rexNodeNbr;
	/**
	 * 入口标记
	 */
	private String entry;
	/**
	 * 节点版本
	 */
	private String version;

	/**
	 * The directory and the path are stored separately; this class never joins them, so callers
	 * combine them as needed.
	 */
	public String getDownDir() {
		return downDir;
	}
	
	public void setDownDir(String downDir) {
		this.downDir = downDir;
	}

	public String getDownPath() {
		return downPath;
	}

	public void setDownPath(String downPath) {
		this.downPath = downPath;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getRexProjId() {
		return rexProjId;
	}

	public void setRexProjId(long rexProjId) {
		this.rexProjId = rexProjId;
	}

	public long getLastModified() {
		return lastModified;
	}

	/**
	 * Stored as a raw long; no unit or clock is applied here.
	 */
	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean isValid) {
		this.valid = isValid;
	}

	public String getDownKey() {
		return downKey;
	}

	public void setDownKey(String downKey) {
		this.downKey = downKey;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getRexNodeNbr() {
		return rexNodeNbr;
	}

	public void setRexNodeNbr(String rexNodeNbr) {
		this.rexNodeNbr = rexNodeNbr;
	}

	public String getEntry() {
		return entry;
	}

	public void setEntry(String entry) {
		this.entry = entry;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
