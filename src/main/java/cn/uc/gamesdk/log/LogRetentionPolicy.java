/*
 * Pairs a log level with the number of days its files are kept and whether internal storage is
 * cleaned as well as the SD card.
 */
package cn.uc.gamesdk.log;

/**
 * 日志保存的周期参数
 *
 */
class LogRetentionPolicy {
	/**
	 * 日志类型
	 */
	private LogLevel logType;
	/**
	 * 过期天数，使用的时候会吧此值做负数处理
	 */
	private int expiredDays;
	
	/**
	 * 是否同时包含内部存储目录保存的日志
	 */
	private boolean includeInternal;
	
	/**
	 * expiredDays is taken as a positive count; Logger's static block creates one instance per
	 * level.
	 */
	public LogRetentionPolicy(LogLevel logType,int expiredDays,boolean includeInternal) {
		this.logType = logType;
		this.expiredDays = expiredDays;
		this.includeInternal = includeInternal;
	}
	
	public LogLevel getLogType() {
		return logType;
	}
	
	public int getExpiredDays() {
		return expiredDays;
	}
	
	/**
	 * 是否包含内部
	 */
	public boolean isIncludeInternal() {
		return includeInternal;
	}
}
