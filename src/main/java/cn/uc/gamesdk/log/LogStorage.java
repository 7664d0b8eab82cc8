/*
 * The two storage places Logger can write to; Logger resolves each to a root directory.
 */
package cn.uc.gamesdk.log;

/**
 * 日志存储方式
 * 
 */
public enum LogStorage {
	/**
	 * 程序内部存储
	 */
	INTERNAL,
	/**
	 * 外部磁盘存储
	 */
	SDCARD;
	
	/**
	 * 通过名字获取一个存储方式
	 */
	public static LogStorage fromName (String typeName) {
	    // Names must match a constant exactly; otherwise Enum.valueOf throws.
	    return Enum.valueOf(LogStorage.class, typeName);
	}
	
	/**
	 * 获取所有存储方式
	 */
	public static LogStorage[] getAll () {
		return LogStorage.values().clone();
	}
}
