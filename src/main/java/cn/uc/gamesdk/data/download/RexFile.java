/*
 * Holds one file belonging to a node: its id, owning node id, file name, path, validity and
 * modification time, with plain accessors.
 */
package cn.uc.gamesdk.data.download;

public class RexFile {

	/**
	 * A public boxed Long, so it can be read or written directly and is null until set, unlike the
	 * primitive rexNodeId, which defaults to 0.
	 */
	public Long id;
	/**
	 * 所属外联节点的ID
	 */
	private long rexNodeId;
	/**
	 * 外联文件名称 
	 */
	private String rexFileName;
	/**
	 * 文件路径
	 */
	private String path;
	/**
	 * 是否有效
	 */
	private boolean valid;
	/**
	 * 最后修改时间
	 */
	private long lastModified;

	public long getRexNodeId() {
		return rexNodeId;
	}

	public void setRexNodeId(long rexNodeId) {
		this.rexNodeId = rexNodeId;
	}
	
	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean isValid) {
		this.valid = isValid;
	}

	public Long getId() {
		return id;
	}

	/**
	 * Accepts null, which clears the id.
	 */
	public void setId(Long id) {
		this.id = id;
	}

	public String getRexFileName() {
		return rexFileName;
	}

	public void setRexFileName(String rexFileName) {
		this.rexFileName = rexFileName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

}
