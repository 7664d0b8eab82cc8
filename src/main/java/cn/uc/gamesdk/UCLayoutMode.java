package cn.uc.gamesdk;

/**
 * 登录界面布局模式（已废弃，setLoginLayoutMode 不做处理）
 */
public enum UCLayoutMode {
}
