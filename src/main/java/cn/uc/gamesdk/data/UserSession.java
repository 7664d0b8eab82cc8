/*
 * Plain holder for one session: an int id, user name, password, an int auto-login flag and last
 * login time, with direct getters and setters.
 */
package cn.uc.gamesdk.data;

public class UserSession {
	private int id;
	/**
	 * 用户名
	 */
	private String username;
	/**
	 * 密码
	 */
	private String password;
	/**
	 * 自动登录标记
	 */
	private int autoLogin;
	/**
	 * 最后一次登录时间
	 */
	private long lastLogin;

	public String getUsername() {
		return username;
	}

	public void setUsername(String _username) {
		this.username = _username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String _password) {
		this.password = _password;
	}

	public int getAutoLogin() {
		return autoLogin;
	}

	/**
	 * An int rather than a boolean; the class stores whatever value the caller passes.
	 */
	public void setAutoLogin(int _autologin) {
		this.autoLogin = _autologin;
	}

	public long getLastLogin() {
		return lastLogin;
	}

	public void setLastLogin(long _lastlogin) {
		this.lastLogin = _lastlogin;
	}

	public int getId() {
		return id;
	}

	public void setId(int _id) {
		this.id = _id;
	}
}
