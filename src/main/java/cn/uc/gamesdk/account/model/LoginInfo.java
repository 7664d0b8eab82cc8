package cn.uc.gamesdk.account.model;

/**
 * Plain holder for the values of one login; nothing is validated, so every String field may be
 * null.
 */
public class LoginInfo {
	private String account;
	/**
	 * Kept exactly as set; this class does not hash or mask it.
	 */
	private String password;
	/**
	 * Stored as given; no range of values is enforced here.
	 */
	private int accountType;
	// true if the password is remembered
	private boolean rememberPwd;
	private boolean autoLogin;//是否自动登录
	/**
	 * @return whether to log in automatically
	 */
	public boolean isAutoLogin()
	{
		return autoLogin;
	}
	/**
	 * @param autoLogin whether to log in automatically
	 */
	public void setAutoLogin(boolean autoLogin)
	{
		this.autoLogin = autoLogin;
	}
	
	/**
	 * @return the account
	 */
	public String getAccount() {
		return account;
	}
	/**
	 * @param account the account to set
	 */
	public void setAccount(String account) {
		this.account = account;
	}
	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}
	/**
	 * @param password the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}
	/**
	 * @return the accountType
	 */
	public int getAccountType() {
		return accountType;
	}
	/**
	 * @param accountType the accountType to set
	 */
	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}
	/**
	 * @return the rememberPwd
	 */
	public boolean isRememberPwd() {
		return rememberPwd;
	}
	/**
	 * @param rememberPwd the rememberPwd to set
	 */
	public void setRememberPwd(boolean rememberPwd) {
		this.rememberPwd = rememberPwd;
	}
}
