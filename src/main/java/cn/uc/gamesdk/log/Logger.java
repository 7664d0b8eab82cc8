/*
 * Writes SDK logs to per-level files on the SD card or in internal storage, echoes them to logcat,
 * and records API timing statistics. The level helpers (debug, warn, error, update, stat) build a
 * backtick-separated record and call writeLog. writeLog first runs applyRetentionPolicies,
 * resolves a directory through resolveLogDir and buildLogDir, picks an hourly, per-minute or daily
 * file name and appends the line. Timing state lives in GlobalState.lastRequestTimes: an enter
 * step stores a start time, and the next other step writes a STAT record and resets it to 0. Paths
 * depend on GlobalState.context and GlobalState.gameParams: before they are set, logs go under
 * game id 0, or are skipped for internal storage.
 */
package cn.uc.gamesdk.log;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.common.GlobalState;
import cn.uc.gamesdk.init.StatReporter;
import cn.uc.gamesdk.util.CommonUtil;
import cn.uc.gamesdk.util.StringUtil;
import cn.uc.gamesdk.util.net.NetUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

/**
 * 默认的日志存储工具类
 */
public class Logger {

    /**
     * Directory patterns take the storage root and the game id; root R with game 42 gives
     * R/ucgamesdk/42/logs/debuglog. The ROOT patterns below take only the root and are used for
     * internal storage, so those logs are not split by game.
     */
    private static final String ERR_LOG_DIR_FORMAT = "%s/ucgamesdk/%d/logs/errlog";
    private static final String WARN_LOG_DIR_FORMAT = "%s/ucgamesdk/%d/logs/warnlog";
    private static final String DEBUG_LOG_DIR_FORMAT = "%s/ucgamesdk/%d/logs/debuglog";
    private static final String UPDATE_LOG_DIR_FORMAT = "%s/ucgamesdk/%d/logs/updatelog";
    private static final String STAT_LOG_DIR_FORMAT = "%s/ucgamesdk/%d/logs/statlog";
    private static final String ERR_LOG_ROOT_FORMAT = "%s/errlog";
    private static final String UPDATE_LOG_ROOT_FORMAT = "%s/updatelog";
    private static final String STAT_LOG_ROOT_FORMAT = "%s/statlog";

    /**
     * 标记过期日志是否已经清理过
     */
    private static boolean expiredLogsCleaned = false;
    /**
     * Filled by the static block below. applyRetentionPolicies walks it in insertion order, and
     * each entry's day count becomes the threshold in deleteExpiredLogs.
     */
    private static ArrayList<LogRetentionPolicy> retentionPolicies = new ArrayList<LogRetentionPolicy>();

    // 给日志设置保存周期

    static {
        // 调试日志只保存最近7天，只清理SD卡
        retentionPolicies.add(new LogRetentionPolicy(LogLevel.DEBUG, 7, false));
        // 警告日志保存最近15天，只清理SD卡
        retentionPolicies.add(new LogRetentionPolicy(LogLevel.WARN, 15, false));
        // 错误日志保存30天，内部和外部都清理
        retentionPolicies.add(new LogRetentionPolicy(LogLevel.ERROR, 30, true));
        // 更新日志保存30天，内部和外部都清理
        retentionPolicies.add(new LogRetentionPolicy(LogLevel.UPDATE, 30, true));
        // 统计日志保存30天，内部和外部都清理
        retentionPolicies.add(new LogRetentionPolicy(LogLevel.STAT, 30, true));
    }

    /**
     * 写入日志
     * @param msg 消息内容
     * @param logType 日志类型
     */
    public synchronized static void writeLog(String msg, LogLevel logType) {
        // 在写日志前先清除过期的日志
        applyRetentionPolicies();

        // Null when the chosen storage cannot be used: no writable SD card for debug and warn
        // logs, or no context for internal storage. The message then reaches only logcat, through
        // the caller's print.
        String path = resolveLogDir(logType);

        if (path != null) {
            File file = new File(path);
            if (!file.exists()) {
                // The result of mkdirs is not checked; if the directory cannot be made, opening
                // the file throws below, and the exception is only printed.
                file.mkdirs();
            }

            // The name comes from the current time, so a write in a new hour starts a new file;
            // errors roll over each minute and stats each day.
            String fileName = buildLogFileName(logType);

            RandomAccessFile rf = null;

            StringBuffer fileContent = new StringBuffer();
            try {
                // Mode "rw" creates the file when it does not exist yet.
                rf = new RandomAccessFile(path + "/" + fileName, "rw");
                fileContent.append(StringUtil.formatCurrentTime("yyyy-MM-dd kk:mm:ss.fff") + "`");
                fileContent.append(msg + "\r\n");

                // Seeking to the current length makes the write an append; RandomAccessFile would
                // otherwise start writing at offset 0 over existing content.
                rf.seek(rf.length());
                // getBytes uses the platform's default charset.
                rf.write(fileContent.toString().getBytes());
            } catch (Exception e) {
                // 捕获直接后，不在外抛了
                e.printStackTrace();
            } finally {
                // Closing in finally releases the file handle on both success and failure; a
                // failure to close is only printed.
                try {
                    if (rf != null)
                        rf.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 根据存储类型，获取其可用的路径
     * @param storage 存储类型
     * @return null，表示不可用
     */
    private static String getStorageRoot(Context ctx, LogStorage storage) {
        String path = null;
        switch (storage) {
            case INTERNAL:
                // Internal storage needs the app context; without it the root, and so the whole
                // log path, is null.
                path = ctx != null ? ctx.getFilesDir().getPath() : null;
                break;
            case SDCARD:
                File sdCard = Environment.getExternalStorageDirectory();
                // A missing or non-writable card leaves path null, which disables SD logging for
                // this call.
                if (sdCard != null && sdCard.canWrite()) {
                    path = sdCard.getAbsolutePath();
                }
                break;
        }

        return path;
    }

    /**
     * 转化日志所在的路径
     * @param logType 日志类型
     * @return 日志目录，存储不可用时为null
     */
    private static String resolveLogDir(LogLevel logType) {
        // 默认存储至sd卡；错误日志、更新日志与统计日志在sd卡不可用时存至内部存储
        LogStorage storage = LogStorage.SDCARD;
        // Only these three levels fall back to internal storage. Debug and warn logs stay on SD
        // and are not written when SD cannot be used.
        if (logType == LogLevel.ERROR || logType == LogLevel.UPDATE || logType == LogLevel.STAT) {
            if (!CommonUtil.isSdCardMounted()) {
                storage = LogStorage.INTERNAL;
            }
        }
        return buildLogDir(logType, storage);
    }

    /**
     * 构建日志的本地地址
     * @param logType 日志类型
     * @param storage local类型
     * @return 如果local挂载不上就为null
     */
    public static String buildLogDir(LogLevel logType, LogStorage storage) {
        String path = getStorageRoot(GlobalState.context, storage);
        // Game id 0 is used until GlobalState.gameParams is set, so early SD logs go under
        // ucgamesdk/0.
        int gameid = 0;
        if (GlobalState.gameParams != null) {
            gameid = GlobalState.gameParams.getGameId();
        }
        if (path != null) {
            switch (logType) {
                case DEBUG:
                    path = String.format(DEBUG_LOG_DIR_FORMAT, path, gameid);
                    break;
                case WARN:
                    path = String.format(WARN_LOG_DIR_FORMAT, path, gameid);
                    break;
                case ERROR:
                    // 错误日志，如果存至sd卡，则存至ucgamesdk/gameid下，否则存至根目录下
                    if (storage == LogStorage.SDCARD) {
                        path = String.format(ERR_LOG_DIR_FORMAT, path, gameid);
                    } else {
                        // For internal storage the errors go to filesDir/errlog, shared by all
                        // games; the update and stat branches below do the same.
                        path = String.format(ERR_LOG_ROOT_FORMAT, path);
                    }
                    break;
                case UPDATE:
                    // 更新日志，如果存至sd卡，则存至ucgamesdk/gameid下，否则存至根目录下
                    if (storage == LogStorage.SDCARD) {
                        path = String.format(UPDATE_LOG_DIR_FORMAT, path, gameid);
                    } else {
                        path = String.format(UPDATE_LOG_ROOT_FORMAT, path);
                    }
                    break;
                case STAT:
                    // 统计日志，如果存至sd卡，则存至ucgamesdk/gameid下，否则存至根目录下
                    if (storage == LogStorage.SDCARD) {
                        path = String.format(STAT_LOG_DIR_FORMAT, path, gameid);
                    } else {
                        path = String.format(STAT_LOG_ROOT_FORMAT, path);
                    }
                    break;
                default:
                    path = null;
                    break;
            }
        }

        return path;
    }

    /**
     * 构建日志名称
     * @param logType 日志类型
     */
    public static String buildLogFileName(LogLevel logType) {
        // kk is the 1-24 hour field, so names like debug_yyyyMMddkk.log change every hour. Errors
        // add minutes (yyyyMMddkkmm) and stats keep only yyyyMMdd. Every name keeps the
        // eight-digit date right after the first underscore, which is what deleteExpiredLogs
        // parses.
        String nowDate = StringUtil.formatCurrentTime("yyyyMMddkk");
        if (logType == LogLevel.ERROR) {
            nowDate = StringUtil.formatCurrentTime("yyyyMMddkkmm");
        }
        String fileName = null;
        switch (logType) {
            case DEBUG:
                fileName = "debug_" + nowDate + ".log";
                break;
            case WARN:
                fileName = "warn_" + nowDate + ".log";
                break;
            case ERROR:
                fileName = "error_" + nowDate + ".log";
                break;
            case UPDATE:
                fileName = "update_" + nowDate + ".log";
                break;
            case STAT:
                // Overrides the hourly stamp above, so all stat records of one day share a file.
                nowDate = StringUtil.formatCurrentTime("yyyyMMdd");
                fileName = "stat_" + nowDate + ".log";
                break;
            default:
                fileName = "unknown_" + nowDate + ".log";
                break;
        }

        return fileName;
    }

    /**
     * 按保存周期清理过期日志，游戏参数与context设置后只执行一次
     */
    private static void applyRetentionPolicies() {
        // Checked on every writeLog call; the scan is skipped only after the flag is set at the
        // end.
        if (!expiredLogsCleaned) {
            for (LogRetentionPolicy param : retentionPolicies) {
                // 清理SD卡上的日志
                String logPath = buildLogDir(param.getLogType(), LogStorage.SDCARD);
                if (logPath != null) {
                    deleteExpiredLogs(logPath, param.getExpiredDays());
                }

                // 需要时同时清理内部存储的日志
                if (param.isIncludeInternal()) {
                    // Only levels whose policy includes internal storage (error, update, stat) are
                    // cleaned there too.
                    logPath = buildLogDir(param.getLogType(), LogStorage.INTERNAL);
                    if (logPath != null) {
                        deleteExpiredLogs(logPath, param.getExpiredDays());
                    }
                }
            }

            // Stays false while context or gameParams is missing, so the scan repeats on every
            // write until both exist. Scans made before that use game id 0 and cannot reach
            // internal storage.
            expiredLogsCleaned = GlobalState.gameParams != null && GlobalState.context != null;
        }
    }


    private static void deleteExpiredLogs(String rootDir, int expiryDays) {
        // The threshold is now minus expiryDays; with 7, a file dated more than seven days back is
        // removed.
        Calendar calThreshold = Calendar.getInstance();
        calThreshold.add(Calendar.DATE, -expiryDays);

        // One Calendar is reused for every file, and it is reset to 1970 before each parse so a
        // previous file's date never carries over. set changes only the year, month and day, so
        // both calendars keep today's time of day, and calLog was created slightly later. The test
        // therefore compares dates, and a log dated exactly expiryDays ago is kept.
        Calendar calLog = Calendar.getInstance();

        File file = new File(rootDir);

        if (file.exists() && file.isDirectory() && file.canWrite()) {
            for (File logFile : file.listFiles()) {
                if (logFile != null) {
                    String filename = logFile.getName();
                    // 解析 xx_date.log 格式的文件名
                    int startIndex = filename.indexOf("_")+1;
                    int endIndex = startIndex+8;
                    calLog.set(1970, 1, 1);
                    if (startIndex > 0 && endIndex <= filename.length()) { // 保证数组能截取

                        String strDate = filename.substring(startIndex, endIndex);//yyyyMMdd
                        String syyyy = strDate.substring(0, 4);
                        String sMM = strDate.substring(4, 6);
                        String sdd = strDate.substring(6, 8);
                        try {
                            int year = Integer.parseInt(syyyy);
                            int month = Integer.parseInt(sMM);
                            // File names use months 1-12 and Calendar uses 0-11, so 12 becomes 11;
                            // a parsed 0 is left at 0.
                            if(month > 0) month--;  // Calendar的月份从0开始

                            int day = Integer.parseInt(sdd);
                            // Calendar is lenient by default, so an out-of-range day such as 32
                            // rolls into the next month instead of failing.
                            calLog.set(year, month, day);
                        } catch (Exception e) {
                            // 解析失败时保持1970年的日期，视为过期
                        }
                    }
                    // Every entry the directory lists is tested, so any name that does not parse
                    // counts as expired.
                    if(calLog.before(calThreshold)) {
                        // 已过期，删除
                        logFile.delete();
                    }
                }
            }
        }
    }

    /**
     * 用于记录某次请求API的开始时间
     */
    public synchronized static void startTiming(String biz, long startTime) {
        // A start value above 0 means the business type is timing; stopTiming writes 0 rather than
        // removing the key, so the key stays in the map.
        GlobalState.lastRequestTimes.put(biz, startTime);
    }

    /**
     * 如果正在此次接口请求中
     * @return true->已经发出api请求但是还没有终止
     *         false->已经停止计时或者未曾记录过
     */
    public static boolean isTiming(String biz) {
        // Both checks are needed: an absent key would make get return null, and a present key
        // holding 0 means the timing has ended.
        return GlobalState.lastRequestTimes.containsKey(biz) && GlobalState.lastRequestTimes.get(biz).longValue() > 0;
    }

    /**
     * 获取一次请求API的开始时间
     * @return 如果无开始记录，那么返回0
     */
    public static long getTimingStart(String biz) {
         long start = 0;
         if (GlobalState.lastRequestTimes.containsKey(biz)){
             // Returns the stored value even when it is 0, so a stopped timing also yields 0.
             start = GlobalState.lastRequestTimes.get(biz).longValue();
         }
        return start;
    }

    /**
     * 计时标记请求完毕
     */
    public synchronized static void stopTiming(String biz) {
        GlobalState.lastRequestTimes.put(biz, 0L);
    }

    // The static logging front end: one global level filter, fields joined by backticks,
    // written through writeLog and echoed to logcat under one tag.
    private static final String LOG_TAG = "UCGameSdk";
    // default log level is DEBUG
    private static UCLogLevel logLevel = UCLogLevel.DEBUG;
    
    public static void setLevel(UCLogLevel l)
    {
        // Levels are compared by ordinal: a message is kept when the configured level's ordinal is
        // at least the message level's, so levels declared later in UCLogLevel let more messages
        // through.
        logLevel = l;
    }
  
    public static void debug(String cls, String method, String msg)
    {
        // No exception, so only msg is written.
        debug( cls,  method,  msg, null);
    }
    public static void debug(String cls, String method, String msg, Exception e)
    {
        if (logLevel.ordinal()>=UCLogLevel.DEBUG.ordinal())
            log(LogLevel.DEBUG, cls,  method, msg, e);
    }
    
    public static void warn(String cls, String method, String msg)
    {
        warn( cls,  method,  msg, null);
    }
    
    public static void warn(String cls, String method, String msg, Exception e)
    {
        if (logLevel.ordinal()>=UCLogLevel.WARN.ordinal())
            log(LogLevel.WARN, cls,  method, msg, e);
    }
    
    public static void error(String cls, String method, String businessType, String errorMsg)
    {
        error(cls, method, businessType, errorMsg, null);
    }
    
    public static void error(String cls, String method, String businessType, String errorMsg, Exception e)
    {
        // Level 2 is the default written into the error record's level field.
        error(cls, method, businessType, errorMsg, e, 2);
    }
    
    public static void error(String cls, String method, String businessType, String errorMsg, Exception e, int level)
    {
        if (logLevel.ordinal()>=UCLogLevel.ERROR.ordinal())
        {
            // Each error that passes the level check is written and then reported to
            // StatReporter.onLogWritten.
            writeError(cls, method, businessType, errorMsg, e, level);
            StatReporter.onLogWritten();
        }
    }
    
    public static void error(String cls, String method, Exception e)
    {
        // Writes only the stack trace as the message, with "unknown error" as the business type
        // and level 1.
        error(cls, method, "unknown error", null, e, 1);
    }
        
    /**
     * The record is class`method`ucid`level`businessType`accessPoint`message. Nulls become
     * "" so String.format never prints "null", and the message is folded onto one line.
     */
    private static void writeError(String cls, String method, String businessType, String errorMsg, Exception e, int errLevel)
    {
        if (e != null)
        {
            if (!StringUtil.isEmpty(errorMsg))
            {
                // The stack trace follows the message after a CRLF; with no message, the trace
                // alone is used.
                errorMsg = errorMsg + "\r\n" + stackTraceOf(e);
            }
            else
            {
                errorMsg = stackTraceOf(e);
            }
        }
        // The ucid and access point are read at write time from GlobalState and NetUtil, so the
        // record shows the state at the moment of the error.
        int ucid = GlobalState.ucid;
        String ap = NetUtil.getAccessPoint(GlobalState.context);
        if (cls == null)
        {
            cls = "";
        }
        if (method == null)
        {
            method = "";
        }
        if (businessType == null)
        {
            businessType = "";
        }
        if (ap == null)
        {
            ap = "";
        }
        if (errorMsg == null)
        {
            errorMsg = "";
        }
        // Example: class A, method m, ucid 5, level 2, type pay, access point wifi and message x
        // CRLF y give A`m`5`2`pay`wifi`x<br>y.
        String content = String.format("%s`%s`%d`%d`%s`%s`%s", cls, method, ucid, errLevel, businessType, ap, errorMsg.replace("\n", "<br>").replace("\r", ""));
        Logger.writeLog(content, LogLevel.ERROR);
        // Logcat gets the unfolded message without the other fields.
        print(LogLevel.ERROR, errorMsg);
    }
    
    public static void logResult(PageUpdateLog res)
    {
        // Class and method are empty, so the record starts with two backticks, and the multi-line
        // text from toString is written as is, unlike error records.
        update("", "", res.toString());
    }
    
    public static void update(String cls, String method, String msg)
    {
        // There is no level check, so update records are written whatever setLevel chose.
        log(LogLevel.UPDATE, cls, method, msg,null);
    }
    
    private static void log(LogLevel logType, String className, String methodName, String msg, Exception e)
    {
        if(e != null)
        {
            if (!StringUtil.isEmpty(msg))
            {
                msg = msg + "\r\n" + stackTraceOf(e);
            }
            else
            {
                msg = stackTraceOf(e);
            }    
        }
        if (className == null)
        {
            className = "";
        }
        if (methodName == null)
        {
            methodName = "";
        }
        // Example: class A, method m and message hi give A`m`hi. A null message with no exception
        // is formatted as the text null.
        msg = String.format("%s`%s`%s", className, methodName, msg);
        Logger.writeLog(msg, logType);
        print(logType, msg);
    }
    
    public static void stat(String businessType, String step, String type)
    {
        statEvent(businessType, step, type, System.currentTimeMillis());
    }
    public static void statEvent(String businessType, String step, String type, long nowTime)
    {
        // step must not be null, because equals is called on it. Enter starts timing at the
        // current clock and ignores nowTime.
        if (step.equals("enter"))
        {
            Logger.startTiming(businessType, System.currentTimeMillis());    
        }
        else
        {
            // A step for a type that is not timing (never entered, or already ended) writes
            // nothing, so only the first end step after an enter is recorded.
            if (Logger.isTiming(businessType)) 
            {
                int ucid = GlobalState.ucid;            
                // Record layout is businessType`step`start`end`ucid`type. The end time is 0
                // when the call comes from endAllStats.
                String msg = String.format("%s`%s`%d`%d`%d`%s", businessType, step, Logger.getTimingStart(businessType), nowTime, ucid, type);
                // Example: enter at 1000, then success at 1500 with ucid 7 and type t, writes
                // login`success`1000`1500`7`t.
                Logger.writeLog(msg, LogLevel.STAT);
                print(LogLevel.STAT, msg);
                Logger.stopTiming(businessType);
                StatReporter.onLogWritten();
            }
        }
    }
    public static void endAllStats()
    {
        // Ends every running timing with step K.
        endMatchingStats("", "K", 0L);
    }
    public static void closePageStats()
    {
        // Ends only business types whose names start with "page.", with step close.
        endMatchingStats("page.", "close", System.currentTimeMillis());
    }
    public static void endStats()
    {
        // Ends every running timing with step C and the current time.
        endMatchingStats("", "C", System.currentTimeMillis());
    }
    
    private static void endMatchingStats(String businessTypePrefix, String step, long nowTime)
    {
        Iterator<Map.Entry<String, Long>> iter = GlobalState.lastRequestTimes.entrySet().iterator();
        while(iter.hasNext())
        {
            Map.Entry<String, Long> entry = iter.next();
            String key = entry.getKey();
            Long val = entry.getValue();     
            // Only running timings, those with a start above 0, are ended; stopped ones are
            // skipped.
            if (val > 0L)
            {  
                // An empty prefix matches every key, a non-empty prefix needs startsWith, and null
                // matches none.
                if (businessTypePrefix != null && ((businessTypePrefix.length() > 0 && key.startsWith(businessTypePrefix)) || (businessTypePrefix.length() == 0)))
                {
                    // statEvent writes the record with an empty type and resets the start to 0.
                    statEvent(key, step, "", nowTime);  // 强行结束
                    Logger.stopTiming(key);
                }
            }
        }
    }
    
    private static void print(LogLevel logType, String msg)
    {
        // Each level maps to one logcat priority: debug to d, warn to w, error to e, and update
        // and stat both to i.
        if(logType == LogLevel.DEBUG){
            Log.d(LOG_TAG, msg);
        }
        if(logType == LogLevel.WARN){
            Log.w(LOG_TAG, msg);
        }
        if(logType == LogLevel.ERROR){
            Log.e(LOG_TAG, msg);
        }
        if(logType == LogLevel.UPDATE){
            Log.i(LOG_TAG, msg);
        }
        if(logType == LogLevel.STAT){
            Log.i(LOG_TAG, msg);
        }
    }
    
    private static String stackTraceOf(Exception e)
    {
        // Captures printStackTrace output into memory so the trace can be put into a log record;
        // toString decodes it with the default charset.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        e.printStackTrace(ps);
        return baos.toString();
    }
}
