/*
 * Describes one change to a node within a project: the project id, the node number, the operation
 * code, and optionally an entry flag, new version and download path.
 */
package cn.uc.gamesdk.data.download;

public class RexChange {

	/**
	 * Operation codes for the oper field: single-letter strings for update, add and delete.
	 */
	public static final String ACTION_UPDATE = "U";
	public static final String ACTION_ADD = "A";
	public static final String ACTION_DELETE = "D";
	/**
	 *  接口变更记录的主键
	 */
	private long id;

	/**
	 * 所属信息组ID
	 */
	private long rexProjId;
	/**
	 * 节点号
	 */
	private String rexNodeNbr;
	
	/**
	 * 是否有效
	 */
	private boolean valid;
	/**
	 * 接口变更操作标记(添加、更新、删除)
	 */
	private String oper;
	/**
	 * 入口标记
	 */
	private String entry;
	
	private String newVer;
	
	private String downPath;

	/**
	 * Leaves every field at its default: ids 0, valid false, strings null.
	 */
	public RexChange(){
		
	}

	/**
	 * Sets only the three fields that identify the change; id stays 0, valid false, and entry,
	 * newVer and downPath null until their setters run.
	 */
	public RexChange(long rexProjId,String rexNodeNbr,String oper){
		this.rexProjId = rexProjId;
		this.rexNodeNbr = rexNodeNbr;
		this.oper = oper;
	}
	
	public String getEntry() {
		return entry;
	}

	public void setEntry(String entry) {
		this.entry = entry;
	}

	public long getRexProjId() {
		return rexProjId;
	}

	public void setRexProjId(long rexProjId) {
		this.rexProjId = rexProjId;
	}

	public String getRexNodeNbr() {
		return rexNodeNbr;
	}

	public void setRexNodeNbr(String rexNodeNbr) {
		this.rexNodeNbr = rexNodeNbr;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean isValid) {
		this.valid = isValid;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getOper() {
		return oper;
	}

	public void setOper(String oper) {
		this.oper = oper;
	}

	public String getNewVer() {
		return newVer;
	}

	public void setNewVer(String newVer) {
		this.newVer = newVer;
	}

	public String getDownPath() {
		return downPath;
	}

	public void setDownPath(String downPath) {
		this.downPath = downPath;
	}

}
