package cn.uc.gamesdk.log;

import android.util.Log;

import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.common.GlobalState;
import cn.uc.gamesdk.init.StatReporter;
import cn.uc.gamesdk.util.StringUtil;
import cn.uc.gamesdk.util.net.NetUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.Map;

/**
 * Static logging front end that applies one global level filter, formats fields joined by
 * backticks, writes through Logger, and echoes to logcat under one tag.
 */
public final class Logger2
{
    private static final String LOG_TAG = "UCGameSdk";
    // default log level is DEBUG
    private static UCLogLevel logLevel = UCLogLevel.DEBUG;
    
    public static void setLevel(UCLogLevel l)
    {
        logLevel = l;
    }
  
    public static void debug(String cls, String method, String msg)
    {
        debug( cls,  method,  msg, null);
    }
    public static void debug(String cls, String method, String msg, Exception e)
    {
        // A message passes only while the level's ordinal is at or above DEBUG's.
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
        // Errors that come in without an explicit level are recorded with level 2. The (cls,
        // method, e) overload uses level 1.
        error(cls, method, businessType, errorMsg, e, 2);
    }
    
    public static void error(String cls, String method, String businessType, String errorMsg, Exception e, int level)
    {
        if (logLevel.ordinal()>=UCLogLevel.ERROR.ordinal())
        {
            writeError(cls, method, businessType, errorMsg, e, level);
            // The reporter is told about a write only when the filter let the error through.
            StatReporter.onLogWritten();
        }
    }
    
    public static void error(String cls, String method, Exception e)
    {
        error(cls, method, "unknown error", null, e, 1);
    }
        
    /**
     * The record is class`method`resultCode`level`businessType`accessPoint`message. Nulls become
     * "" so String.format never prints "null", and the message is folded onto one line.
     */
    private static void writeError(String cls, String method, String businessType, String errorMsg, Exception e, int errLevel)
    {
        if (e != null)
        {
            if (!StringUtil.isEmpty(errorMsg))
            {
                // With both a message and an exception, the stack trace goes after a CRLF, so it
                // follows the text instead of replacing it.
                errorMsg = errorMsg + "\r\n" + stackTraceOf(e);
            }
            else
            {
                errorMsg = stackTraceOf(e);
            }
        }
        int ucid = GlobalState.resultCode;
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
        // "\n" becomes "<br>" and "\r" is dropped, so "a\r\nb" is stored as "a<br>b". A backtick
        // inside a field would still change the field count.
        String content = String.format("%s`%s`%d`%d`%s`%s`%s", cls, method, ucid, errLevel, businessType, ap, errorMsg.replace("\n", "<br>").replace("\r", ""));
        Logger.writeLog(content, LogLevel.ERROR);
        // Logcat receives the original multi-line message, not the flattened record.
        print(LogLevel.ERROR, errorMsg);
    }
    
    public static void logResult(PageUpdateLog res)
    {
        // Page update results are logged without class or method, so the record starts with two
        // empty fields.
        update("", "", res.toString());
    }
    
    public static void update(String cls, String method, String msg)
    {
        // UPDATE entries skip the level filter and are always written.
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
        // A null msg is printed as the text "null", because only the class and method names are
        // replaced with "".
        msg = String.format("%s`%s`%s", className, methodName, msg);
        Logger.writeLog(msg, logType);
        print(logType, msg);
    }
    
    public static void stat(String businessType, String step, String type)
    {
        statEvent(businessType, step, type, System.currentTimeMillis());
    }
    /**
     * "enter" starts a timer for businessType. Any other step writes a record only if a timer is
     * running, then stops it, so a second end without a new "enter" writes nothing.
     */
    public static void statEvent(String businessType, String step, String type, long nowTime)
    {
        // A null step throws a NullPointerException here.
        if (step.equals("enter"))
        {
            // The start time is read from the clock, not taken from nowTime, so nowTime affects
            // only end records.
            Logger.startTiming(businessType, System.currentTimeMillis());    
        }
        else
        {
            if (Logger.isTiming(businessType)) 
            {
                int ucid = GlobalState.resultCode;            
                // Record layout is businessType`step`start`end`resultCode`type. The end time is 0
                // when the call comes from endAllStats.
                String msg = String.format("%s`%s`%d`%d`%d`%s", businessType, step, Logger.getTimingStart(businessType), nowTime, ucid, type);
                Logger.writeLog(msg, LogLevel.STAT);
                print(LogLevel.STAT, msg);
                Logger.stopTiming(businessType);
                StatReporter.onLogWritten();
            }
        }
    }
    public static void endAllStats()
    {
        // "K" ends every running timer and records an end time of 0.
        endMatchingStats("", "K", 0L);
    }
    public static void closePageStats()
    {
        // "close" ends only timers whose key starts with "page.".
        endMatchingStats("page.", "close", System.currentTimeMillis());
    }
    public static void endStats()
    {
        endMatchingStats("", "C", System.currentTimeMillis());
    }
    
    /**
     * An empty prefix matches every key and a null prefix matches none. Only entries with a
     * positive start time count as running.
     */
    private static void endMatchingStats(String businessTypePrifix, String step, long nowTime)
    {
        Iterator<Map.Entry<String, Long>> iter = GlobalState.lastRequestTimes.entrySet().iterator();
        while(iter.hasNext())
        {
            Map.Entry<String, Long> entry = iter.next();
            String key = entry.getKey();
            Long val = entry.getValue();     
            if (val > 0L)
            {  
                if (businessTypePrifix != null && ((businessTypePrifix.length() > 0 && key.startsWith(businessTypePrifix)) || (businessTypePrifix.length() == 0)))
                {
                    // statEvent already stops the timer, so the stopTiming that follows repeats
                    // that step. If stopTiming changes lastRequestTimes structurally during this
                    // loop, the iterator may throw ConcurrentModificationException.
                    statEvent(key, step, "", nowTime);  // 强行结束
                    Logger.stopTiming(key);
                }
            }
        }
    }
    
    private static void print(LogLevel logType, String msg)
    {
        if(logType == LogLevel.DEBUG){
            // Each LogLevel maps to one logcat priority. UPDATE and STAT both go to info.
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
    
    /**
     * Captures printStackTrace output as a string using the platform default charset.
     */
    private static String stackTraceOf(Exception e)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        e.printStackTrace(ps);
        return baos.toString();
    }
}
