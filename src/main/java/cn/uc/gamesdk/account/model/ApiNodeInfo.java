package cn.uc.gamesdk.account.model;

/**
 * Plain holder for an API name with its entry node number and hash; setters store any value, null
 * included, without checks.
 */
public class ApiNodeInfo {
	private String apiName;
	private String entryNodeNbr;
	private String hash;
	/**
	 * @return the apiName
	 */
	public String getApiName() {
		return apiName;
	}
	/**
	 * @param apiName the apiName to set
	 */
	public void setApiName(String apiName) {
		this.apiName = apiName;
	}
	/**
	 * @return the entryNodeNbr
	 */
	public String getEntryNodeNbr() {
		return entryNodeNbr;
	}
	/**
	 * @param entryNodeNbr the entryNodeNbr to set
	 */
	public void setEntryNodeNbr(String entryNodeNbr) {
		this.entryNodeNbr = entryNodeNbr;
	}
	/**
	 * @return the hash
	 */
	public String getHash() {
		return hash;
	}
	/**
	 * @param hash the hash to set
	 */
	public void setHash(String hash) {
		this.hash = hash;
	}
}
