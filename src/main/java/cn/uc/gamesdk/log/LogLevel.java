/*
 * The five log categories Logger uses; each maps to its own directory, file-name prefix and logcat
 * priority.
 */
package cn.uc.gamesdk.log;

/**
 * 日志等级
 * 
 */
public enum LogLevel {
	/**
	 * ERROR:错误
	 */
	ERROR,
	/**
	 * WARN：警告
	 */
	WARN,
	/**
	 * DEBUG：调试信息输出
	 */
	DEBUG,
	/**
	 * UPDATE：更新
	 */
	UPDATE,
	/**
	 * STAT:统计信息
	 */
	STAT;
	
	/**
	 * 通过名称获取一个日志等级
	 */
	public static LogLevel fromName (String levelName) {
	    // Enum.valueOf needs the exact constant name: an unknown name throws
	    // IllegalArgumentException and null throws NullPointerException.
	    return Enum.valueOf(LogLevel.class, levelName);
	}
	
	/**
	 * 获取所有日志等级
	 */
	public static LogLevel[] getAll () {
		// The caller receives its own array and cannot change the enum's order.
		return LogLevel.values().clone();
	}
}
