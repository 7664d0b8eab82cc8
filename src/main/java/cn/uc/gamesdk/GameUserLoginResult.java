/*
 * Holds what a game's IGameUserLogin.process returns: the result code and, on success, the sid;
 * both start as 0 and null.
 */
package cn.uc.gamesdk;

/**
 * 游戏老账户登录结果：0 成功（sid 有效），-201/-202 失败
 */
public class GameUserLoginResult {
    private int loginResult;
    private String sid;

    public int getLoginResult() {
        return loginResult;
    }

    public void setLoginResult(int loginResult) {
        this.loginResult = loginResult;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
