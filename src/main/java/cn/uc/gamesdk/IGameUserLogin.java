/*
 * The game checks an old game account's name and password and returns the outcome.
 */
package cn.uc.gamesdk;

/**
 * 游戏老账户登录接口，由游戏实现
 */
public interface IGameUserLogin {
    GameUserLoginResult process(String account, String password);
}
