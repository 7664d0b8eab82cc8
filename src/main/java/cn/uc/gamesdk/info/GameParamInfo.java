/*
 * Carries the ids the game gives the SDK at init, as GI does with setCpId, setGameId and
 * setServerId, plus an optional ExInfo; unset ints stay 0.
 */
package cn.uc.gamesdk.info;

import java.io.Serializable;

/**
 * 游戏初始化参数
 */
public class GameParamInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int cpId;
    private int gameId;
    private int serverId;
    private ExInfo exInfo;

    public int getCpId() {
        return cpId;
    }

    public void setCpId(int cpId) {
        this.cpId = cpId;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public void setExInfo(ExInfo exInfo) {
        this.exInfo = exInfo;
    }
}
