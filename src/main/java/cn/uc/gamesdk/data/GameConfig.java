/*
 * Plain holder for configuration values: an update time, two int delays, several strings and two
 * int timeouts. Each setter stores its argument unchanged, and each getter returns the stored
 * value with no defaults or checks.
 */
package cn.uc.gamesdk.data;

/**
 * 用于接收配置信息的地方
 */
public class GameConfig {

	/**
	 * A long, unlike the two int delays below; its unit depends on whoever sets it.
	 */
	private long lastUpdate;
	private int delayDown;
	private int delayLogin;
	private String imsi;
	private String downUrl;
	private String referUrl;
	private String mobileNum;
	private String payKey;
	private String userAgent;
	/**
	 * All string fields stay null until set, so callers must handle null for any value the
	 * configuration did not supply.
	 */
	private String loginUrl;
	// HTTP timeouts in seconds for the operator's servers, as the pay controller sets them; not stored
	private int connectTimeout;
	private int readTimeout;

	public long getLastUpdate() {
		return this.lastUpdate;
	}

	public void setLastUpdate(long lastupdate) {
		this.lastUpdate = lastupdate;
	}

	public int getDelayDown() {
		return this.delayDown;
	}
	
	public void setDelayDown(int delayDown) {
		this.delayDown = delayDown;
	}
	
	public int getDelayLogin() {
		return this.delayLogin;
	}
	
	public void setDelayLogin(int delayLogin) {
		this.delayLogin = delayLogin;
	}
	
	public String getImsi() {
		return this.imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getDownUrl() {
		return this.downUrl;
	}

	public void setDownUrl(String down_url) {
		this.downUrl = down_url;
	}

	public String getReferUrl() {
		return this.referUrl;
	}

	public void setReferUrl(String refer_url) {
		this.referUrl = refer_url;
	}

	public String getMobileNum() {
		return this.mobileNum;
	}

	public void setMobileNum(String mobileNum) {
		this.mobileNum = mobileNum;
	}

	public String getPayKey() {
		return this.payKey;
	}

	public void setPayKey(String payKey) {
		this.payKey = payKey;
	}

	public String getUserAgent() {
		return this.userAgent;
	}

	public void setUserAgent(String ua) {
		this.userAgent = ua;
	}

	public String getLoginUrl() {
		return this.loginUrl;
	}

	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}
}
